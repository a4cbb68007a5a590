/*
 * Measures TCP round-trip time as the duration of repeated connects to a reference server. The
 * constructor fills in a default port and test count in the shared configuration. runMeasurement
 * resolves the target once and makes an untimed pretest connect; a failure there aborts the whole
 * run. It then performs the configured number of timed connects, each on a fresh socket after a
 * 200 ms pause. Samples over one second are dropped and flagged, failed connects are skipped, and
 * the kept samples go into a TcpRttResult that the getters read.
 */
package ch.dorlavo.speedtest.library.measurement.tcp;

import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.Measurement;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.MeasurementByType;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.SocketFactory;

/**
 * The Class TcpResponseTimeMeasurement.
 * 
 */
public class TcpResponseTimeMeasurement implements Measurement<Long> {

    /**
     * The result of the TCP round trip time test.
     */
    private TcpRttResult result;
    
    /**
     * The configuration of the measurement.
     */
    private MeasurementConfiguration configuration;

    /**
     * The Constant LOGGER.
     */
    private static final SpeedtestLogger LOGGER = SpeedtestLoggerFactory.getLogger(TcpResponseTimeMeasurement.class.getName());

    /**
     * The Constructor.
     * 
     * @param configuration The measurement configuration
     */
    public TcpResponseTimeMeasurement(final MeasurementConfiguration configuration) {

        this.configuration = configuration;
        // Non-positive values count as unset. The defaults are written back into the configuration
        // object, so callers sharing it see port 80 and five tests afterwards.
        if (this.configuration.getTestPort() <= 0) {
            LOGGER.debug("No test port set, set default port 80.");
            this.configuration.setTestPort(80);
        }

        if (this.configuration.getNumberOfTcpResponseTimeTests() <= 0) {
            LOGGER.debug("No number of response time tests set, set default number of test to 5.");
            this.configuration.setNumberOfTcpResponseTimeTests(5);
        }

    }

    /* (non-Javadoc)
     * @see ch.dorlavo.speedtest.library.measurement.Measurement#prepareMeasurement()
     */
    @Override
    public void prepareMeasurement() throws PerformanceException {
        // nothing to prepare here

    }

