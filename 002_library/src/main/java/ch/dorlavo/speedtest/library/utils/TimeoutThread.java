package ch.dorlavo.speedtest.library.utils;

/**
 * This class is used as a timeout timer.
 */
public class TimeoutThread extends Thread
	{
	//logger
	private static final SpeedtestLogger LOGGER = SpeedtestLoggerFactory.getLogger(TimeoutThread.class.getName());

	//timeouts in milliseconds
	private final long softTimeoutMillis;
	private final long hardTimeoutMillis;
	
	//timeouts
	private long softDeadline;
	/**
	 * Absolute times in System.currentTimeMillis terms, both recomputed by resetTimeouts.
	 */
	private long hardDeadline;
	
	//timeout listener
	private final TimeoutListener listener;
	
	//indicator for running thread
	private boolean running;

	/**
	 * Constructor of the timeout thread.
	 * @param timeoutSoft the soft timeout to set
	 * @param timeoutHard the hard timeout to set
	 * @param timeoutListener the listener which we notify if a timeout happened
	 */
	public TimeoutThread(long timeoutSoft, long timeoutHard, TimeoutListener timeoutListener)
		{
		//set name for debugging purpose
		this.setName("TimeoutThread");
		
		//Set timeout
		softTimeoutMillis = timeoutSoft;
		// The hard deadline is checked only after the soft one. If hard is not greater than soft,
		// the hard timeout fires right after the soft one.
		hardTimeoutMillis = timeoutHard;
		
		//remember where to write the timeout
		listener = timeoutListener;
		running = true;
		
		// The listener flag is cleared here, and both deadlines count from construction, not from
		// start().
		listener.resetTimeout();
		resetTimeouts();
		}

	/**
	 * Resets the timeouts to start counting new.
	 */
	public synchronized void resetTimeouts()
		{
		//Set soft timeout
		softDeadline = softTimeoutMillis + System.currentTimeMillis();
		//Set hard timeout
		hardDeadline = hardTimeoutMillis + System.currentTimeMillis();
		}
	
	/**
	 * This method halts the timeout without interrupting the thread
	 */
	public synchronized void softInterrupt()
		{
		//mark thread as dead
		running = false;
		}
	
	/**
	 * @return if this thread is running
	 */
	public synchronized boolean isRunning()
		{
		return running;
		}

	/**
	 * This method sleeps the timeout thread. If a timeout happened, it will be set right now,
	 * otherwise it continues to sleep for the next timeout.
	 */
	@Override
	public void run()
		{
		LOGGER.debug("Start TimeoutThread");

		try
			{
			//wait for soft timeout
			while(isRunning())
				{
				//If the soft timed out
				if(softDeadline <= System.currentTimeMillis())
					{
					break;
					}
				// Polling every 250 ms means timeouts fire up to about 250 ms late, and
				// softInterrupt takes effect within one interval.
				sleep(250);
				}
			
			//set timeout unless interrupted
			if (isRunning())
				{
				//soft timeout set
				listener.setTimeout();
				}

			//wait for hard timeout
			while(isRunning())
				{
				// A resetTimeouts call during this wait moves the hard deadline but does not clear
				// the soft flag already set.
				if(hardDeadline <= System.currentTimeMillis())
					{
					break;
					}
				sleep(250);
				}

			//set timeout unless interrupted
			if (isRunning())
				{
				//hard timeout set
				listener.setHardTimeout();
				}			
			}
		catch (InterruptedException e)
			{
			//if we were interrupted, we return immediately without doing anything more
			LOGGER.debug("TimeoutThread Interrupted", e);
			// Restores the interrupt status so callers can still see the interruption.
			Thread.currentThread().interrupt();
			}
		}
	}
