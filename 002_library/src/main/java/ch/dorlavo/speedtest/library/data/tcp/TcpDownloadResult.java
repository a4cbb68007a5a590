package ch.dorlavo.speedtest.library.data.tcp;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.data.ResultType;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Representation of all achieved data of an download measurement. 
 * It contains every downloaded byte per defined time intervall and most of needed configuration data. Thereby you 
 * can easy create charts and other post processing calculations. Also the data rate is already caclulated.
 * 
 * This result does contain all results of the single streams.
 */
public class TcpDownloadResult extends Result {

	private long initWaitTime;
	private long allTransferedBytes;
	private long downloadTranseredBytes;
	private long expectedTestDuration;
	private long testDuration;
	private long maxPauseTime;
	private List<Integer> localPortList;
	
	private final Date testStartTime;
	
	private long dataRateMin;
	private long dataRateMax;
	private long dataRateAvg;
	
	private SortedMap<Long, Long> downloadByteToTimeMap;
	private SortedMap<Long, Long> downloadRateToTimeMap;
	
	private List<TcpDownloadStreamResult> streamResults;
	
	private boolean valid;
	private boolean limited;
	
	private final MeasurementConfiguration config;

	/**
	 * Creates an download result, containing all results of every download stream.
	 * 
	 * @param testStartTime The time when the test was started.
	 * @param initWaitTime The initial wait time of the test.
	 * @param streamResults A list of all stream results.
	 * @param config The configuration of the measurment.
	 */
	public TcpDownloadResult(Date testStartTime, long initWaitTime, List<TcpDownloadStreamResult> streamResults, MeasurementConfiguration config) {
		// Must exist before recalculateResult() below, which appends one local port per stream.
		this.localPortList = new ArrayList<>();
		
		this.testStartTime = testStartTime;
		this.initWaitTime = initWaitTime;
		
		this.streamResults = streamResults;
		this.config = config;
		
		// Runs last because it reads streamResults, testStartTime and config. streamResults must
		// hold at least one stream, since the first entry sizes the per-millisecond buffer.
		recalculateResult();
	}