    /* (non-Javadoc)
     * @see ch.dorlavo.speedtest.library.measurement.Measurement#runMeasurement()
     */
    @Override
    public void runMeasurement() throws PerformanceException {

        LOGGER.info("Start Response Time Measurement");
        Date timestamp = new Date();
        
        List<Long> measurementResults = new ArrayList<Long>();
        // Becomes true as soon as any sample is dropped for exceeding one second; samples lost to
        // socket or connect errors do not set it.
        Boolean ignoredValues = false;
        
        SocketFactory socketFactory = SocketFactory.getDefault();

        Socket socket = null;

        try {
            socket = socketFactory.createSocket();
        } catch (IOException exception) {
            LOGGER.fatal("Could not create socket " + exception.getLocalizedMessage(), exception);
            throw new PerformanceException("Could not create socket " + exception.getLocalizedMessage(), exception.fillInStackTrace());
        }

        if (socket == null) {
            LOGGER.fatal("Could not create socket.");
            throw new PerformanceException("Could not create socket.");
        }

        InetSocketAddress socketAddress = null;
        long connectTime = 0;
        
        MeasurementByType measurementType = this.configuration.getMeasurementByType();
        
        try{
        	// IP mode connects to the configured literal address without name resolution. Every
        	// other MeasurementByType value resolves the reference server name through
        	// NetworkUtils, honouring forceIpv4.
        	switch(measurementType){
        	case IP:
        		socketAddress = new InetSocketAddress(this.configuration.getReferenceServerIp(), this.configuration.getTestPort());
        		break;
        	default:
                socketAddress = NetworkUtils.getSocketAddress(this.configuration.getReferenceServer(), this.configuration.getTestPort(), this.configuration.isForceIpv4());
        	}
        } catch (UnknownHostException exception) {
            LOGGER.fatal("Could resolve reference system " + exception.getLocalizedMessage(), exception);
            throw new PerformanceException("Could resolve reference system " + exception.getLocalizedMessage(), exception.fillInStackTrace());
        }

        // Wall-clock start for the reported duration, which therefore includes the pretest, all
        // 200 ms pauses and every connect; with five tests, at least 1000 ms of sleep is part of
        // it.
        long startTime = System.currentTimeMillis();
		LOGGER.info("Response Time Measurement - Pretest");
        
        try {
            // Untimed pretest connect: if it fails, the exception aborts the measurement, whereas
            // later failures only skip one sample. The first socket is used only here.
            socket.connect(socketAddress, 5000);
            socket.close();
        } catch (IOException exception) {
            LOGGER.fatal("Could not connect to socket. Skip RTT Measurement", exception);
            throw new PerformanceException("Could not connect to socket " + exception.getLocalizedMessage(), exception.fillInStackTrace());
        }

        LOGGER.info("Response Time Measurement - Run " + this.configuration.getNumberOfTcpResponseTimeTests() + " Tests");
        // The count is read from the configuration on every iteration, so it reflects the default
        // applied in the constructor when none was set.
        for (int i = 0; i < this.configuration.getNumberOfTcpResponseTimeTests(); i++) {
            
            //sleep 200ms between the tests
            try {
            	Thread.sleep(200L);
        	} catch (InterruptedException exception) {
                // Just log the warning and go on
                LOGGER.warn("Could not Sleep between RTT Tests.", exception);
                // Restoring the interrupt flag makes every later Thread.sleep in this loop throw
                // at once, so the remaining tests run without pauses.
                Thread.currentThread().interrupt();
            }
            
            try {
                // A closed socket cannot be connected again, so each test creates its own.
                socket = socketFactory.createSocket();
            } catch (IOException exception) {
                LOGGER.fatal("Could not create socket " + exception.getLocalizedMessage(), exception);
                continue;
            }

            if (socket == null) {
                LOGGER.fatal("Could not create socket.");
                continue;
            }

            try {

                connectTime = System.nanoTime();
                socket.connect(socketAddress, 5000);
                connectTime = System.nanoTime() - connectTime;
                // 1000000000 ns is one second. For example, a connect taking 1.2 s is logged but
                // not added, while one of 0.03 s (30000000 ns) is kept.
                if (connectTime > 1000000000) {
                    //if it takes longer then >1s, it's a timeout and we have to skip the value
                    LOGGER.info("Response Time Measurement - Run " + i + " with " + connectTime + " ns");
                    LOGGER.info("We skip the value because this connect time includes a TCP timeout.");
                    ignoredValues = true;
                } else {
                	LOGGER.info("Response Time Measurement - Run " + i + " with " + connectTime + " ns");
                	measurementResults.add(connectTime);
                }
                
                socket.close();

            } catch (IOException exception) {
                LOGGER.fatal("Could not connect to socket. Skip result ...");
                continue;
            }

        }

        long durationTime = System.currentTimeMillis() - startTime;
		// measurementResults may be empty if every test failed or exceeded one second; the result
		// is still built from it.
		this.result = new TcpRttResult(timestamp, durationTime, this.configuration.getTestPort(), measurementResults, ignoredValues, socketAddress.getAddress().toString());
		LOGGER.info("END of Response Time Measurement");

    }
 
    /* (non-Javadoc)
     * @see ch.dorlavo.speedtest.library.measurement.Measurement#getResult()
     */
    @Override
    public TcpRttResult getResult() {
        return this.result;
    }

    /* (non-Javadoc)
     * @see ch.dorlavo.speedtest.library.measurement.Measurement#getCurrentResult()
     */
    @Override
    public Long getCurrentResult() {
        // Delegates to the result's average, so it throws a NullPointerException before
        // runMeasurement has completed.
        return this.result.getRttAvg();
    }

    @Override
    public void notifyListener() {
        // only relevant for multithreaded Measurements
    }

}
