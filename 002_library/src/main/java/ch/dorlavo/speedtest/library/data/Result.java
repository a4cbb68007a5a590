package ch.dorlavo.speedtest.library.data;

/**
 * The result of a measurement.
 */
public abstract class Result
	{
	public abstract ResultType getResultType();

	public abstract void recalculateResult();
	}
