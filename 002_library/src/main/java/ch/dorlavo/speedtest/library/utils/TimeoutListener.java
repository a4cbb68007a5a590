package ch.dorlavo.speedtest.library.utils;

/**
 * This class provides an interface for the timeout to communicate when the timeout has happened
 */
public abstract class TimeoutListener
	{	
	//timeout indicator	
	private boolean timedOut;
	
	/**
	 * This method indicates if the listener received a timeout or not. This method is synchronized.
	 * @return true if it indicated a timeout
	 */
	public synchronized boolean isTimeout()
		{
		// Synchronized together with the setters, so a flag set by TimeoutThread is visible to the
		// thread that polls it.
		return timedOut;		
		}
	
	/**
	 * This method sets the timeout indicator. This method is synchronized.
	 */
	public synchronized void setTimeout()
		{
		// Set by TimeoutThread when the soft deadline passes; it stays set until resetTimeout is
		// called.
		timedOut = true;
		}
	
	/**
	 * This method resets the timeout indicator. This method is synchronized.
	 */
	public synchronized void resetTimeout()
		{
		timedOut = false;
		}
	
	/**
	 * This method is called when the hard timeout has happened.
	 */
	public abstract void setHardTimeout();
	}