	@Override
	public void recalculateResult() {
		this.dataRateAvg = 0L;
		this.dataRateMax = 0L;
		this.dataRateMin = 0L;
		
		this.expectedTestDuration = 0L;
		this.testDuration = 0L;
		this.maxPauseTime = 0L;
		
		this.allTransferedBytes = 0L;
		this.downloadTranseredBytes = 0L;
		
		this.localPortList = new ArrayList<>();
		tmpArrayMap.setLength(0);
		
		this.valid = true;
		this.limited = false;
		
		// calc combined download rate
		long downloadData[] = new long[(int) streamResults.get(0).getTestDuration() + 20000];
		// downloadData has one slot per millisecond from testStartTime. It is sized from the first
		// stream's duration plus 20000 ms of headroom, and samples falling past the end are
		// dropped by the bounds checks below.
		Arrays.fill(downloadData, 0L);
		
		long maxEndTime = 0L;
		
		// Merges every stream into one timeline. Rates of streams that overlap in time add up in
		// the same millisecond slot.
		for (TcpDownloadStreamResult streamResult : streamResults) {
			// Set test duration to time of stream which takes longest.
			maxEndTime = Math.max(maxEndTime, streamResult.getTestStartTime().getTime() + streamResult.getTestDuration());
			
			localPortList.add(streamResult.getLocalPort());
			downloadTranseredBytes += streamResult.getDownloadTranseredBytes();
			
			// set max pause time
			maxPauseTime = Math.max(maxPauseTime, streamResult.getMaxPauseTime());
			
			
			// add downloaded bytes to volume of total stream
			// calc avg data rate for every interval between two time points where bytes where received, add this to the complete test download data rate
			long lastTime = 0L;
			// calculate time offset relative to complete stream start time
			long timeOffset = streamResult.getTestStartTime().getTime() - testStartTime.getTime();
			
			// calc complete download data rate
			for (Map.Entry<Long, Long> entry : streamResult.getDownloadByteToTimeMap().entrySet()) {
				// calculate avg data rate of interval between two time points where bytes where received for every ms
				long tmpDataRate = entry.getValue() / (entry.getKey() - lastTime);
				
				// Spreads this entry's bytes evenly over the milliseconds since the previous key.
				// The timeOffset shift places streams that started later at later slots. Example:
				// key 100 with 5000 bytes after key 0 adds 50 bytes to each of 100 slots. The
				// division is integer, so any remainder is truncated.
				for (long i = lastTime; i < entry.getKey(); i++) {
					// check if no index out of range exception will occur, too
					if (i + timeOffset < downloadData.length) {
						// add the data rate of this ms to the data rate of given instant.
						downloadData[(int) (i + timeOffset)] += tmpDataRate;
					}
				}
				
				lastTime = entry.getKey();
			}
		}
		
		// complete test duration to set test duration as time between first stream start and last stream end
		testDuration = maxEndTime - testStartTime.getTime();
		
		// convert array to map for inspection
		for (int i = 0; i < downloadData.length; i++) {
			// Debug text of every slot, printed by toString. Its length grows with the buffer
			// size.
			tmpArrayMap.append("[" + i + "|" + downloadData[i] + "] ");
		}
		
		// now convert array with different values per ms to ByteToTimeMap aggregated by importInterval
		downloadByteToTimeMap = new TreeMap<>();
		
		long downloadedBytes = 0L;
		// Buckets end at each multiple of the import interval up to testDuration, and each covers
		// [i - interval, i). Example: interval 100 and duration 950 give keys 100 to 900, and the
		// last 50 ms form no bucket. The interval must be positive or this loop never ends.
		for (long i = config.getImportInterval(); i <= testDuration; i += config.getImportInterval()) {

			for (long j = i - config.getImportInterval(); j < i; j++) {
				// check if no index out of range exception will occur
				if (j < downloadData.length) {
					downloadedBytes += downloadData[(int) j];
				}
			}
			
			// add bytes in timeIntervall to ByteToTimeMap
			downloadByteToTimeMap.put(i, downloadedBytes);
			
			// reset downloaded bytes
			downloadedBytes = 0L;
		}
		
		// Sliding one-second window for min and max. testTime counts the milliseconds in the
		// window and downloadedBytes counts its bytes.
		downloadedBytes = 0L;
		long testTime = 0L;
		long lastKey = 0L;
		long j = 1L;
		long increment = config.getImportInterval();
		// calculate data rate of every time point (in bits per second). The data rate is calculated for the interval between two measurement points.
		downloadRateToTimeMap = new TreeMap<>();
		for (Map.Entry<Long, Long> entry : downloadByteToTimeMap.entrySet()) {
			// calculate data rate per time of now. One byte has eight bits. Time is in ms -> convert to seconds (* 1000)
			double tmpDataRateBits = (entry.getValue() * 1000 << 3) / (double) (entry.getKey() - lastKey);
			
			// The bytes are scaled to bits per second before dividing, so no precision is lost.
			// Example: 5000 bytes in 100 ms give 5000 * 1000 * 8 / 100 = 400000 bit/s.
			downloadRateToTimeMap.put(entry.getKey(), Math.round(tmpDataRateBits));	
			// set last key value, needed for next add operation
			lastKey = entry.getKey();
			
			testTime += increment;
			
			downloadedBytes += entry.getValue();
			
			// Once the window covers at least 1000 ms, its rate is bytes / ms * 1000 * 8. Example:
			// 250000 bytes in 1000 ms give 2000000 bit/s. Tests shorter than one second never get
			// here, leaving min and max at 0. The first window always sets the min.
			if (testTime >= 1000) {
				// calc data rate of last second
				tmpDataRateBits = (downloadedBytes * 1000 << 3) / (double) testTime;
				
				// set max data rate of test if higher than already saved max
				if (tmpDataRateBits > this.dataRateMax) 
					this.dataRateMax = (long) tmpDataRateBits;
				
				// set min data rate of test if lower than already saved min
				if (tmpDataRateBits < this.dataRateMin || j == 1L) 
					this.dataRateMin = (long) tmpDataRateBits;
				
				// keep test time over one second to calculate data rate in next interval
				testTime -= increment;
				
				// Drops the oldest bucket from the window. Bucket keys start at increment and step
				// by it, so the j-th oldest key is increment * j and is always present.
				downloadedBytes -= downloadByteToTimeMap.get(increment * j);
				j++;
			}
		}
		
		// avoid division by 0
		if (testDuration != 0L) {
			// calculate data rate of whole test
			dataRateAvg = (downloadTranseredBytes * 1000 << 3) / testDuration;
		}
		
		if (valid) {
			// The expected duration is taken from the first stream only.
			expectedTestDuration = streamResults.get(0).getExpectedTestDuration();
			allTransferedBytes = downloadTranseredBytes;
			limited = false;
		}
	}
	
