/*
 * Runs one TCP upload stream of a speed test. prepareUploadMeasurementThread builds the HTTP
 * request, either from a custom template with its placeholders filled in or as a built-in POST
 * with query parameters, and opens a plain or TLS socket through TcpMeasurementNetworkUtils. run
 * then sends the request and writes random-data slices until the upload duration has passed, the
 * thread is interrupted, or a write fails. Progress is kept in a time-to-bytes map and in a
 * rolling data rate that another thread reads and clears through the synchronized
 * getCurrentDataRate. The finally block of run builds the TcpUploadStreamResult and destroys the
 * socket, so prepare must come before start, and getStreamResult returns null until run has
 * finished.
 */
package ch.dorlavo.speedtest.library.measurement.tcp;

import ch.dorlavo.speedtest.library.data.tcp.TcpUploadStreamResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.RandomData;
import ch.dorlavo.speedtest.library.measurement.utils.TcpMeasurementNetworkUtils;
import ch.dorlavo.speedtest.library.utils.MeasurementType;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class TcpUploadMeasurementThread extends Thread
{
    /**
     * Assigned only in the finally block of run, so it stays null until the thread has finished.
     */
    private TcpUploadStreamResult streamResult;

    private final TcpMeasurementNetworkUtils networkUtils;

    private String request;

    private byte[] randomData;

    /**
     * Milliseconds: run adds it to the start time to get the end time, and the built-in request
     * divides it by 1000 to get seconds.
     */
    private long uploadDuration;

    /**
     * Bits per second. It is guarded by the instance lock through setDataRate and
     * getCurrentDataRate, and it is reset to 0 each time it is read.
     */
    private long dataRate;

    private final int streamNumber;

    /**
     * When true, run stops as soon as more than 400000 bytes have been counted, even before the
     * upload duration is up.
     */
    private Boolean satConnection;

    private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(TcpUploadMeasurementThread.class
        .getName());

    public TcpUploadMeasurementThread(final int streamNumber, final boolean isHttps)
    {
        this.streamNumber = streamNumber;
        this.networkUtils = new TcpMeasurementNetworkUtils(isHttps);
    }

    public boolean prepareUploadMeasurementThread(final MeasurementConfiguration measurementConfiguration)
    {
        uploadDuration = measurementConfiguration.getUploadDuration();
        satConnection = measurementConfiguration.isSatConnection();

        if (null != measurementConfiguration.getCustomRemoteMeasurementRequest()
            && !measurementConfiguration.getCustomRemoteMeasurementRequest().isEmpty())
        {
            request = measurementConfiguration.getCustomRemoteMeasurementRequest();
            request = request.replace("[[SERVER:PORT]]", measurementConfiguration.getReferenceServer() + ":"
                + measurementConfiguration.getTestPort());
            // Gives each stream its own id offset. For example, testId 42 on stream 2 gives 42 +
            // 3000000 + 200000 = 3200042.
            request = request.replace("[[TEST_ID]]", String.valueOf(measurementConfiguration.getTestId() + 3000000
                + 100000 * streamNumber));
            // for upload the correct Content-Length is our TCP_MSS
            request = request.replace("[[CONTENT_LENGTH]]", String.valueOf(measurementConfiguration.getRemoteValues()
                .getTcpMss()));
        }
        else
        {
            // Construct Upload Request String
            final StringBuilder uploadRequest = new StringBuilder();

            // Both logtraffic and duration carry the duration in seconds, so 10000 ms becomes 10.
            // The declared Content-Length is a fixed 1048576000 bytes (1000 MiB), however many
            // bytes are actually sent.
            uploadRequest.append("POST /")
                .append(measurementConfiguration.getCgiPath()).append(measurementConfiguration.getUploadFilename())
                .append("?").append("testuserid").append("=")
                .append(measurementConfiguration.getUserId()).append("&")
                .append("logtraffic").append("=")
                .append(measurementConfiguration.getUploadDuration() / 1000).append("&")
                .append("duration").append("=")
                .append(measurementConfiguration.getUploadDuration() / 1000).append("&")
                .append("seriesid").append("=")
                .append(measurementConfiguration.getTestSeriesId()).append("&")
                .append("testid").append("=")
                .append(measurementConfiguration.getTestId() + 3000000 + 100000 * streamNumber)
                .append(" ").append("HTTP/1.1")
                .append("\r\n")
                .append("Host").append(":").append(" ")
                .append(measurementConfiguration.getReferenceServer()).append(":")
                .append(measurementConfiguration.getTestPort()).append("\r\n")
                .append("Content-Type").append(":")
                .append("multipart/form-data; boundary=willnotoccur").append("\r\n")
                .append("Content-Length").append(":")
                .append(1048576000).append("\r\n").append("\r\n");

            request = uploadRequest.toString();
        }

        // run cuts 8000-byte slices from this pool, and 32000-byte slices once the buffer factor
        // grows. The pool must be longer than the slice size, because length minus slice size is
        // passed to Random.nextInt, which needs a positive bound.
        randomData = RandomData.getRandomDataBytes();

        boolean ret = false;

        // The socket type follows the configuration's isHttps flag. The create call's success flag
        // is what this method returns.
        if (measurementConfiguration.isHttps())
        {
            ret = networkUtils.createMeasurementSslSocket(measurementConfiguration, streamNumber,
                MeasurementType.UPLOAD);
        }
        else
        {
            ret = networkUtils
                .createMeasurementSocket(measurementConfiguration, streamNumber, MeasurementType.UPLOAD);
        }

        if (!ret)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void run()
    {
        long currentTime;

        long startTime;

        long endTime;

        long startupTime = 0;

        long timeUntilEnd = 0;

        long uploadedBytes = 0;

        long bytesSinceLastDataRateInterval = 0;

        long bytesSinceBufferFactorIntervall = 0;

        int byteCount = 0;

        final Random random = new Random();

        int bufferFactor = 1;

        Date testDate = new Date();

        long lastDatarateTime = 0;

        // A start offset below length - 8000 keeps start + 8000 within the array, so copyOfRange
        // never pads the slice with zeros.
        int maxOffset = randomData.length - 8000;

        // Keys are milliseconds since startTime, and values are the bytes counted in the interval
        // that ended then. The TreeMap keeps them in ascending time order, and a repeated key
        // overwrites the earlier value.
        final SortedMap<Long, Long> byteToTimeMap = new TreeMap<Long, Long>();

        final DataOutputStream outputStream = networkUtils.getOutputStream();
        logger.debug("Start Upload Thread Number " + streamNumber + " at " + testDate.getTime());

        try
        {

            // send HTTP request
            startTime = testDate.getTime();
            try
            {
                outputStream.write(request.getBytes());
                outputStream.flush();
            }
            catch (final Exception e)
            {
                networkUtils.destroySocket();
                throw new PerformanceException(e);
            }

            // The request bytes are counted into the first sample together with the data bytes.
            byteCount = request.getBytes().length;

            currentTime = System.currentTimeMillis();
            // startupTime is the time from creating testDate until the request had been written
            // and flushed.
            startupTime = currentTime - startTime;
            endTime = startTime + uploadDuration;

            long lastRun = currentTime;

            while (currentTime < endTime && !isInterrupted())
            {
                // upload Random data
                currentTime = System.currentTimeMillis();

                try
                {
                    // Each write starts at a random offset, so successive writes send different
                    // slices of the pool.
                    final int startOffset = random.nextInt(maxOffset);
                    outputStream.write(Arrays.copyOfRange(randomData, startOffset, startOffset + bufferFactor * 8000));
                }
                catch (final Exception e)
                {
                    timeUntilEnd = currentTime - startTime;
                    networkUtils.destroySocket();
                    // connection closed
                    // remote host died
                    throw new PerformanceException(e);
                }

                // The full buffer size is counted, because write returned without an exception.
                byteCount += bufferFactor * 8000;

                // A sample is booked at most about once every 10 ms. Between samples, the bytes
                // build up in byteCount.
                if (currentTime > lastRun + 10)
                {
                    if (byteCount > 0)
                    {
                        uploadedBytes += byteCount;
                        byteToTimeMap.put(currentTime - startTime, Long.valueOf(byteCount));

                        // Bytes still in byteCount are added to uploadedBytes before this check,
                        // so the 400000-byte limit is tested against the booked total.
                        if (satConnection && uploadedBytes > 400000)
                        {
                            currentTime = System.currentTimeMillis();
                            logger.debug("SAT Connection 400kB sent. Transfer of Stream " + streamNumber
                                + " is over, we only measured " + (currentTime - startTime) + "of test duration "
                                + uploadDuration);
                            break;
                        }
                        // update the current data rate
                        bytesSinceLastDataRateInterval += byteCount;

                        if (currentTime - lastDatarateTime > 500l)
                        {
                            // bytes * 1000 << 3 equals bytes * 8000, which turns bytes per
                            // millisecond into bits per second. For example, 625000 bytes over 500
                            // ms gives 625000 * 8000 / 500 = 10000000 bits/s.
                            long dataRate = (bytesSinceLastDataRateInterval * 1000 << 3) / (currentTime - lastDatarateTime);
                            setDataRate(dataRate);
                            bytesSinceLastDataRateInterval = 0;
                            lastDatarateTime = currentTime;
                        }

                        bytesSinceBufferFactorIntervall += byteCount;

                        // This switch happens only once, from 1 to 4, which takes writes from 8000
                        // to 32000 bytes. It needs more than 700000 bytes since the counter was
                        // last reset and more than 100 ms since the last rate update, and it never
                        // switches back.
                        if (bufferFactor == 1 && currentTime - lastDatarateTime > 100l
                            && bytesSinceBufferFactorIntervall > 700000)
                        {
                            bufferFactor = 4;
                            bytesSinceBufferFactorIntervall = 0;
                            // Shrinks the offset range so that the larger 32000-byte slices stay
                            // inside randomData.
                            maxOffset = randomData.length - 32000;
                            logger.debug("Set bufferFactor to " + bufferFactor);
                        }

                        lastRun = currentTime;
                        currentTime = System.currentTimeMillis();
                        // Resets the counter after booking, so each map entry holds only the bytes
                        // written since the previous sample.
                        byteCount = 0;
                    }
                    // No bytes to transfer
                    else if (byteCount == -1)
                    {
                        logger.debug("Transfer of Stream " + streamNumber + " is over, we only measured "
                            + (currentTime - startTime) + "of test duration " + uploadDuration);
                        currentTime = System.currentTimeMillis();
                        break;
                    }
                }
            }

            // Milliseconds from startTime to the last timestamp read in the loop.
            timeUntilEnd = currentTime - startTime;

        }
        catch (final PerformanceException e)
        {
            logger.warn("Input/Output Stream died during test " + e.getLocalizedMessage(), e);
        }
        finally
        {
            logger.debug("Finished Upload Thread Number " + streamNumber);

            // The socket's local port is recorded when a socket exists, and 0 otherwise.
            streamResult = new TcpUploadStreamResult(testDate, startupTime, uploadDuration, timeUntilEnd,
                uploadedBytes, byteToTimeMap, networkUtils.getSocket() != null ? networkUtils.getSocket()
                    .getLocalPort() : 0);

            networkUtils.destroySocket();
        }

    }

    public TcpUploadStreamResult getStreamResult()
    {
        return streamResult;
    }

    /**
     * Returns the rate set since the previous call and then clears it. A caller that polls more
     * often than run updates the rate (every 500 ms or more) reads 0 in between.
     */
    public synchronized long getCurrentDataRate()
    {
        long dataRateCopy = dataRate;

        dataRate = 0;

        return dataRateCopy;
    }

    private synchronized void setDataRate(long dataRate)
    {
        this.dataRate = dataRate;
    }
}
