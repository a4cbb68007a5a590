/*
 * Opens plain TCP or TLS connections to a reference server and runs a small hand-built HTTP/1.1
 * exchange over them to prepare and carry speed measurements. A caller first uses
 * initializeServerMeasurement, which connects on port 80, sends a GET with the test identifiers
 * and stores the TCP and address values from the reply in the configuration's remote values.
 * selectMeasurementPort then works through the configured port list until a reply lacks the 503
 * text, and its requests carry the MSS learned during initialization. createMeasurementSocket or
 * createMeasurementSslSocket opens the data connection, whose streams callers take through the
 * getters. Every method shares one set of socket and stream fields, so an instance holds one
 * connection of each kind at a time, and destroySocket releases them.
 */
package ch.dorlavo.speedtest.library.measurement.utils;

import ch.dorlavo.speedtest.library.data.ResultType;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.utils.MeasurementType;
import ch.dorlavo.speedtest.library.utils.RemoteValueStringParser;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/******************************************************************************
 *
 * Manage Socket connections for TCP based measurement
 *
 ******************************************************************************/
public class TcpMeasurementNetworkUtils {

    /**
     * One logger is shared by all instances, since the field is static.
     */
    private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(TcpMeasurementNetworkUtils.class.getName());

    /**
     * Loaded once in the constructor and reused for every TLS context this instance builds, for
     * control and measurement connections alike.
     */
    private final TrustManager[] trustManagers;
    /**
     * Only decides which socket getSocket returns; the control connection in selectMeasurementPort
     * follows configuration.isHttps() instead.
     */
    private final boolean useHttps;
    /**
     * Plain socket for the port 80 initialize exchange, plain control connections and plain
     * measurement connections; each create method closes an earlier one before replacing it.
     */
    private Socket socket;
    private SSLSocket sslSocket;
    /**
     * Streams wrapped around whichever socket was connected last; they are overwritten by each
     * create step and read by callers through the getters.
     */
    private DataInputStream inputStream;
    private DataOutputStream outputStream;


    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public TcpMeasurementNetworkUtils(Boolean useHttps) {
        this.useHttps = useHttps;

        // Use the platform's default trust managers (null falls back to the default as well)
        TrustManager[] managers = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            managers = factory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // A failure is only logged; the instance is still built, and trustManagers stays null.
            logger.warn("Could not load default trust managers " + e.getLocalizedMessage(), e);
        }
        trustManagers = managers;
    }

    /******************************************************************************
     *
     * Initialize Measurement server -> send Server Initialize request -> parse
     * values returned by server (use server default port)
     *
     *****************************************************************************/
    public boolean initializeServerMeasurement(MeasurementConfiguration configuration) {
        // No slash is inserted between getCgiPath() and the filename, so the cgi path must end
        // with one if the server expects it. "Connection: Close" asks the server to close the
        // socket after its reply, and parseInitializeResponse depends on that to know when the
        // body is complete.
        StringBuilder request = new StringBuilder();
        request.append("GET /")
                .append(configuration.getCgiPath())
                .append(configuration.getInitializeServerFilename())
                .append("?")
                .append("testuserid")
                .append("=")
                .append(configuration.getUserId())
                .append("&")
                .append("logtraffic")
                .append("=")
                .append("0.1")
                .append("&")
                .append("seriesid")
                .append("=")
                .append(configuration.getTestSeriesId())
                .append("&")
                .append("testid")
                .append("=")
                .append(configuration.getTestId())
                .append("&")
                .append("ip")
                .append("=")
                .append(configuration.getSubscriptionIp())
                .append(" ")
                .append("HTTP/1.1")
                .append("\r\n")
                .append("Host")
                .append(":")
                .append(" ")
                .append(configuration.getReferenceServer())
                .append("\r\n")
                .append("Connection: Close")
                .append("\r\n")
                .append("\r\n");

        logger.debug("Initialize request: " + request.toString());

        // Create control socket (default port 80)
        if (!createControlSocket(configuration, 80)) {
            // Port 80 is fixed for this exchange whatever configuration.getTestPort() holds, and
            // TLS is never used here.
            return false;
        }

        // Get streams
        try {
            // The streams go into the fields because parseInitializeResponse reads from
            // inputStream rather than taking a parameter.
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            logger.warn("Could not open data input/output stream " + e.getLocalizedMessage(), e);
            // Closing on failure keeps a half-opened connection from staying in the fields.
            destroySocket();
            return false;
        }

        // Write initialize request
        try {
            // getBytes() uses the platform default charset, so configuration values with non-ASCII
            // characters are encoded by that charset.
            outputStream.write(request.toString().getBytes());
            outputStream.flush();
        } catch (IOException e) {
            logger.warn("Could not write data to socket stream " + e.getLocalizedMessage(), e);
            destroySocket();
            return false;
        }

        // Parse control socket
        if (parseInitializeResponse(configuration)) {
            // Both outcomes close the connection; the parsed values have already been stored in
            // the configuration, so nothing is lost by closing.
            destroySocket();
            return true;
        } else {
            destroySocket();
            return false;
        }
    }

    /******************************************************************************
     *
     * Classify and parse provided server values
     *
     *****************************************************************************/
    private boolean parseInitializeResponse(MeasurementConfiguration configuration) {
        logger.debug("processHttpInitializeRequest");

        // content collects every chunk read; header and body are filled only once a blank-line
        // separator has been found.
        String content = "";
        String header = "";
        String body = "";
        // Each read takes at most 2048 bytes; larger replies arrive over several reads and are
        // appended.
        byte[] buffer = new byte[2048];

        // Read control socket until: received error, timeout after 10s or http header was read
        long startTime = System.currentTimeMillis();
        long now = startTime;
        try {
            // available() is polled every 10 ms so the wait for the first byte is bounded at 10000
            // ms, roughly 1000 polls. The socket has no read timeout set, so a plain blocking read
            // could otherwise wait without limit.
            while (inputStream.available() == 0) {
                // Timeout handler
                if (now - startTime >= 10000L) {
                    logger.warn("Could not receive data from reference system");
                    return false;
                }

                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    logger.warn("Sleep during port selection interrupted " + e.getLocalizedMessage(), e);
                    // Restoring the interrupt flag keeps the interrupt visible to the caller,
                    // while polling continues until data or the timeout.
                    Thread.currentThread().interrupt();
                }
                now = System.currentTimeMillis();
            }
        } catch (IOException e) {
            logger.warn("Could not receive data from reference system " + e.getLocalizedMessage(), e);
            return false;
        }

        int len;
        try {
            // read returns -1 at end of stream, which ends this loop and falls through to the
            // failure after it.
            while ((len = inputStream.read(buffer)) > 0) {
                // Bytes are decoded with the platform default charset, and a chunk boundary can
                // fall anywhere in the reply.
                String line = new String(buffer, 0, len);
                content += line;

                // Any one of the three blank-line forms marks the end of the headers. The check
                // runs on the whole accumulated content, so a separator split across two reads is
                // still found.
                if ((content.indexOf("\r\n\r\n")) < 0
                        && (content.indexOf("\r\r") < 0)
                        && (content.indexOf("\n\n") < 0)) {
                    // Read some more
                    continue;
                }
                logger.debug("Initialize Socket - Header received");
                // The search covers everything read so far, including any body bytes that arrived
                // with the header.
                if ((content.indexOf("503 Service Temporarily Unavailable")) >= 0) {
                    logger.debug("Initialize Socket Port 80 is busy.");
                    // Server busy
                    return false;
                } else {
                    // "Connection: Close" was sent, so the rest of the body is read until the
                    // server closes the connection.
                    while ((len = inputStream.read(buffer)) > 0) {
                        content += new String(buffer, 0, len);
                    }
                    logger.trace("Remote Values from Reference System\n" + content + "\n\n");

                    // The split tries the forms in the same order as the detection above. Example:
                    // for "HTTP/1.1 200 OK\r\nA: b\r\n\r\ndata" the header is "HTTP/1.1 200
                    // OK\r\nA: b" and the body starts 4 characters after the separator, at "data".
                    if (content.indexOf("\r\n\r\n") >= 0) {
                        header = content.substring(0, content.indexOf("\r\n\r\n"));
                        body = content.substring(content.indexOf("\r\n\r\n") + 4);
                    } else if (content.indexOf("\r\r") >= 0) {
                        header = content.substring(0, content.indexOf("\r\r"));
                        body = content.substring(content.indexOf("\r\r") + 2);
                    } else if (content.indexOf("\n\n") >= 0) {
                        header = content.substring(0, content.indexOf("\n\n"));
                        body = content.substring(content.indexOf("\n\n") + 2);
                    }

                    logger.trace(header);
                    logger.trace(body);

                    // The body holds everything received until the server closed the connection.
                    if (RemoteValueStringParser.getWeb100ErrorStatus(body)) {
                        configuration.getRemoteValues().setWeb100Error(true);
                    } else {
                        configuration.getRemoteValues().setWeb100Error(false);
                        // Each TCP value is read with a default argument, 1460 for MSS and 0 for
                        // the rest. The stored MSS later sizes the buffer in readFreePortResponse
                        // and is sent in the port selection requests.
                        configuration.getRemoteValues().setTcpMss(RemoteValueStringParser.getParameterAsIntWithDefault(body, "MSS", 1460));
                        configuration.getRemoteValues().setTcpRwinResv(RemoteValueStringParser.getParameterAsIntWithDefault(body, "MaxRwinRcvd", 0));
                        configuration.getRemoteValues().setTcpWscaleResv(RemoteValueStringParser.getParameterAsIntWithDefault(body, "WinScaleRcvd", 0));
                        configuration.getRemoteValues().setTcpRwinSent(RemoteValueStringParser.getParameterAsIntWithDefault(body, "MaxRwinSent", 0));
                        configuration.getRemoteValues().setTcpWscaleSent(RemoteValueStringParser.getParameterAsIntWithDefault(body, "WinScaleSent", 0));
                        configuration.getRemoteValues().setTcpSack(RemoteValueStringParser.getParameterAsIntWithDefault(body, "SACK", 0));
                        configuration.getRemoteValues().setRemoteTimestamp(RemoteValueStringParser.getParameterAsIntWithDefault(body, "Timestamp", 0));
                    }
                    // Host name and addresses are filled whether or not the web100 error was
                    // reported, with "n/a" as their default.
                    configuration.getRemoteValues().setHostName(RemoteValueStringParser.getParameterAsStringWithDefault(body, "Client-Hostname", "n/a"));
                    configuration.getRemoteValues().setPublicIp(RemoteValueStringParser.getParameterAsStringWithDefault(body, "Remote-IP", "n/a"));
                    configuration.getRemoteValues().setServerIp(RemoteValueStringParser.getParameterAsStringWithDefault(body, "Server-IP", "n/a"));

                    //set local ip addr
                    configuration.getRemoteValues().setLocalIp4("n/a");
                    configuration.getRemoteValues().setLocalIp6("n/a");

                    InetAddress localAddress = socket.getLocalAddress();

                    // Both local fields were reset to "n/a" first, so only the family of the
                    // control socket's actual local address gets a real value and the other keeps
                    // "n/a".
                    if (localAddress instanceof Inet6Address) {
                        configuration.getRemoteValues().setLocalIp6(((Inet6Address) localAddress).getHostAddress());
                    } else if (localAddress instanceof Inet4Address) {
                        configuration.getRemoteValues().setLocalIp4(((Inet4Address) localAddress).getHostAddress());
                    }
                    // Returns once the first complete header has been processed, so the outer loop
                    // never runs past this point.
                    return true;
                }
            }
        } catch (IOException e) {
            logger.warn("Could not receive data from reference system " + e.getLocalizedMessage(), e);
            return false;
        }
        // Reached when the stream ends before any blank-line separator arrived.
        logger.warn("Could not receive data from reference system ");
        return false;
    }

    /******************************************************************************
     *
     * Select  free port on reference server for the download -> Reconnect and try
     * new port if error is provided by reference server
     *
     *****************************************************************************/
    public boolean selectMeasurementPort(MeasurementConfiguration configuration, ResultType measurementType) {
        StringBuilder request = null;

        // Only the two TCP result types are accepted; any other returns false before a connection
        // is attempted.
        if (measurementType == ResultType.TCP_DOWNLOAD_RESULT) {
            request = buildDownloadRequest(configuration);
        } else if (measurementType == ResultType.TCP_UPLOAD_RESULT) {
            request = buildUploadRequest(configuration);
        } else {
            logger.warn("Unknown Measurement Type " + measurementType);
            return false;
        }

        logger.debug("Port Selection request: " + request.toString());

        // Find open port
        int index = 0;
        // Each pass connects to the current configuration.getTestPort(), sends the request and
        // reads the reply. On a busy reply the port is replaced by the next list entry and the
        // request is rebuilt, since its Host header includes the port.
        while (true) {
            // The TLS choice comes from the configuration here, not from the useHttps field.
            if (configuration.isHttps()) {
                // Create control socket
                if (!createControlSslSocket(configuration, configuration.getTestPort())) {
                    // A connection or stream failure returns at once without trying another port.
                    return false;
                }

                // Get stream
                try {
                    outputStream = new DataOutputStream(sslSocket.getOutputStream());
                    inputStream = new DataInputStream(sslSocket.getInputStream());
                } catch (IOException e) {
                    logger.warn("Could not open data input/output stream " + e.getLocalizedMessage(), e);
                    return false;
                }
            } else {
                // Create control socket
                if (!createControlSocket(configuration, configuration.getTestPort())) {
                    return false;
                }

                // Get stream
                try {
                    outputStream = new DataOutputStream(socket.getOutputStream());
                    inputStream = new DataInputStream(socket.getInputStream());
                } catch (IOException e) {
                    logger.warn("Could not open data input/output stream " + e.getLocalizedMessage(), e);
                    return false;
                }
            }

            // Write port selection request
            try {
                logger.info("Send request for finding free port");
                outputStream.write(request.toString().getBytes());
                outputStream.flush();
            } catch (IOException e) {
                logger.warn("Could not write data to socket stream " + e.getLocalizedMessage(), e);
                return false;
            }

            // Read control response
            if (readFreePortResponse(configuration)) {
                // On success the control connection and its streams stay open in the fields for
                // the caller to use.
                break;
            } else {
                // Stop any old active socket connections
                destroySocket();
            }

            // For error try next port
            try {
                // index starts at 0 and is pre-incremented, so the first retry uses list entry 1.
                // Example: with a three-entry list the retries use entries 1 and 2, and a third
                // busy reply asks for entry 3, which throws and ends with false.
                configuration.setTestPort(configuration.getTestPortList().get(++index));
            } catch (IndexOutOfBoundsException e) {
                logger.warn("Could not find free port", e);
                return false;
            }

            // Generate new request header with new port number
            if (measurementType == ResultType.TCP_DOWNLOAD_RESULT) {
                // Rebuilt with the same type that was chosen before the loop, so the other type
                // cannot appear here.
                request = buildDownloadRequest(configuration);
            } else {
                request = buildUploadRequest(configuration);
            }
        }
        return true;
    }


    /******************************************************************************
     *
     * Read first 2920bytes (for mss 1460) of control stream to determine of a free
     * port is available (if: read error or header is received) or abort if timeout
     * of 10s is exceeded
     *
     *****************************************************************************/
    private boolean readFreePortResponse(MeasurementConfiguration configuration) {
        logger.debug("processHttpPortRequest");

        String content = "";
        byte[] buffer;

        // Example: an MSS of 1400 gives a 2800-byte buffer; a web100 error or an MSS of 0 or less
        // gives 2920, twice the default of 1460.
        if (configuration.getRemoteValues().isWeb100Error() || configuration.getRemoteValues().getTcpMss() <= 0) {
            buffer = new byte[2920]; // default for mss 1460
        } else {
            int mss = configuration.getRemoteValues().getTcpMss();
            buffer = new byte[mss * 2]; // read header + little more
        }

        // Wait up to 10s or until data is received
        long startTime = System.currentTimeMillis();
        long now = startTime;
        // Each pass appends one chunk and stops once a blank-line separator has arrived anywhere
        // in content.
        while (true) {
            int len;
            try {
                // Each pass of this condition reads into the buffer, and the 10 s check is
                // reached when a read reports nothing. The bytes of the last read are appended
                // below.
                while ((len = inputStream.read(buffer)) == 0) {
                    if (now - startTime >= 10000L) {
                        logger.warn("Could not receive data from reference system");
                        return false;
                    }

                    // No data -> go to sleep for a moment
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        logger.warn("Sleep during port selection interrupted " + e.getLocalizedMessage(), e);
                        Thread.currentThread().interrupt();
                    }
                    now = System.currentTimeMillis();
                }
            } catch (IOException e) {
                logger.warn("Could not receive data from reference system " + e.getLocalizedMessage(), e);
                return false;
            }

            // -1 means the server closed the connection before a complete header arrived.
            if (len < 0) {
                logger.warn("Could not receive data from reference system");
                return false;
            }

            // This converts the bytes the last read returned, using the platform default charset.
            content += new String(buffer, 0, len);

            // Seems we have a response -> exit loop and process content
            if ((content.indexOf("\r\n\r\n")) >= 0
                    || (content.indexOf("\r\r") >= 0)
                    || (content.indexOf("\n\n") >= 0)) {
                break;
            }
            // Refreshed after each chunk, so the 10000 ms limit keeps counting from the method's
            // start across all chunks, not from the latest read.
            now = new Date().getTime();
        }

        logger.debug("Control Socket - Header received");

        //Check if port is busy, then try next port
        if ((content.indexOf("503 Service Temporarily Unavailable")) >= 0) {
            // Any reply without the 503 text counts as a free port, including other status codes.
            logger.info("Control Socket " + configuration.getTestPort() + " is busy, try to use next port.");
            return false;
        } else {
            logger.info("Control Socket received free port, using port " + configuration.getTestPort());
            return true;
        }
    }

    /******************************************************************************
     *
     * Create measurement socket and attach the data streams
     *
     *****************************************************************************/
    public boolean createMeasurementSocket(MeasurementConfiguration configuration, int measureThreadId, MeasurementType measurementType) {
        logger.debug("createMeasurementSocket");
        // Stop any old active socket connections
        if (socket != null) {
            logger.warn("Measurement socket was not closed, close socket");
            try {
                socket.close();
            } catch (IOException e) {
                logger.warn("Could not close measurement socket " + e.getLocalizedMessage(), e);
            }
        }

        // Ceate new socket from factory
        SocketFactory socketFactory = SocketFactory.getDefault();
        try {
            // createSocket() with no arguments gives an unconnected socket, so the options below
            // can be set before connecting.
            socket = socketFactory.createSocket();
        } catch (IOException e) {
            logger.fatal("Could not create measurement socket " + e.getLocalizedMessage(), e);
            return false;
        }

        if (socket == null) {
            logger.fatal("Could not create measurement socket.");
            return false;
        }

        // Set linger time to measurement duration
        try {
            // LINGER - close socket only after data upload is finished
            if (measurementType == MeasurementType.DOWNLOAD) {
                // The configured duration is passed as the linger time, which Socket counts in
                // seconds. Example: download 10 and upload 15 give 10 for DOWNLOAD, 15 for UPLOAD
                // and max(15, 10) = 15 for any other type.
                socket.setSoLinger(true, configuration.getDownloadDuration());
            } else if (measurementType == MeasurementType.UPLOAD) {
                socket.setSoLinger(true, configuration.getUploadDuration());
            } else {
                socket.setSoLinger(true, Math.max(configuration.getUploadDuration(), configuration.getDownloadDuration()));
            }

            // Set receive buffer size - this limits the RWIN field in the TCP header
            if (configuration.getFixSocketBufferSize() > 0) {
                socket.setReceiveBufferSize(configuration.getFixSocketBufferSize());
                // The log shows the size actually applied next to the requested one, since the
                // system may adjust it.
                logger.debug("Set buffer size (RWIN) for stream " + measureThreadId + ": " + socket.getReceiveBufferSize() + "(" + configuration.getFixSocketBufferSize() + ")");
            }

            // Open connection to reference system
            socket.connect(NetworkUtils.getSocketAddress(configuration.getReferenceServer(), configuration.getTestPort(), configuration.isForceIpv4()), 10000);
        } catch (IOException e) {
            // Any connect failure, including the 10000 ms connect timeout, returns false; the
            // unconnected socket stays in the field until the next create call or destroySocket
            // closes it.
            logger.fatal("Could not connect to measurement socket " + e.getLocalizedMessage(), e);
            return false;
        }

        // Get stream
        try {
            // These streams replace any left from the control connection, so the getters now refer
            // to the measurement connection.
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            logger.warn("Could not open data input/output stream measurement thread " + measureThreadId + " " + e.getLocalizedMessage(), e);
            destroySocket();
            return false;
        }
        return true;
    }

    /******************************************************************************
     *
     * Create measurement SSL socket and attach the data streams
     *
     *****************************************************************************/
    public boolean createMeasurementSslSocket(MeasurementConfiguration configuration, int measureThreadId, MeasurementType measurementType) {
        logger.info("createMeasurementSslSocket");
        // Stop any old active socket connections
        if (sslSocket != null) {
            // Only the TLS socket is checked here; a plain socket from an earlier step stays in
            // the socket field.
            logger.warn("Measurement ssl socket was not closed, close socket");
            try {
                sslSocket.close();
            } catch (IOException e) {
                logger.warn("Could not close measurement ssl socket " + e.getLocalizedMessage(), e);
            }
        }

        // Ceate new socket from factory
        SSLSocketFactory socketFactory = null;
        try {
            // A new TLS context is built for each connection, with the constructor's trust
            // managers and no client key managers (the first argument is null).
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            logger.fatal("Could not create ssl socket " + e.getLocalizedMessage(), e);
            return false;
        }

        if (socketFactory == null) {
            logger.fatal("Could not create ssl socket.");
            return false;
        }

        try {
            // The factory's no-argument createSocket gives an unconnected socket, which is cast to
            // SSLSocket so the handshake can be started explicitly.
            sslSocket = (SSLSocket) socketFactory.createSocket();
        } catch (IOException e) {
            logger.fatal("Could not create measurement ssl socket " + e.getLocalizedMessage(), e);
            return false;
        }

        if (sslSocket == null) {
            logger.fatal("Could not create measurement ssl socket.");
            return false;
        }

        // Set linger time to measurement duration
        try {
            // LINGER - close socket only after data upload is finished
            if (measurementType == MeasurementType.DOWNLOAD) {
                sslSocket.setSoLinger(true, configuration.getDownloadDuration());
            } else if (measurementType == MeasurementType.UPLOAD) {
                sslSocket.setSoLinger(true, configuration.getUploadDuration());
            } else {
                sslSocket.setSoLinger(true, Math.max(configuration.getUploadDuration(), configuration.getDownloadDuration()));
            }

            // Nagle's algorithm is turned off for the TLS measurement socket only; the plain
            // measurement socket keeps the system default.
            sslSocket.setTcpNoDelay(true);

            // Set receive buffer size - this limits the RWIN field in the TCP header
            if (configuration.getFixSocketBufferSize() > 0) {
                sslSocket.setReceiveBufferSize(configuration.getFixSocketBufferSize());
                logger.debug("Set buffer size (RWIN) for stream " + measureThreadId + ": " + sslSocket.getReceiveBufferSize() + "(" + configuration.getFixSocketBufferSize() + ")");
            }

            // Open connection to reference system
            sslSocket.connect(NetworkUtils.getSocketAddress(configuration.getReferenceServer(), configuration.getTestPort(), configuration.isForceIpv4()), 5000);
            // Starting the handshake here makes certificate or protocol errors surface in this
            // method rather than on the first read or write.
            sslSocket.startHandshake();
        } catch (SocketTimeoutException e) {
            // This catch must come before the IOException one because SocketTimeoutException is
            // its subclass; it covers the 5000 ms connect timeout and handshake timeouts.
            logger.fatal("SocketTimeoutException to: " + configuration.getReferenceServer() + ":" + configuration.getTestPort());
            logger.fatal("Timeout: Could not connect to measurement ssl socket " + e.getLocalizedMessage(), e);
            return false;
        } catch (IOException e) {
            logger.fatal("IOException to: " + configuration.getReferenceServer() + ":" + configuration.getTestPort());
            logger.fatal("Could not connect to measurement ssl socket " + e.getLocalizedMessage(), e);
            return false;
        }

        // Get stream
        try {
            // These streams replace any left from the control connection, so the getters now refer
            // to this TLS connection.
            inputStream = new DataInputStream(sslSocket.getInputStream());
            outputStream = new DataOutputStream(sslSocket.getOutputStream());
        } catch (IOException e) {
            logger.warn("Could not open data input/output stream measurement thread " + measureThreadId + " " + e.getLocalizedMessage(), e);
            destroySocket();
            return false;
        }
        return true;
    }

    /******************************************************************************
     *
     * Close all open streams and sockets
     *
     *****************************************************************************/
    public synchronized void destroySocket() {
        // Synchronized on the instance, so concurrent destroySocket calls run one at a time; the
        // create methods are not synchronized.
        if (inputStream != null) {
            try {
                inputStream.close();
                // A field is cleared only after a successful close; if close throws, the reference
                // stays set.
                inputStream = null;
            } catch (IOException e) {
                logger.warn("Could not close socket data input stream " + e.getLocalizedMessage(), e);
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                logger.warn("Could not close socket data output stream " + e.getLocalizedMessage(), e);
            }
        }

        // Both socket kinds are closed, so this also covers a plain control socket left open
        // before a TLS measurement connection.
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                logger.warn("Could not close socket " + e.getLocalizedMessage(), e);
            }
        }

        if (sslSocket != null) {
            try {
                sslSocket.close();
                sslSocket = null;
            } catch (IOException e) {
                logger.warn("Could not close ssl socket " + e.getLocalizedMessage(), e);
            }
        }


    }

    /**
     * Returns null when no socket of the chosen kind is open, for example after destroySocket.
     */
    public Socket getSocket() {
        if (useHttps) {
            return sslSocket;
        } else {
            return socket;
        }
    }

    /**
     * Returns the stream of the most recently created connection, or null after destroySocket has
     * cleared it.
     */
    public DataInputStream getInputStream() {
        return inputStream;
    }

    public DataOutputStream getOutputStream() {
        return outputStream;
    }

    /******************************************************************************
     *
     * Create unsecure control socket and connect it to the given port
     *
     *****************************************************************************/
    private boolean createControlSocket(MeasurementConfiguration configuration, int port) {
        logger.debug("createControlSocket Port: " + port);

        // Stop any old active socket connections
        if (socket != null) {
            // A socket still open from an earlier step is closed before the new one replaces it.
            logger.warn("Control socket was not closed, close socket");
            try {
                socket.close();
            } catch (IOException e) {
                logger.warn("Could not close control socket " + e.getLocalizedMessage(), e);
            }
        }

        // Ceate new socket from factory
        SocketFactory socketFactory = SocketFactory.getDefault();
        try {
            // The no-argument form gives an unconnected socket, connected below with an explicit
            // timeout.
            socket = socketFactory.createSocket();
        } catch (IOException e) {
            logger.fatal("Could not create socket " + e.getLocalizedMessage(), e);
            return false;
        }

        if (socket == null) {
            logger.fatal("Could not create socket.");
            return false;
        }

        // Connect to reference server
        try {
            logger.info("Socket connect to port: " + port);
            // The address comes from NetworkUtils.getSocketAddress with the server name, the port
            // and the force-IPv4 flag, and connecting waits at most 5000 ms.
            socket.connect(NetworkUtils.getSocketAddress(configuration.getReferenceServer(), port, configuration.isForceIpv4()), 5000);
            logger.info("Socket connect end");

        } catch (IOException e) {
            logger.fatal("Could not connect to socket " + e.getLocalizedMessage(), e);
            // A failed connect returns false; the unconnected socket stays in the field until
            // replaced or destroyed.
            return false;
        }
        return true;
    }

    /******************************************************************************
     *
     * Create SSL control socket and connect it to the given port
     *
     *****************************************************************************/
    private boolean createControlSslSocket(MeasurementConfiguration configuration, int port) {
        logger.debug("createControlSslSocket");

        // Stop any old active socket connections
        if (sslSocket != null) {
            logger.warn("Control ssl socket was not closed, close ssl socket");
            try {
                sslSocket.close();
            } catch (IOException e) {
                logger.warn("Could not close control ssl socket " + e.getLocalizedMessage(), e);
            }
        }

        // Ceate new socket from factory
        SSLSocketFactory socketFactory = null;
        try {
            // Built the same way as in createMeasurementSslSocket, with a new context on every
            // call and no client key managers.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            logger.fatal("Could not create ssl socket " + e.getLocalizedMessage(), e);
            return false;
        }

        if (socketFactory == null) {
            logger.fatal("Could not create ssl socket.");
            return false;
        }

        try {
            sslSocket = (SSLSocket) socketFactory.createSocket();
        } catch (IOException e) {
            logger.fatal("Could not create ssl socket " + e.getLocalizedMessage(), e);
            return false;
        }

        if (sslSocket == null) {
            logger.fatal("Could not create ssl socket.");
            return false;
        }

        // Connect to reference server
        try {
            logger.info("Socket connect to port: " + port);
            sslSocket.connect(NetworkUtils.getSocketAddress(configuration.getReferenceServer(), port, configuration.isForceIpv4()), 5000);
            logger.info("Socket connect end");
            // The handshake runs right after connect, so a certificate or protocol error makes
            // this method return false. No linger, buffer or no-delay options are set on control
            // connections.
            sslSocket.startHandshake();
        } catch (IOException e) {
            logger.fatal("Could not connect to ssl socket " + e.getLocalizedMessage(), e);
            return false;
        }
        logger.info("createControlSslSocket Ende");
        return true;
    }

    /******************************************************************************
     *
     * Build download http get request
     *
     *****************************************************************************/
    private static StringBuilder buildDownloadRequest(MeasurementConfiguration configuration) {
        // Unlike the initialize request, this one sends mss and control=1, carries no "Connection:
        // Close" header and puts the port in the Host value, for example "Host: server:8080". The
        // mss is the value stored by parseInitializeResponse, or whatever the remote values held
        // before.
        StringBuilder request = new StringBuilder();
        request.append("GET /")
                .append(configuration.getCgiPath())
                .append(configuration.getDownloadFilename())
                .append("?")
                .append("testuserid")
                .append("=")
                .append(configuration.getUserId())
                .append("&")
                .append("mss")
                .append("=")
                .append(configuration.getRemoteValues().getTcpMss())
                .append("&")
                .append("logtraffic")
                .append("=")
                .append("0.1")
                .append("&")
                .append("seriesid")
                .append("=")
                .append(configuration.getTestSeriesId())
                .append("&")
                .append("testid")
                .append("=")
                .append(configuration.getTestId())
                .append("&")
                .append("control")
                .append("=")
                .append("1")
                .append(" ")
                .append("HTTP/1.1")
                .append("\r\n")
                .append("Host")
                .append(":")
                .append(" ")
                .append(configuration.getReferenceServer())
                .append(":")
                .append(configuration.getTestPort())
                .append("\r\n")
                .append("\r\n");
        // The builder is returned, and callers convert it with toString() before writing.
        return request;
    }

    /******************************************************************************
     *
     * Build upload http get request
     *
     *****************************************************************************/
    private static StringBuilder buildUploadRequest(MeasurementConfiguration configuration) {
        // Identical to buildDownloadRequest except that the path uses getUploadFilename(), so a
        // parameter change must be made in both.
        StringBuilder request = new StringBuilder();
        request.append("GET /")
                .append(configuration.getCgiPath())
                .append(configuration.getUploadFilename())
                .append("?")
                .append("testuserid")
                .append("=")
                .append(configuration.getUserId())
                .append("&")
                .append("mss")
                .append("=")
                .append(configuration.getRemoteValues().getTcpMss())
                .append("&")
                .append("logtraffic")
                .append("=")
                .append("0.1")
                .append("&")
                .append("seriesid")
                .append("=")
                .append(configuration.getTestSeriesId())
                .append("&")
                .append("testid")
                .append("=")
                .append(configuration.getTestId())
                .append("&")
                .append("control")
                .append("=")
                .append("1")
                .append(" ")
                .append("HTTP/1.1")
                .append("\r\n")
                .append("Host")
                .append(":")
                .append(" ")
                .append(configuration.getReferenceServer())
                .append(":")
                .append(configuration.getTestPort())
                .append("\r\n")
                .append("\r\n");

        return request;
    }
}
