/*
 * Measures how long a single TCP connect to the configured reference server takes. The constructor
 * pins the test port to 80. runMeasurement creates one socket, resolves the server address, times
 * the connect with System.nanoTime and stores a TcpFirstConnectResult, which getResult and
 * getCurrentResult then read. runMeasurement must therefore run before either getter, and
 * prepareMeasurement does nothing.
 */
package ch.dorlavo.speedtest.library.measurement.tcp;

import ch.dorlavo.speedtest.library.data.tcp.TcpFirstConnectResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.Measurement;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

import javax.net.SocketFactory;

/**
 * The Class TcpFirstConnectMeasurement tests the time to first connect.
 * 
 */
public class TcpFirstConnectMeasurement implements Measurement<Long> {
    
    /**
     * The result of the First Connect Measurement.
     */
    private TcpFirstConnectResult result;
    
    /**
     * The configuration of the measurement.
     */
    private MeasurementConfiguration configuration;
    
    /**
     * The Constant logger.
     */
    private static final SpeedtestLogger LOGGER = SpeedtestLoggerFactory.getLogger(TcpFirstConnectMeasurement.class.getName());

    /**
     * Instantiates a new TCP first connect measurement.
     *
     * @param configuration The measurement configuration
     */
    public TcpFirstConnectMeasurement(final MeasurementConfiguration configuration) {
        
        this.configuration = configuration;
        // Any port already set in the shared configuration is overwritten, so this measurement
        // always targets port 80.
        this.configuration.setTestPort(80);

    }
    
    @Override
    public void prepareMeasurement() throws PerformanceException {
        
        
    }
    
    @Override
    public void runMeasurement() throws PerformanceException {
        
        LOGGER.info("Start First Connect Measurement");
        Date timestamp = new Date();
        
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

        try{

            // Resolution goes through NetworkUtils with the forceIpv4 flag, so that setting
            // decides the address family; a resolve failure aborts before any connect is tried.
            socketAddress = NetworkUtils.getSocketAddress(this.configuration.getReferenceServer(), this.configuration.getTestPort(), this.configuration.isForceIpv4());

        } catch (UnknownHostException exception) {
            LOGGER.fatal("Could resolve reference system " + exception.getLocalizedMessage(), exception);
            throw new PerformanceException("Could resolve reference system " + exception.getLocalizedMessage(), exception.fillInStackTrace());
        }

        try {
            // Only the connect call sits between the two nanoTime reads, so the value is the
            // handshake time in nanoseconds, bounded by the 5000 ms connect timeout.
            long startTime = System.nanoTime();
            socket.connect(socketAddress, 5000);
            connectTime = System.nanoTime() - startTime;
            socket.close();
        } catch (IOException exception) {
           try {
               socket.close();
           } catch (IOException closeException) {
               LOGGER.fatal("Could not close socket.", closeException);
           }
           LOGGER.fatal("Could not connect to socket.", exception);
           throw new PerformanceException("Could not connect to socket " + exception.getLocalizedMessage(), exception.fillInStackTrace());
        } finally {
            // The finally block also runs when the connect fails, so a failed connect still leaves
            // a result with connectTime 0 before the PerformanceException propagates.
            // socketAddress is non-null here because resolution has already succeeded.
            this.result = new TcpFirstConnectResult(connectTime, timestamp, socketAddress.getAddress().toString());
        }

    }

    @Override
    public TcpFirstConnectResult getResult() {
        return this.result;
    }

    @Override
    public Long getCurrentResult() {
        // Throws a NullPointerException if called before runMeasurement has set result.
        return this.result.getFirstConnectTime();
    }

    @Override
    public void notifyListener() {
        // only relevant for multithreaded Measurements
    }

}
