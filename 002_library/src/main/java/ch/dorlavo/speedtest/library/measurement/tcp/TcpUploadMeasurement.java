/*
 * Runs a timed multi-stream TCP upload test and combines client-side and server-side figures into
 * one TcpUploadResult. prepareMeasurement generates random payload data and validates the
 * configuration; for server measurements it also initialises the server and selects the upload
 * port. It then builds the timeout thread, an optional listener service thread and one worker
 * thread per successfully prepared stream. runMeasurement starts them all and polls the inherited
 * timeout flag every 100 ms. Afterwards it interrupts and joins the workers, collects their stream
 * results and lets fetchServerResults merge per-stream server reports into the result. The
 * listener must be set before prepareMeasurement, and prepareMeasurement must precede
 * runMeasurement.
 */
package ch.dorlavo.speedtest.library.measurement.tcp;

import ch.dorlavo.speedtest.library.data.ResultType;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadStreamResult;
import ch.dorlavo.speedtest.library.data.utils.UploadAppletResult;
import ch.dorlavo.speedtest.library.data.utils.UploadByteArray;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.Measurement;
import ch.dorlavo.speedtest.library.measurement.MeasurementListener;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.RandomData;
import ch.dorlavo.speedtest.library.measurement.utils.TcpMeasurementNetworkUtils;
import ch.dorlavo.speedtest.library.utils.IpAddressUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;
import ch.dorlavo.speedtest.library.utils.TimeoutListener;
import ch.dorlavo.speedtest.library.utils.TimeoutThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The Class TcpUploadMeasurement.
 * 
 */
public class TcpUploadMeasurement extends TimeoutListener implements Measurement<Long> {

    /**
     * The TimeoutThread instance.
     */
    private TimeoutThread timeoutThread;

    /**
     * The MeasurementService Thread
     */
    private MeasurementServiceThread serviceThread;

    /**
     * The threads.
     */
    private final List<Thread> threads;

    /**
     * The measurement threads.
     */
    private final List<TcpUploadMeasurementThread> measurementThreads;

    /**
     * The stream results.
     * @see TcpUploadStreamResult
     */
    private final List<TcpUploadStreamResult> streamResults;

    /**
     * The result of the upload measurement.
     * @see TcpUploadResult
     */
    private TcpUploadResult result;

    /**
     * The configuration of the measurement.
     */
    private final MeasurementConfiguration configuration;

    /**
     * The Tcp Measurement Network Utils instance.
     */
    private final TcpMeasurementNetworkUtils networkUtils;

    /**
     * The Measurement Listener to notify.
     */
    private MeasurementListener listener;

    /**
     * The preparation time for post computation.
     */
    private long preparationTime;

    /**
     * The Constant LOGGER.
     */
    private static final SpeedtestLogger LOGGER = SpeedtestLoggerFactory.getLogger(TcpUploadMeasurement.class.getName());

