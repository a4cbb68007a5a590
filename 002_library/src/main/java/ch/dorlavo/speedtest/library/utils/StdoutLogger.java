package ch.dorlavo.speedtest.library.utils;

import java.security.InvalidParameterException;

/**
 * This logger prints the logs to the stdout.
 */
public class StdoutLogger implements SpeedtestLogger
	{	
	private String name = null;
	
	/**
	 * Constructor of the speedtest logger
	 * @param name the name or class of the logger
	 */
	public StdoutLogger(Object name) 
		{
		// Accepts a String or a Class, to match the Object constructor the factory looks up.
		// Anything else, including null, throws InvalidParameterException.
		if (name instanceof String)
			{
			this.name = (String) name;
			}
		else if (name instanceof Class<?>)
			{
			this.name = ((Class<?>) name).getName();
			}
		else
			{
			throw new InvalidParameterException();
			}
		}

	/**
	 * Prints fatal messages on the stdout
	 */
	@Override
	public void fatal(String msg) 
		{
		// No level filtering: every level, including trace and debug, is always printed.
		System.out.println("FATAL [" + name + "] " + msg);
		}

	/**
	 * Prints fatal messages and the throwable on the stdout
	 */
	@Override
	public void fatal(String msg, Throwable tr) 
		{
		System.out.println("FATAL [" + name + "] " + msg);
		// println prints only the throwable's toString, not its stack trace.
		System.out.println(tr);
		}

	/**
	 * Prints error messages on the stdout
	 */
	@Override
	public void error(String msg) 
		{
		System.out.println("ERROR [" + name + "] " + msg);				
		}

	/**
	 * Prints error messages and the throwable on the stdout
	 */
	@Override
	public void error(String msg, Throwable tr) 
		{
		System.out.println("ERROR [" + name + "] " + msg);				
		System.out.println(tr);							
		}

	/**
	 * Prints warning messages on the stdout
	 */
	@Override
	public void warn(String msg) 
		{
		// The leading space pads four-letter labels to five characters so the names line up.
		System.out.println(" WARN [" + name + "] " + msg);
		}

	/**
	 * Prints warning messages and the throwable on the stdout
	 */
	@Override
	public void warn(String msg, Throwable tr) 
		{
		System.out.println(" WARN [" + name + "] " + msg);
		System.out.println(tr);					
		}

	/**
	 * Prints debug messages on the stdout
	 */
	@Override
	public void debug(String msg) 
		{
		System.out.println("DEBUG [" + name + "] " + msg);
		}

	/**
	 * Prints debug messages and the throwable on the stdout
	 */
	@Override
	public void debug(String msg, Throwable tr) 
		{
		System.out.println("DEBUG [" + name + "] " + msg);
		System.out.println(tr);										
		}		

	/**
	 * Prints info messages on the stdout
	 */
	@Override
	public void info(String msg) 
		{
		System.out.println(" INFO [" + name + "] " + msg);
		}

	/**
	 * Prints info messages and the throwable on the stdout
	 */
	@Override
	public void info(String msg, Throwable tr) 
		{
		System.out.println(" INFO [" + name + "] " + msg);
		System.out.println(tr);										
		}

	/**
	 * Prints trace messages on the stdout
	 */
	@Override
	public void trace(String msg) 
		{
		System.out.println("TRACE [" + name + "] " + msg);	
		}

	/**
	 * Prints trace messages and the throwable on the stdout
	 */
	@Override
	public void trace(String msg, Throwable tr) 
		{
		System.out.println("TRACE [" + name + "] " + msg);
		System.out.println(tr);	
		}
	
	}
