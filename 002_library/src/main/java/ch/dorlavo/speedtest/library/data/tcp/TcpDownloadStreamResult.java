package ch.dorlavo.speedtest.library.data.tcp;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.data.ResultType;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This result contains all data of the achived download of one stream.
 */
public class TcpDownloadStreamResult extends Result {
	private long httpGetTime;
	private long expectedTestDuration;
	private long testDuration;
	private long maxPauseTime;
	private long downloadTranseredBytes;
	private int localPort;
	
	private final Date testStartTime;
	
	private long dataRateMax;
	private long dataRateMin;
	private long dataRateAvg;
	private SortedMap<Long, Long> downloadByteToTimeMap;
	private SortedMap<Long, Long> downloadRateToTimeMap;
	
	private boolean valid;
	private boolean limited;
	
	private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(TcpDownloadStreamResult.class.getName());

	/**
	 * Creates an TCP download stream result.
	 * 
	 * @param testStartTime The time, the test was started.
	 * @param httpGetTime The time of the HTTP GET request.
	 * @param expectedTestDuration The expetced test duration.
	 * @param testDuration The real duration of the test.
	 * @param downloadTranseredBytes The bytes downloaded in the measurement.
	 * @param downloadByteToTimeMap The map how many byte was received in the give time interval.
	 * @param localPort The port the measurement socket was bind on.
	 */
	public TcpDownloadStreamResult(Date testStartTime, long httpGetTime, long expectedTestDuration, long testDuration, 
			long downloadTranseredBytes, SortedMap<Long, Long> downloadByteToTimeMap, int localPort) {
		
		this.testStartTime = testStartTime;
		this.httpGetTime = httpGetTime;
		this.expectedTestDuration = expectedTestDuration;
		this.testDuration = testDuration;
		this.downloadTranseredBytes = downloadTranseredBytes;
		this.downloadByteToTimeMap = downloadByteToTimeMap;
		this.localPort = localPort;
		
		// Runs after all fields are set because it reads downloadByteToTimeMap, which must not be
		// null.
		recalculateResult();
	}

	@Override
	public void recalculateResult() {
		// A fresh rate map on each call. Its keys are the byte map's timestamps, minus any 0 key.
		downloadRateToTimeMap = new TreeMap<>();
		dataRateMax = 0L;
		dataRateMin = 0L;
		dataRateAvg = 0L;
		maxPauseTime = 0L;
		valid = false;
		long lastTime = 0L;
		long totalDownloadedBytes = 0L;
		
		for (Map.Entry<Long, Long> entry : downloadByteToTimeMap.entrySet()) {
			// Gaps are measured from lastTime, which starts at 0, so a key of 0 would divide by
			// zero below. Such entries are skipped and their bytes are not counted.
			if (entry.getKey() == 0) {
				// invalid result, time is not set
				logger.debug("Timestamp of Bytes Map is 0, no time measured! Skip to next Entry.");
				continue;
			}
			
			totalDownloadedBytes += entry.getValue();
			
			// calculate data rate per time of now. One byte has eight bits. Time is in ms -> convert to seconds (* 1000)
			double tmpDataRateBits = (entry.getValue() * 1000 << 3) / (entry.getKey() - lastTime);
			
			// This is the rate of the gap ending at this key: (bytes * 1000) << 3 divided by the
			// gap in ms, in integer arithmetic before becoming a double. Example: 5000 bytes 100
			// ms after the previous key give 40000000 / 100 = 400000 bit/s.
			long dataRate = Math.round(tmpDataRateBits);
			
			// save calculated data rate with measurement time
			downloadRateToTimeMap.put(entry.getKey(), dataRate);	

			if (dataRate > dataRateMax)
				dataRateMax = dataRate;
			
			// The first rate in the fresh rate map always becomes the minimum.
			if (dataRate < dataRateMin || downloadRateToTimeMap.size() == 1)
				dataRateMin = dataRate;
			
			// The first gap is measured from 0, so a late first key counts as a pause.
			if ((entry.getKey() - lastTime) > maxPauseTime)
				maxPauseTime = entry.getKey() - lastTime;
			
			// set last key value, needed for next add operation
			lastTime = entry.getKey();
		}
		
		// valid is reset above and only set true here, so with no counted bytes it stays false. The
		// average divides by the last key, which is nonzero once any bytes were counted. Example:
		// 1000000 bytes with last key 2000 ms give 8000000 * 1000 / 2000 = 4000000 bit/s.
		if (totalDownloadedBytes > 0) {
			valid = true;
			dataRateAvg = Math.round((double) ((totalDownloadedBytes << 3) * 1000 / lastTime));
		}
		
		limited = false;
	}
	