	public long getInitWaitTime() {
		return initWaitTime;
	}

	public void setInitWaitTime(long initWaitTime) {
		this.initWaitTime = initWaitTime;
	}

	public long getAllTransferedBytes() {
		return allTransferedBytes;
	}

	public void setAllTransferedBytes(long allTransferedBytes) {
		this.allTransferedBytes = allTransferedBytes;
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

	public void setMaxPauseTime(long maxPauseTime) {
		this.maxPauseTime = maxPauseTime;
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

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isLimited() {
		return false;
	}
	
	public SortedMap<Long, Long> getDownloadRateToTimeMap() {
		return downloadRateToTimeMap;
	}

	public List<TcpDownloadStreamResult> getStreamResults() {
		return streamResults;
	}

	public void setStreamResults(List<TcpDownloadStreamResult> streamResults) {
		this.streamResults = streamResults;
	}

	/**
	 * Divides the summed HTTP GET times by the configured stream count, not the list size, and
	 * truncates. The configured count must be nonzero. Example: 30, 40 and 50 ms over 3 streams
	 * give 40.
	 */
	public long getHttpGetTime() {
		long httpTime = 0L;
		for (TcpDownloadStreamResult streamResult : streamResults) {
			// summarize measured http time of every stream
			httpTime += streamResult.getHttpGetTime();
		}
		
		// return average time over all streams
		return httpTime / config.getNumberOfParallelDownloadStreams();
	}

	@Override
	public ResultType getResultType() {
		return ResultType.TCP_DOWNLOAD_RESULT;
	}

	public SortedMap<Long, Long> getDownloadByteToTimeMap() {
		return downloadByteToTimeMap;
	}

	public MeasurementConfiguration getConfig() {
		return config;
	}

	public List<Integer> getLocalPortList() {
		return localPortList;
	}

	public void setLocalPortList(List<Integer> localPortList) {
		this.localPortList = localPortList;
	}

	@Override
	public String toString() {
		final String bitString = " Bit/s";
		final String ms = " ms/s";
		final String bytes = " Bytes";
		final StringBuilder result = new StringBuilder();
		
		result.append("--------------------------------------------------------------------------------\n");
		result.append(TcpDownloadResult.class.getName() + ": " + "\n");
		result.append("Measurement Time    : " + testStartTime.toString() + "\n");
		// The same instant again, as epoch milliseconds.
		result.append("Measurement Time    : " + testStartTime.getTime() + "\n");
		result.append("Data Rate AVG       : " + dataRateAvg + bitString + "\n");
		result.append("Data Rate MAX       : " + dataRateMax + bitString + "\n");
		result.append("Data Rate MIN       : " + dataRateMin + bitString + "\n");
		result.append("Init Wait Time      : " + initWaitTime + ms + "\n");
		result.append("Expected Duration   : " + expectedTestDuration + ms + "\n");
		result.append("Real Duration       : " + testDuration + ms + "\n");
		result.append("MAX Pause Time      : " + maxPauseTime + ms + "\n");
		result.append("All transfered Bytes: " + allTransferedBytes + bytes  + "\n");
		result.append("Test Download Bytes : " + downloadTranseredBytes + bytes + " "  + "\n");
		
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
		
		result.append("Tmp Array Map       : ");
		result.append(tmpArrayMap.toString());
		result.append("\n");
		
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
		
		result.append("Stream Results of complete Download Result\n");
		for (TcpDownloadStreamResult streamResult : streamResults) {
			result.append(streamResult.toString());
		}
		
		result.append("--------------------------------------------------------------------------------\n");
		
		return result.toString();
	}
	
	/**
	 * Field initializers run before the constructor body, so this builder exists when the
	 * constructor calls recalculateResult().
	 */
	private StringBuilder tmpArrayMap = new StringBuilder();
	
}
