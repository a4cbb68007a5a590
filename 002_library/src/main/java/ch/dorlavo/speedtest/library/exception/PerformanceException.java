package ch.dorlavo.speedtest.library.exception;

/**
 * Thrown when a measurement cannot be prepared or run.
 */
public class PerformanceException extends Exception
	{
	private static final long serialVersionUID = 1L;

	public PerformanceException(String message)
		{
		super(message);
		}

	public PerformanceException(String message, Throwable cause)
		{
		super(message, cause);
		}

	public PerformanceException(Throwable cause)
		{
		super(cause);
		}
	}