	public long getHttpGetTime() {
		return httpGetTime;
	}

	public void setHttpGetTime(long httpGetTime) {
		this.httpGetTime = httpGetTime;
	}

	public long getDownloadTranseredBytes() {
		return downloadTranseredBytes;
	}

	public void setDownloadTranseredBytes(long downloadTranseredBytes) {
		this.downloadTranseredBytes = downloadTranseredBytes;
	}

	public long getExpectedTestDuration() {
		return expectedTestDuration;
	}

	public void setExpectedTestDuration(long expectedTestDuration) {
		this.expectedTestDuration = expectedTestDuration;
	}

	public long getTestDuration() {
		return testDuration;
	}

	public void setTestDuration(long testDuration) {
		this.testDuration = testDuration;
	}

	public long getMaxPauseTime() {
		return maxPauseTime;
	}

	public Date getTestStartTime() {
		return testStartTime;
	}

	public long getDataRateMin() {
		return dataRateMin;
	}

	public long getDataRateMax() {
		return dataRateMax;
	}

	public long getDataRateAvg() {
		return dataRateAvg;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isLimited() {
		return false;
	}

	public SortedMap<Long, Long> getDownloadByteToTimeMap() {
		return downloadByteToTimeMap;
	}

	public void setDownloadByteToTimeMap(SortedMap<Long, Long> downloadByteToTimeMap) {
		this.downloadByteToTimeMap = downloadByteToTimeMap;
	}

	public SortedMap<Long, Long> getDownloadRateToTimeMap() {
		return downloadRateToTimeMap;
	}

	@Override
	public ResultType getResultType() {
		return ResultType.TCP_DOWNLOAD_RESULT;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	@Override
	public String toString() {
		final String bitString = " Bit/s";
		final String ms = " ms/s";
		final String bytes = " Bytes";
		final StringBuilder result = new StringBuilder();
		
		result.append("------------------------------------------------------------\n");
		result.append(TcpDownloadStreamResult.class.getName() + ": " + "\n");
		result.append("Stream Start Time   : " + testStartTime.getTime() + "\n");
		// The end time is start plus the stored duration, not the last key of the byte map.
		result.append("Stream End Time     : " + (testStartTime.getTime() + testDuration) + "\n");
		result.append("Data Rate AVG       : " + dataRateAvg + bitString + "\n");
		result.append("Data Rate MAX       : " + dataRateMax + bitString + " (between two measurement points)\n");
		result.append("Data Rate MIN       : " + dataRateMin + bitString + " (between two measurement points)\n");
		result.append("HTTP Get Time       : " + httpGetTime + ms + "\n");
		result.append("Expected Duration   : " + expectedTestDuration + ms + "\n");
		result.append("Real Duration       : " + testDuration + ms + "\n");
		result.append("MAX Pause Time      : " + maxPauseTime + ms + "\n");
		result.append("Test Download Bytes : " + downloadTranseredBytes + bytes + "\n");
		result.append("Local Port          : " + localPort + " "  + "\n");
		
		result.append("Is Test Valid?      : ");
		if (valid) {
			result.append("valid" + "\n");	
		} else {			
			result.append("invalid" + "\n");
		}
		
		result.append("Is Test Limited?    : ");
		if (limited) {			
			result.append("limited" + "\n");
		} else {			
			result.append("unlimited" + "\n");
		}
		
		result.append("Byte Map            : ");
		for (Map.Entry<Long, Long> entry : downloadByteToTimeMap.entrySet()) {
			result.append("[" + entry.getKey() + "|" + entry.getValue() + "] ");
		}
		result.append("\n");
		
		result.append("Data Rate Map       : ");
		for (Map.Entry<Long, Long> entry : downloadRateToTimeMap.entrySet()) {
			result.append("[" + entry.getKey() + "|" + entry.getValue() + "] ");
		}
		result.append("\n");
		
		result.append("------------------------------------------------------------\n");
		
		return result.toString();
	}
	
}