    /**
     * Instantiates a new TCP upload measurement.
     * 
     * @param measurementConfiguration The measurement configuration
     */
    public TcpUploadMeasurement(final MeasurementConfiguration measurementConfiguration) {

        // The configuration object is shared and mutated: its test port becomes the first entry of
        // the port list, or 80 when that list is empty.
        this.configuration = measurementConfiguration;
        this.networkUtils = new TcpMeasurementNetworkUtils(measurementConfiguration.isHttps());

        if (!this.configuration.getTestPortList().isEmpty()) {
            this.configuration.setTestPort(this.configuration.getTestPortList().get(0));
        } else {
            this.configuration.setTestPort(80);
        }

        //prepare data structs
        this.measurementThreads = new ArrayList<TcpUploadMeasurementThread>();
        // threads and measurementThreads are filled in step, so each Thread wraps the runnable at
        // the same index; streamResults is filled only after the run.
        this.threads = new ArrayList<Thread>();
        this.streamResults = new ArrayList<TcpUploadStreamResult>();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.dorlavo.speedtest.library.measurement.Measurement#
     * prepareMeasurement()
     */
    @Override
    public void prepareMeasurement() throws PerformanceException {
        // The elapsed time of this whole method, random data generation included, is stored as
        // preparationTime and passed into the result.
        long prepareStart = System.currentTimeMillis();
        LOGGER.info("Create Random Data");
        // create random data
        RandomData.generateRandomDataBytes();

        // run series of measurement
        if (!this.configuration.isValidConfig()) {
            LOGGER.fatal("No valid download configuration is given.");
            throw new PerformanceException("No valid download configuration is given.");
        }

        // Server setup happens only for server measurements. A failure in either initialisation or
        // port selection throws before any thread is created.
        if (this.configuration.isServerMeasurement()) {
            // initialize server measurement
            LOGGER.info("Initialize Server Measurement");
            if (!this.networkUtils.initializeServerMeasurement(this.configuration)) {
                LOGGER.fatal("Could not initialize server measurement, cancel ...");
                throw new PerformanceException("Could not initialize server measurement, cancel ...");
            }

            // select port is only needed for server measurements
            // get test port from server
            LOGGER.info("Select Upload Port");
            if (!this.networkUtils.selectMeasurementPort(this.configuration, ResultType.TCP_UPLOAD_RESULT)) {
                LOGGER.fatal("Could not set up measurement, cancel ...");
                throw new PerformanceException("Could not set up measurement, cancel ...");
            }

        }

        // Create Timeout Thread
        LOGGER.debug("Create Upload TimeoutThread");
        // Both limits are offsets from the upload duration: for example, a duration of 10000 with
        // a soft timeout of 2000 and a hard timeout of 5000 gives 12000 and 15000. This object is
        // passed in as the TimeoutListener.
        this.timeoutThread = new TimeoutThread(this.configuration.getUploadDuration() + this.configuration.getSoftTimeout(), this.configuration.getUploadDuration() + this.configuration.getHardTimeout(), this);

        // Initialize Measurement Listener if given
        if (this.listener != null) {
            // prepare MeasurementService Thread
            LOGGER.debug("Create MeasurementServiceThread");
            // Created only when a listener is already set. runMeasurement starts this thread
            // whenever listener is non-null, so setting a listener after preparation leaves
            // serviceThread null there.
            this.serviceThread = new MeasurementServiceThread(this.configuration.getMeasurementServiceUpdates());
        }

        // init all Threads and prepare them
        for (int i = 0; i < this.configuration.getNumberOfParallelUploadStreams(); i++) {
            LOGGER.debug("Create TcpUploadMeasurementThread " + i);
            TcpUploadMeasurementThread measurementThread = new TcpUploadMeasurementThread(i, this.configuration.isHttps());

            // Streams whose preparation fails are dropped without an error, so fewer threads than
            // configured, or none at all, may run.
            if (measurementThread.prepareUploadMeasurementThread(this.configuration)) {
                // prepare MeasurementThread

                this.measurementThreads.add(measurementThread);
                Thread thread = new Thread(measurementThread);
                thread.setName("UploadThread_" + i);
                this.threads.add(thread);
            }
        }

        this.preparationTime = System.currentTimeMillis() - prepareStart;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.dorlavo.speedtest.library.measurement.Measurement#
     * runMeasurement()
     */
    @Override
    public void runMeasurement() throws PerformanceException {

        LOGGER.info("Start Upload Measurement");
        Date timestamp = new Date();

        // timeoutThread exists only after prepareMeasurement, and its timeouts are reset before it
        // starts so they count from this run.
        this.timeoutThread.resetTimeouts();
        this.timeoutThread.start();

        // Start All Measurement Threads
        for (Thread thread : this.threads) {
            thread.start();
        }

        if (this.listener != null) {
            this.serviceThread.start();
        }

        // The calling thread only polls the inherited isTimeout flag here, every 100 ms; nothing
        // else in this method ends the wait.
        while (!isTimeout()) {
            // Wait until the timeout is reached
            try {
                Thread.sleep(100L);
            } catch (InterruptedException exception) {
                // Just log the warning and go on
                LOGGER.warn("Interrupted!", exception);
                Thread.currentThread().interrupt();
            }
        }

        LOGGER.info("Finished Upload Measurement");
        LOGGER.info("Wait for terminating Threads");

        // Stop All Threads
        for (Thread thread : this.threads) {
            // Each worker is interrupted and given up to 300000 ms (five minutes) to finish; one
            // still alive after that is forcibly stopped with Thread.stop.
            if (thread.isAlive() || !thread.isInterrupted()) {
                try {
                    // Stop the Measurement Thread
                    thread.interrupt();
                    // Wait 5 Minutes
                    thread.join(300000);
                } catch (InterruptedException exception) {
                    // Just log the warning and go on
                    LOGGER.warn("Interrupted!", exception);
                    Thread.currentThread().interrupt();
                }
                if (thread.isAlive()) {
                    LOGGER.error("The Thread " + thread.getName() + " is not returning after " + 300000 + " ms. We have to kill him!");
                    thread.stop();
                }
            }
        }

        if (this.listener != null) {
            // The service thread gets 1000 ms to exit after the interrupt and is left running if
            // it has not finished by then.
            if (this.serviceThread.isAlive() || !this.serviceThread.isInterrupted()) {
                try {
                    // Stop MeasurementService Thread
                    this.serviceThread.interrupt();

                    // Wait 1s
                    this.serviceThread.join(1000);
                } catch (InterruptedException exception) {
                    // Just log the warning and go on
                    LOGGER.warn("Interrupted!", exception);
                    Thread.currentThread().interrupt();
                }
            }
        }

        // Stream results are gathered in the order the workers were prepared. The result must
        // exist before fetchServerResults is called, because that method writes the server figures
        // into it.
        LOGGER.info("Calculate Upload Measurement");

        // Evaluate measurement
        for (TcpUploadMeasurementThread measurementThread : this.measurementThreads) {
            // Get Result from MeasurementThread
            this.streamResults.add(measurementThread.getStreamResult());
        }
        
        // Create Result Object
        this.result = new TcpUploadResult(timestamp, this.preparationTime, this.streamResults, this.configuration);

        //Read Results from Server if possible
        if (fetchServerResults()) {
			this.result.setAvailableServerResults(true);
		} else {
			this.result.setAvailableServerResults(false);
		}

        LOGGER.info("END of Upload Measurement");
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.dorlavo.speedtest.library.measurement.Measurement#getResult()
     */
    @Override
    public TcpUploadResult getResult() {
        return this.result;
    }

    @Override
    public void setHardTimeout() {
        // Routes the hard timeout from the timeout thread into the inherited setTimeout call.
        setTimeout();
    }

    @Override
    public synchronized Long getCurrentResult() {
        // Sums each worker's current data rate; with no workers the total is 0. The method is
        // synchronized on this object.
        long result = 0;
        for (TcpUploadMeasurementThread thread : this.measurementThreads) {
            result += thread.getCurrentDataRate();
        }
        return result;
    }

	/**
	 * Fetches each stream's report from the server's result script, sorts the reports by
	 * timestamp, and computes server-side minimum, maximum and average rates, total bytes and
	 * longest pause. All setters on result run only at the end, so it returns false without
	 * touching result when resolution, URL building or any request fails, or when no report
	 * parses. A single unparsable JSON body only drops that one stream.
	 */
	private boolean fetchServerResults() {
		
		LOGGER.debug("Get Upload Results from Server ...");
		
		List<UploadAppletResult> serverResults = new ArrayList<UploadAppletResult>();
		
		IpAddressUtils ipUtils;
		try {
			ipUtils = new IpAddressUtils(this.configuration.getReferenceServer());
		} catch (UnknownHostException e) {
			LOGGER.warn("Could resolve reference system " + e.getLocalizedMessage(), e);
			return false;
		}
		
		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append("http://");
		// IPv6 is used unless forceIpv4 is set or no IPv6 address exists. The regex collapses the
		// first run of two or more all-zero groups to "::" before the address is bracketed, as URL
		// hosts require for IPv6 literals.
		if (!this.configuration.isForceIpv4() && ipUtils.getIPv6Address() != null) {
			urlBuilder.append("[" + ipUtils.getIPv6Address().getHostAddress().replaceFirst("(^|:)(0+(:|$)){2,8}", "::") + "]");
		} else {
			urlBuilder.append(ipUtils.getIPv4Address().getHostAddress());
		}

		urlBuilder.append("/");
		urlBuilder.append(this.configuration.getCgiPath());
		urlBuilder.append(this.configuration.getUploadAppletResultFilename());
		urlBuilder.append("?");
		urlBuilder.append("testuserid");
		urlBuilder.append("=");
		urlBuilder.append(this.configuration.getUserId());
		urlBuilder.append("&");
		urlBuilder.append("seriesid");
		urlBuilder.append("=");
		urlBuilder.append(this.configuration.getTestSeriesId());
		urlBuilder.append("&");
		urlBuilder.append("testid");
		urlBuilder.append("=");
		
		for (int i = 0; i < this.configuration.getNumberOfParallelUploadStreams(); i++) {
			StringBuilder tempUrlBuilder = new StringBuilder(urlBuilder.toString());
			// Each stream asks for its own test id, built from the configured test id, 3000000 and
			// i*100000 for stream index i.
			tempUrlBuilder.append(this.configuration.getTestId() + 3000000 + (i*100000));
			
			URL serverURL;
			try {
				serverURL = new URL(tempUrlBuilder.toString());
				LOGGER.debug("URL:" + serverURL);
			} catch (MalformedURLException exception) {
				LOGGER.warn("Could not create URL " + exception.getLocalizedMessage(), exception);
				return false;
			}

			URLConnection urlConnection;

			BufferedReader in = null;
			try {
				urlConnection = serverURL.openConnection();
				// Connecting and reading each wait at most 15000 ms per stream; a timeout takes
				// the IOException path and returns false for the whole fetch.
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(15000);
				urlConnection.setDoOutput(true);
				urlConnection.addRequestProperty("Connection", "close");
					
				in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				// parse Service Provider Response
				StringBuilder sb = new StringBuilder();
				String inputLine;

				// Lines are joined without separators before JSON parsing.
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}

				String input = sb.toString();

				ObjectMapper mapper = new ObjectMapper();

				UploadAppletResult response = null;

				if (null != input) {
					try {
						response = (UploadAppletResult) mapper.readValue(input, UploadAppletResult.class);
					} catch (IOException e) {
						// the JSON object is broken
						response = null;
						LOGGER.error("Exception while parsing the data from JSON: " + input, e.fillInStackTrace());
		            }
				}

				if (response != null) {
					serverResults.add(response);
				} else {
					LOGGER.debug("Could not get Server Results");
				}

			} catch (IOException | NumberFormatException exception) {
				LOGGER.warn("Could not read Server Response " + exception.getLocalizedMessage(), exception);
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException exception) {
						LOGGER.warn("Could not close Server Response " + exception.getLocalizedMessage(), exception);
					}
				}
			}
		}
		
		// no usable server result was received
		if (serverResults.isEmpty()) {
			return false;
		}
		
		//sort
		java.util.Collections.sort(serverResults, (o1, o2) -> o1.getTimestamp().compareTo(o2.getTimestamp()));
		
		//start computation
		long minDatarate = Long.MAX_VALUE;
		// The minimum starts at Long.MAX_VALUE so that any window difference replaces it; if no
		// window is evaluated, it stays there and is reported as 0.
		long maxDatarate = 0;
		long sumDatarate = 0;
		long totalBytes = 0;
		long maxPause = 0;
		long start = serverResults.get(0).getTimestamp();
		int pos = 0;
		int max = 0;
		
		for (UploadAppletResult uaResult : serverResults) {
			// The slot array is sized to the longest per-report series plus 20 spare slots, which
			// stay zero at the tail and stop the window scan.
			max = Math.max(max, uaResult.getByteArray().size());
		}
		
		long bytes[] = new long[max+20];
		
		for (UploadAppletResult uaResult : serverResults) {
			
			//compute datarates
			sumDatarate += uaResult.getDataRateAvg();
			totalBytes += uaResult.getBytesTotal();
			
			//pause overall
			if(uaResult.getMaxPause() > maxPause){
				maxPause = uaResult.getMaxPause();
			}
			
			
			// A report's series is shifted by its timestamp offset from the earliest report
			// divided by 100: an offset of 350 gives pos 3. Offsets of 100 or less keep the
			// previous pos, which is 0 for the first report.
			if(uaResult.getTimestamp()-start > 100){
				pos = Math.round((uaResult.getTimestamp()-start) / 100);
			}
			
			List<UploadByteArray> bytesPerPeriod = uaResult.getByteArray();
			
			// Sorting each series by time makes entry i the i-th period, so reports add into
			// shared slots aligned by their start offset; entries that would fall past the array
			// are cut off.
			java.util.Collections.sort(bytesPerPeriod, (o1, o2) -> o1.getTime().compareTo(o2.getTime()));
			for (int i = 0; i < bytesPerPeriod.size(); i++) {
				int index = i + pos;
				if (index < 0 || index >= bytes.length) {
					break;
				}
				bytes[index] += bytesPerPeriod.get(i).getBytes();
			}

		}
		
		// Compares slots ten apart, taking bytes[i+10] minus bytes[i] as a window value, and stops
		// at the first i whose slot ten ahead is zero. Example: bytes[0]=1000 and bytes[10]=6000
		// give 5000.
		for (int i = 0; i < bytes.length - 10; i++){
			long currentValue = bytes[i];
			long nextValue = bytes[i+10];
			
			if(nextValue == 0){
				break;
			}
			
			if(nextValue-currentValue > maxDatarate){
				maxDatarate = nextValue-currentValue;
			}
			
			if(nextValue-currentValue < minDatarate){
				minDatarate = nextValue-currentValue;
			}
			
		}
		
		// Shifting left by 3 multiplies by 8, turning bytes into bits, so 5000 becomes 40000. The
		// average is the sum of the reports' own averages and is not shifted.
		result.setDataRateMinServer(minDatarate == Long.MAX_VALUE ? 0 : minDatarate << 3);
		result.setDataRateMaxServer(maxDatarate << 3);
		result.setDataRateAvgServer(sumDatarate);
		result.setAllTransferedBytesServer(totalBytes);
		result.setMaxPauseTimeServer(maxPause);
		
		LOGGER.debug("Finished Get Upload Results from Server ...");
		
		return true;
	}

