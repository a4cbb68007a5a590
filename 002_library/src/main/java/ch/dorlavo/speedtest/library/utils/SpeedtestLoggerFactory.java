/*
 * Creates loggers by name and caches them, so each name maps to one logger instance. On the first
 * call the name of the implementation class is read from the system property, with StdoutLogger as
 * the default. That class is loaded by reflection and built through a public constructor that
 * takes one Object, which receives the logger name. Any reflection failure falls back to a
 * StdoutLogger that records the cause as an error.
 */
package ch.dorlavo.speedtest.library.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for creating and returning loggers.
 * The system property "ch.dorlavo.speedtest.library.utils.SpeedtestLoggerInterface" may name the class of the preferred logger;
 * if it is not set, the StdoutLogger is used.
 */
public class SpeedtestLoggerFactory 
	{
	
	public static final String SPEEDTEST_LOGGER_PROPERTY = "ch.dorlavo.speedtest.library.utils.SpeedtestLoggerInterface";
	
	private static String loggerClassName = null;
	private static Map<String, SpeedtestLogger> loggers = new HashMap<String, SpeedtestLogger>();
	
	
	private SpeedtestLoggerFactory() 
		{
		}

	/**
	 * @param clazz the class to create a logger
	 * @return the logger 
	 */
	public static SpeedtestLogger getLogger(Class<?> clazz) 
		{
		return getLogger(clazz.getName());
		}
	
	/**
	 * @param name the name of the logger
	 * @return the logger 
	 */
	@SuppressWarnings("unchecked")
	public static SpeedtestLogger getLogger(String name)
		{
		SpeedtestLogger logger;		
		
		if (loggerClassName == null)
			{
			// Read lazily on the first call. A property set after that call is ignored, because
			// the field is never reset.
			loggerClassName = System.getProperty(SPEEDTEST_LOGGER_PROPERTY, StdoutLogger.class.getName());
			}
				
		if ((logger = loggers.get(name)) != null)
			{
			// A cached StdoutLogger warns on every later lookup of its name, so a second
			// getLogger("x") prints a WARN line before returning.
			if (logger.getClass().getName().equals(StdoutLogger.class.getName()))
				{
				logger.warn("[FALLBACK] Using default logger for name '" + name + "'");
				}
			
			return logger;
			}
		
		try
			{
			@SuppressWarnings("rawtypes")
			Class loggerClass = Class.forName(loggerClassName);
 
			// The class must declare a public constructor whose only parameter is Object, like
			// StdoutLogger(Object). A constructor taking String raises NoSuchMethodException and
			// leads to the fallback.
			Constructor<SpeedtestLogger> constructor = loggerClass.getConstructor(Object.class);
			// If the constructor itself throws, the exception arrives wrapped in
			// InvocationTargetException.
			logger = constructor.newInstance(name);
			}
		catch (ClassNotFoundException e) 
			{
			logger = new StdoutLogger(name);
			logger.error("[FALLBACK] Could not find class '" + loggerClassName + "'", e);
			} 
		catch (IllegalArgumentException e) 
			{
			logger = new StdoutLogger(name);
			logger.error("[FALLBACK] Illegal argument to initialize logger", e);					
			} 
		catch (SecurityException e) 
			{
			logger = new StdoutLogger(name);
			logger.error("[FALLBACK] Security exception", e);				
			} 
		catch (InstantiationException e) 
			{
			logger = new StdoutLogger(name);
			logger.error("[FALLBACK] Could not instantiate class '" + loggerClassName + "'", e);	
			} 
		catch (IllegalAccessException e) 
			{
			logger = new StdoutLogger(name);
			logger.error("[FALLBACK] Illegal access", e);				
			} 
		catch (InvocationTargetException e) 
			{
			logger = new StdoutLogger(name);
			logger.error("[FALLBACK] Bad invocation target: '" + loggerClassName + "'", e);				
			} 
		catch (NoSuchMethodException e) 
			{
			logger = new StdoutLogger(name);
			logger.error("[FALLBACK] No such method (constructor) for class '" + loggerClassName + "'", e);
			}

		// Fallback loggers are cached as well, so the class lookup is tried only once per name.
		loggers.put(name, logger);
		return logger;
		}
	
	}
