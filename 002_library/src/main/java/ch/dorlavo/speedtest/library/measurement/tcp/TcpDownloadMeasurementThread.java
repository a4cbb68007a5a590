package ch.dorlavo.speedtest.library.measurement.tcp;

import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadStreamResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.TcpMeasurementNetworkUtils;
import ch.dorlavo.speedtest.library.utils.MeasurementType;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A single thread for a TCP download stream.
 *
 * The class implements the logic for a TCP download stream.
 * This object adheres to the Runnable interface and can be used to run a TCP
 * download stream in a Thread.
 *
 */
public class TcpDownloadMeasurementThread extends Thread {
	private TcpDownloadStreamResult streamResult;
	private TcpMeasurementNetworkUtils networkUtils;

	private int streamNumber;
	private String request;
	private long duration;
	private long currentDataRate;

	private static final SpeedtestLogger logger = SpeedtestLoggerFactory
			.getLogger(TcpDownloadMeasurementThread.class.getName());

        /**
	 * Creates the thread and initializes it.
	 * 
	 * @param streamNumber
	 *            Number to identify the stream within the test set
	 * @param isHttps
	 *            Set the test to use an HTTPS connection
	 */
	public TcpDownloadMeasurementThread(int streamNumber, boolean isHttps) {
		this.streamNumber = streamNumber;
		this.networkUtils = new TcpMeasurementNetworkUtils(isHttps);
	}

