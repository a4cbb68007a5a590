/*
 * Declares six levels, from fatal down to trace, each with a message-only form and a form that
 * also carries a Throwable.
 */
package ch.dorlavo.speedtest.library.utils;

/**
 * The logger the library writes to. SpeedtestLoggerFactory creates the implementation.
 */
public interface SpeedtestLogger
	{
	void fatal(String msg);

	void fatal(String msg, Throwable tr);

	void error(String msg);

	void error(String msg, Throwable tr);

	void warn(String msg);

	void warn(String msg, Throwable tr);

	void info(String msg);

	void info(String msg, Throwable tr);

	void debug(String msg);

	void debug(String msg, Throwable tr);

	/**
	 * The finest level, below debug.
	 */
	void trace(String msg);

	void trace(String msg, Throwable tr);
	}