    /**
     * The Class MeasurementServiceThread.
     */
    final class MeasurementServiceThread extends Thread {

        /**
         * The interval of the MeasurementService in ms.
         */
        private long interval;

        /**
         * The owner of the Service.
         */
        private final TcpUploadMeasurement owner;

        /**
         * Instantiates a new measurement service thread.
         * 
         * @param time The interval of the Service Update Thread in ms
         */
        public MeasurementServiceThread(final long time) {

            super();
            this.owner = TcpUploadMeasurement.this;
            // Intervals under 500 are raised to 500, so 200 becomes 500; this bounds how often the
            // listener is called.
            if (time < 500) {
                this.interval = 500;
                LOGGER.warn("The measurement service update interval must be greater or equal 500 ms.");
            } else {
                this.interval = time;
            }

        }

        @Override
        public final void run() {

            LOGGER.debug("Start Measurement Service Thread");
            setName("MeasurementServiceThread");

            // Each cycle pushes getCurrentResult to the listener before sleeping. An interrupt
            // during the sleep restores the flag and ends the loop.
            while (!isInterrupted()) {
                // Update Listener
                this.owner.notifyListener();

                try {
                    // Sleep
                    sleep(this.interval);
                } catch (InterruptedException exception) {
                    LOGGER.info("Service Thread Interrupted!");
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            LOGGER.debug("Finished Measurement Service Thread");
        }
    }

    @Override
    public void notifyListener() {
        // listener is dereferenced directly. Within this class only the service thread calls this
        // method, and that thread is created only when a listener was set; with no listener, a
        // call throws a NullPointerException.
        this.listener.notifyListener(getCurrentResult());
    }

    public void setMeasurementListener(MeasurementListener listener) {
        // Must be called before prepareMeasurement for the service thread to be created.
        this.listener = listener;
    }
}