        /**
	 * Sets all value of the thread according to the given measurement
	 * configuration.
	 * 
	 * @param config
	 *            A valid measurement configuration.
	 * @return true if all the necessary value were set correctly, false if there
	 *         is any problem during the preparation phase.
	 */
	public boolean prepareDownloadMeasurementThread(
			MeasurementConfiguration config) {
		logger.debug("prepareDownloadMeasurementThread");

		// Duration is in milliseconds and is compared against currentTimeMillis differences.
		duration = config.getDownloadDuration();

		if (config.getCustomRemoteMeasurementRequest() != null
				&& !config.getCustomRemoteMeasurementRequest().isEmpty()) {
			request = config.getCustomRemoteMeasurementRequest();
			// A custom request is a template. [[SERVER:PORT]] and [[TEST_ID]] are replaced with
			// the same values the default request uses.
			request = request.replace("[[SERVER:PORT]]", 
					config.getReferenceServer() + ":" + config.getTestPort());
			// The per-stream test id is the test id plus 2000000 plus 100000 per stream number.
			// For example, test id 42 on stream 2 gives 2200042.
			request = request.replace("[[TEST_ID]]", 
					String.valueOf(config.getTestId() + 2000000 + 
					(100000 * streamNumber)));
		} else {
			StringBuilder requestBuilder = new StringBuilder();
			requestBuilder.append("GET /");
			requestBuilder.append(config.getCgiPath());
			requestBuilder.append(config.getDownloadFilename());
			requestBuilder.append("?");
			requestBuilder.append("testuserid");
			requestBuilder.append("=");
			requestBuilder.append(config.getUserId());
			requestBuilder.append("&");
			requestBuilder.append("mss");
			requestBuilder.append("=");
			requestBuilder.append(config.getRemoteValues().getTcpMss());
			requestBuilder.append("&");
			requestBuilder.append("logtraffic");
			requestBuilder.append("=");
			// The duration is sent in whole seconds, so 10500 ms becomes 10.
			requestBuilder.append(config.getDownloadDuration() / 1000);
			requestBuilder.append("&");
			requestBuilder.append("duration"); 
			requestBuilder.append("=");
			requestBuilder.append(config.getDownloadDuration() / 1000);
			requestBuilder.append("&");
			requestBuilder.append("seriesid");
			requestBuilder.append("=");
			requestBuilder.append(config.getTestSeriesId());
			requestBuilder.append("&");
			requestBuilder.append("testid");
			requestBuilder.append("=");
			
			requestBuilder.append(config.getTestId() + 2000000 
					+ (100000 * streamNumber));
			
			requestBuilder.append(" ");
			requestBuilder.append("HTTP/1.1");
			requestBuilder.append("\r\n");
			requestBuilder.append("Host");
			requestBuilder.append(":");
			requestBuilder.append(" ");
			requestBuilder.append(config.getReferenceServer());			
			requestBuilder.append(":");
			requestBuilder.append(config.getTestPort());
			requestBuilder.append("\r\n");
			// With Connection: Close the server ends the stream after the transfer, and the
			// resulting -1 read ends the loop below.
			requestBuilder.append("Connection: Close");
			requestBuilder.append("\r\n");
			requestBuilder.append("\r\n");

			request = requestBuilder.toString();
		}
		logger.debug("Download request: " + request);
		// Returning false makes the caller drop this stream.
		if (config.isHttps()) {
			if (!networkUtils.createMeasurementSslSocket(config, streamNumber, MeasurementType.DOWNLOAD)) {
				return false;
			}
		} else {
			if (!networkUtils.createMeasurementSocket(config, streamNumber, MeasurementType.DOWNLOAD)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void run() {
		Date startDate = new Date();
		long downloadedBytes = 0, socketTestDuration = 0, socketDownloadedBytes = 0, lastBitCalculation = 0;
		int bufferFactorCounter = 1;
		SortedMap<Long, Long> logMap = new TreeMap<>();
		byte[] buffer = new byte[2920];

		DataOutputStream out = networkUtils.getOutputStream();
		DataInputStream in = networkUtils.getInputStream();
		long startGet = 0;
		long getTime = 0;
		// stays 0 if the transfer ends with an exception
		long measuredDuration = 0;

		logger.debug("Start Download (Port: "
				+ networkUtils.getSocket().getPort() + ") Thread Number "
				+ streamNumber + " at " + startDate.getTime());

		try {

			startGet = System.currentTimeMillis();

			out.write(request.getBytes());
			out.flush();

			long read = 0;
			// Waits for the first read that does not return 0, and gives up after 5000 ms or on
			// interrupt. Bytes from this first read are not added to downloadedBytes.
			while (true) {
				read = in.read(buffer);

				if (read == 0) {
					Thread.yield();
					
					if ((System.currentTimeMillis() - startGet) > 5000 
							|| isInterrupted()){
	
						logger.warn("TCP Download Thread " + this.streamNumber
								+ " Timeout: Could not get initial response from server.");
						break;
					}
				} else {
					break;
				}
			}

			// getTime spans from sending the request to the first response read.
			getTime = System.currentTimeMillis() - startGet;
			logger.debug("Measured GET Time: " + getTime + " ms");

			long dataRead = 0;

			// Elapsed time counts from the thread start, not from the first response byte. The
			// wait for the response therefore uses up test duration.
			long beginDate = startDate.getTime();
			long lastDate = beginDate;
			long startProcessPackageDate = beginDate;

			if (read != 0) {
				while (
						lastDate - beginDate < duration
						&&
						!isInterrupted()) {
					
					lastDate = System.currentTimeMillis();

					if (in != null) {
						// dataRead accumulates across reads. Data arriving within 10 ms of the
						// last processing is summed and logged as one entry.
						long readNow = in.read(buffer);
						if (readNow != -1 && (dataRead += readNow) > 0) {

							// data is only processed when at least 10 ms passed since the last processing
							if (lastDate > (startProcessPackageDate + 10)) {
								downloadedBytes += dataRead;

								logMap.put(lastDate - beginDate, dataRead);

								// Calculate buffer size
								socketDownloadedBytes += dataRead;
								startProcessPackageDate = lastDate;

								// set buffer size to drop initial difference
								if (bufferFactorCounter == 1
										&& lastDate - lastBitCalculation > 100
										&& socketDownloadedBytes > 280000) {
									bufferFactorCounter = 10;
									socketDownloadedBytes = 0;

									buffer = new byte[2920 * 10];

									logger.debug("Set bufferFactor to "
											+ 10);

								}

								// Log current dataRate
								socketTestDuration += dataRead;

								// The rate is bits per second: bytes times 1000, shifted left by 3
								// (times 8), divided by elapsed ms. For example, 125000 bytes over
								// 1000 ms gives 1000000.
								if ((lastDate - lastBitCalculation) > 500) {
									long currentRate = ((1000L
											* socketTestDuration << 3) / (lastDate - lastBitCalculation));
									setCurrentDataRate(currentRate);
									socketTestDuration = 0;
									lastBitCalculation = lastDate;
								}
								// Reset and loop as long as we have data to
								// read
								dataRead = 0;
								startProcessPackageDate = lastDate;
								lastDate = System.currentTimeMillis();
							}
							continue;
						}

						if (readNow == 0) {
							// We got no Data, but socketChannel is still there
							Thread.yield();
						} else if (readNow == -1) {
							// we got data -1 -> end of stream
							if (dataRead > 0) {
								downloadedBytes += dataRead;
								logMap.put(lastDate - beginDate, dataRead);
							}
							logger.debug("Transfer of Stream " + streamNumber
									+ " is over, we only measured " + (lastDate - beginDate)
									+ "ms of test duration " + duration + "ms ");
							lastDate = System.currentTimeMillis();
							break;
						}
					} else {
						networkUtils.destroySocket();
						throw new PerformanceException(new NullPointerException("Input Stream is null"));
					}
				}
			}

			// measuredDuration stays 0 when an exception skips this line.
			measuredDuration = lastDate - beginDate;

		} catch (IOException e) {
			logger.warn("Could not communicate with socket stream "
					+ e.getLocalizedMessage(), e);

		} catch (PerformanceException e) {
			logger.warn("Input/Output Stream died during test "
					+ e.getLocalizedMessage(), e);
		} finally {
			// The result is built in finally, so every run leaves a stream result, even after an
			// exception. The local port is 0 when there is no socket.
			streamResult = new TcpDownloadStreamResult(startDate, getTime,
					duration, measuredDuration, downloadedBytes, logMap,
					networkUtils.getSocket() != null ? networkUtils.getSocket()
							.getLocalPort() : 0);
			networkUtils.destroySocket();
			logger.debug("Finished Download Thread Number " + streamNumber);
		}
	}

	public TcpDownloadStreamResult getStreamResult() {
		return this.streamResult;
	}

	/**
	 * Returns the current data rate and resets it to zero.
	 * @return The current data rate in bps
	 */
	public synchronized long getCurrentDataRate() {
		long currentDataRate = this.currentDataRate;
		this.currentDataRate = 0;
		return currentDataRate;
	}

	private synchronized void  setCurrentDataRate(long currentDataRate) {
		this.currentDataRate = currentDataRate;
	}

}
