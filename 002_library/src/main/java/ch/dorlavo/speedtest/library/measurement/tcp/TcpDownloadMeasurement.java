/*
 * Runs a TCP download speed test over several parallel streams. prepareMeasurement validates the
 * configuration and, for server measurements, sets up the server and picks the port through
 * TcpMeasurementNetworkUtils. It then creates the timeout thread, an optional progress service
 * thread and one TcpDownloadMeasurementThread per stream. runMeasurement must come after it: it
 * starts those threads, polls every 100 ms until a timeout is flagged, stops and joins the stream
 * threads, and combines their stream results into a TcpDownloadResult. setMeasurementListener has
 * to be called before prepareMeasurement, because the service thread is only created when a
 * listener is already present.
 */
package ch.dorlavo.speedtest.library.measurement.tcp;

import ch.dorlavo.speedtest.library.data.ResultType;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadStreamResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.Measurement;
import ch.dorlavo.speedtest.library.measurement.MeasurementListener;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.TcpMeasurementNetworkUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;
import ch.dorlavo.speedtest.library.utils.TimeoutListener;
import ch.dorlavo.speedtest.library.utils.TimeoutThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * A TCP download measurement.
 *
 * The measurement uses {@link ch.dorlavo.speedtest.library.measurement.tcp.TcpDownloadMeasurementThread} to test the TCP download speed.
 */
public class TcpDownloadMeasurement extends TimeoutListener implements Measurement<Long> {
    /**
     * Built with a soft and a hard deadline and this object as listener; setHardTimeout calls
     * setTimeout, which is what lets the polling loop in runMeasurement end.
     */
    private TimeoutThread timeoutThread;
    private MeasurementServiceThread serviceThread;
    /**
     * Kept index-aligned with measurementThreads, and both hold only streams whose preparation
     * succeeded.
     */
    private List<Thread> threads;
    private List<TcpDownloadMeasurementThread> measurementThreads;
    private List<TcpDownloadStreamResult> streamResults;

    private TcpDownloadResult result;

    private MeasurementConfiguration configuration;
    private TcpMeasurementNetworkUtils networkUtils;
    private MeasurementListener measurementListener;

    /**
     * Milliseconds spent in prepareMeasurement, passed into the result.
     */
    private long preparationTime;

    private static final SpeedtestLogger logger = SpeedtestLoggerFactory
            .getLogger(TcpDownloadMeasurement.class.getName());

    /**
     * Creates a TCP download measurement and initializes the test port
     *
     * @param config the measurement configuration
     */
    public TcpDownloadMeasurement(MeasurementConfiguration config) {
        this.configuration = config;
        this.networkUtils = new TcpMeasurementNetworkUtils(config.isHttps());

        // The first configured test port is used; an empty list falls back to port 80.
        if (!configuration.getTestPortList().isEmpty()) {
            configuration.setTestPort(configuration.getTestPortList().get(0));
        } else {
            configuration.setTestPort(80); // let's try 80
        }

        this.measurementThreads = new ArrayList<>();
        this.threads = new ArrayList<>();
        this.streamResults = new ArrayList<>();
    }

    @Override
    public void prepareMeasurement() throws PerformanceException {
        logger.debug("Prepare measurement prepareMeasurement()");
        long startPrep = System.currentTimeMillis();

        if (!configuration.isValidConfig()) {
            logger.fatal("No valid download configuration is given.");
            throw new PerformanceException(
                    "No valid download configuration is given.");
        }
        if (configuration.isServerMeasurement()) {
            logger.info("Initialize Server Measurement");
            if (!networkUtils.initializeServerMeasurement(configuration)) {
                logger.fatal("Could not initialize server measurement, cancel ...");
                throw new PerformanceException(
                        "Could not initialize server measurement, cancel ...");
            }
            logger.info("Select Download Port");
            if (!networkUtils.selectMeasurementPort(configuration,
                    ResultType.TCP_DOWNLOAD_RESULT)) {
                logger.fatal("Could not set up measurement, cancel ...");
                throw new PerformanceException(
                        "Could not set up measurement, cancel ...");
            }
        }

        logger.info("Create Download, Service and Timeout Threads");

        // Both deadlines extend the download duration. For example, a duration of 10000 with a
        // soft timeout of 2000 and a hard timeout of 5000 gives 12000 and 15000.
        timeoutThread = new TimeoutThread(configuration.getDownloadDuration()
                + configuration.getSoftTimeout(),
                configuration.getDownloadDuration()
                        + configuration.getHardTimeout(), this);

        if (measurementListener != null) {
            serviceThread = new MeasurementServiceThread(
                    configuration.getMeasurementServiceUpdates());
        }

        // A stream whose socket cannot be prepared is skipped. If every stream fails, no thread
        // runs, the average rate is 0 and runMeasurement throws.
        for (int i = 0; i < configuration.getNumberOfParallelDownloadStreams(); i++) {
            TcpDownloadMeasurementThread dmt = new TcpDownloadMeasurementThread(
                    i, configuration.isHttps());
            if (dmt.prepareDownloadMeasurementThread(configuration)) {
                logger.debug("dmt.prepareDownloadMeasurementThread sucessfull");
                measurementThreads.add(dmt);
                Thread t = new Thread(dmt);
                t.setName("DownloadThread_" + i);
                threads.add(t);
            } else {
                logger.debug("dmt.prepareDownloadMeasurementThread failed");
            }
        }

        preparationTime = System.currentTimeMillis() - startPrep;
    }

