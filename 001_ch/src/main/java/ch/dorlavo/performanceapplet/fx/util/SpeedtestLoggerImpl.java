/*
 * Adapts the SpeedtestLogger interface to Log4j 2. The constructor resolves a Log4j logger from a
 * name or a class and wraps it in an ExtendedLoggerWrapper, and each level method then hands its
 * text and optional throwable to logIfEnabled on that wrapper. Every message is wrapped in a
 * SimpleMessage, so the text is logged as given, with no parameter substitution.
 */
package ch.dorlavo.performanceapplet.fx.util;

import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;

import java.security.InvalidParameterException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

public class SpeedtestLoggerImpl implements SpeedtestLogger {

	/**
	 * Passed as the fully qualified caller class name, so Log4j skips this adapter's frames when
	 * it works out the caller location and reports the code that called it.
	 */
	private static final String CALLER_CLASS_NAME = SpeedtestLoggerImpl.class.getName();
	private Logger logger;
	private ExtendedLoggerWrapper loggerWrapper;
	
	/**
	 * Only a String (used as the logger name) or a Class (its name is used) is accepted. Anything
	 * else, including null, since null fails both instanceof tests, throws
	 * InvalidParameterException.
	 */
	public SpeedtestLoggerImpl(Object caller) {		
		if(caller instanceof String) {
			this.logger = LogManager.getLogger((String)caller);
		} else if (caller instanceof Class) {
			this.logger = LogManager.getLogger(((Class)caller).getName());
		} else {
			throw new InvalidParameterException();
		}
		// The cast throws ClassCastException if the logging implementation returns a Logger that
		// is not an ExtendedLogger.
		this.loggerWrapper = new ExtendedLoggerWrapper((ExtendedLogger)this.logger, this.logger.getName(), this.logger.getMessageFactory());
		
	}
	@Override
	public void fatal(String msg) {
		// The marker is always null. The SimpleMessage is built before the level check inside
		// logIfEnabled, so a disabled level still costs that allocation.
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.FATAL, null, (Message) new SimpleMessage(msg), (Throwable)null);
	}

	@Override
	public void fatal(String msg, Throwable tr) {
		// A null tr gives the same result as the one-argument overload.
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.FATAL, null, (Message) new SimpleMessage(msg), tr);		
	}

	@Override
	public void error(String msg) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.ERROR, null, (Message) new SimpleMessage(msg), (Throwable)null);
	}

	@Override
	public void error(String msg, Throwable tr) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.ERROR, null, (Message) new SimpleMessage(msg), tr);		
	}

	@Override
	public void warn(String msg) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.WARN, null, (Message) new SimpleMessage(msg), (Throwable)null);
	}

	@Override
	public void warn(String msg, Throwable tr) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.WARN, null, (Message) new SimpleMessage(msg), tr);		
	}

	@Override
	public void debug(String msg) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.DEBUG, null, (Message) new SimpleMessage(msg), (Throwable)null);
	}

	@Override
	public void debug(String msg, Throwable tr) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.DEBUG, null, (Message) new SimpleMessage(msg), tr);
		
	}

	@Override
	public void info(String msg) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.INFO, null, (Message) new SimpleMessage(msg), (Throwable)null);
		
	}

	@Override
	public void info(String msg, Throwable tr) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.INFO, null, (Message) new SimpleMessage(msg), tr);
		
	}

	@Override
	public void trace(String msg) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.TRACE, null, (Message) new SimpleMessage(msg), (Throwable)null);
		
	}

	@Override
	public void trace(String msg, Throwable tr) {
		this.loggerWrapper.logIfEnabled(CALLER_CLASS_NAME, Level.TRACE, null, (Message) new SimpleMessage(msg), tr);
	}
}