    @Override
    public void runMeasurement() throws PerformanceException {
        logger.debug("Start Download Measurement runMeasurement()");
        Date startDate = new Date();

        // Timeouts are reset before starting, so the deadlines count from the start of the run,
        // not from preparation.
        timeoutThread.resetTimeouts();
        timeoutThread.start();

        for (Thread t : threads) {
            t.start();
        }

        if (measurementListener != null) {
            serviceThread.start();
        }

        boolean interrupted = false;
        // An interrupt does not end this loop. It is only remembered and re-applied after cleanup,
        // because a pending interrupt flag would make the join calls below throw at once instead
        // of waiting for the streams.
        while (!isTimeout()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                logger.warn("Interrupted!", e);
                // Remember the interrupted status; it is restored after the threads have terminated
                interrupted = true;
            }
        }

        logger.info("Finished Download Measurement");
        logger.info("Wait for terminating Threads");

        // Interrupting a stream ends its read loop, which checks isInterrupted. Each stream then
        // gets up to 300000 ms (5 min) to finish before it is forcibly stopped.
        for (Thread t : threads) {
            if (!t.isAlive() && t.isInterrupted()) {
                continue;
            }
            try {
                t.interrupt();
                t.join(300000L);
            } catch (InterruptedException e) {
                logger.warn("Interrupted!", e);
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }
            if (t.isAlive()) {
                logger.error("The Thread " + t.getName() + " is not returning after "
                        + 300000
                        + " ms. We have to kill him!");

                //noinspection deprecation
                t.stop();
            }
        }

        if (measurementListener != null) {
            // The service thread gets at most 1 s to leave its sleep after the interrupt.
            if (serviceThread.isAlive() || !serviceThread.isInterrupted()) {
                try {
                    serviceThread.interrupt();
                    serviceThread
                            .join(1000L);
                } catch (InterruptedException e) {
                    logger.warn("Interrupted!", e);
                    // Restore the interrupted status
                    Thread.currentThread().interrupt();
                }
            }
        }

        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        logger.info("Calculate Download Measurement");

        // Collected in preparation order. Each stream sets its result in the finally block of its
        // run, so it is present once that run has ended.
        for (TcpDownloadMeasurementThread dmt : measurementThreads) {
            streamResults.add(dmt.getStreamResult());
        }

        result = new TcpDownloadResult(startDate, preparationTime, streamResults,
                configuration);

        // A zero average marks the result invalid before throwing, so getResult still returns it
        // with valid set to false.
        if (result.getDataRateAvg() == 0) {
            result.setValid(false);
            logger.warn("No download data measured, set measurement to invalid.");
            throw new PerformanceException(
                    "No download data measured, set measurement to invalid.");
        }

        logger.info("END of Download Measurement");
    }

    @Override
    public TcpDownloadResult getResult() {
        return result;
    }

    @Override
    public void setHardTimeout() {
        this.setTimeout();
    }

    /**
     * Each stream's getCurrentDataRate returns its latest rate and resets it to zero, so the sum
     * covers only rates computed since the previous call. For example, streams at 40000000 and
     * 60000000 bps give 100000000. Streams recompute their rate only after more than 500 ms, so
     * calls close together can see 0.
     */
    @Override
    public synchronized Long getCurrentResult() {
        long currentResult = 0;

        for (TcpDownloadMeasurementThread dmt : measurementThreads) {
            currentResult += dmt.getCurrentDataRate();
        }

        return currentResult;
    }

    /**
     * Called periodically by the service thread; it needs a non-null listener, which is guaranteed
     * only when the service thread exists.
     */
    @Override
    public void notifyListener() {
        measurementListener.notifyListener(getCurrentResult());
    }

    public void setMeasurementListener(MeasurementListener listener) {
        this.measurementListener = listener;
    }

    final class MeasurementServiceThread extends Thread {

        private long interval;
        private TcpDownloadMeasurement measurement;

        /**
         * Intervals below 500 ms are raised to 500 (e.g. 200 becomes 500), matching the minimum
         * window over which each stream recomputes its rate.
         */
        public MeasurementServiceThread(long interval) {
            measurement = TcpDownloadMeasurement.this;

            if (interval < 500L) {
                this.interval = 500L;
                logger.warn("The measurement service update interval must be greater or equal 500 ms.");
            } else {
                this.interval = interval;
            }
        }

        @Override
        public final void run() {
            logger.debug("Start Measurement Service Thread");
            Thread.currentThread().setName("MeasurementServiceThread");

            // An interrupt during sleep clears the flag, so it is set again before breaking out,
            // letting the joining thread see that this thread stopped on interrupt.
            while (!Thread.currentThread().isInterrupted()) {
                measurement.notifyListener();

                try {
                    Thread.sleep(this.interval);
                } catch (InterruptedException e) {
                    logger.info("Service Thread Interrupted!");
                    // Restore the interrupted status
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            logger.debug("Finished Measurement Service Thread");
        }
    }
}
