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
 * Combines several upload streams on one millisecond timeline that starts at testStartTime. From
 * it, it derives bytes per interval, the rate per interval, 1-second peak min and max, and the
 * overall average.
 */
public class TcpUploadResult extends Result {

	private long dataRateMin;
	private long dataRateMax;
	private long dataRateAvg;
	private long dataRateMinServer;
	private long dataRateMaxServer;
	private long dataRateAvgServer;
	private final long initWaitTime;
	private long expectedTestDuration;
	private long testDuration;
	private long maxPauseTime;
	private long maxPauseTimeServer;
	private long allTransferedBytes;
	private long allTransferedBytesServer;
	private long uploadTranseredBytes;
	private List<Integer> localPortList;
	private boolean availableServerResults;
	private boolean valid;
	private boolean limited;
	private final Date testStartTime;
	private final MeasurementConfiguration config;
	private SortedMap<Long, Long> uploadByteToTimeMap;
	private SortedMap<Long, Long> uploadRateToTimeMap;
	private List<TcpUploadStreamResult> streamResults;

	private StringBuilder tmpArrayMap = new StringBuilder();

	public TcpUploadResult(Date testTime, long initWaitTime, List<TcpUploadStreamResult> streamResults,
                           MeasurementConfiguration config) {
		this.localPortList = new ArrayList<Integer>();
		this.testStartTime = testTime;
		this.initWaitTime = initWaitTime;
		this.streamResults = streamResults;
		this.config = config;
		// The server-side fields change only through their setters; recalculateResult never
		// touches them.
		this.dataRateAvgServer = 0;
		this.dataRateMaxServer = 0;
		this.dataRateMinServer = 0;
		this.allTransferedBytesServer = 0;
		this.maxPauseTimeServer = 0;

		// update all parameters
		recalculateResult();
	}

	@Override
	public void recalculateResult() {
		this.dataRateAvg = 0;
		this.dataRateMax = 0;
		this.dataRateMin = 0;
		this.expectedTestDuration = 0;
		this.testDuration = 0;
		this.maxPauseTime = 0;
		this.allTransferedBytes = 0;
		this.uploadTranseredBytes = 0;
		// valid is always true after recalculation; only setValid can clear it.
		this.valid = true;
		this.limited = false;
		this.localPortList = new ArrayList<Integer>();
		// array of tuples ( timestamp | bytes per ms) | timestamp = index
		long[] tmpArray = new long[(int) streamResults.get(0).getTestDuration() + 20000];
		Arrays.fill(tmpArray, 0);

		long tmpEndTime = 0;

		for (TcpUploadStreamResult result : streamResults) {

			// find latest stream end time | needed for test duration
			tmpEndTime = Math.max(tmpEndTime, result.getTestStartTime().getTime() + result.getTestDuration());

			// get all local port for log entry
			localPortList.add(result.getLocalPort());

			uploadTranseredBytes += result.getUploadTranseredBytes();
			maxPauseTime = Math.max(maxPauseTime, result.getMaxPauseTime());

			// last timestamp of last element
			// needed to know if there are periods where nothing happens and you need to currentValue / timestamp minus last
			long previousTimestamp = 0;

			// calculate timestamp offset if stream starts later than the complete test
			long timeStampOffset = result.getTestStartTime().getTime() - testStartTime.getTime();

			// loop over all elements of one stream result
			// currentValue(phase bytes) / timestamp gives us the average data rate for this phase
			for (Map.Entry<Long, Long> currentValue : result.getUploadByteToTimeMap().entrySet()) {
				// dataRate in average for this phase in bytes per ms
				long dataRate = currentValue.getValue() / (currentValue.getKey() - previousTimestamp);

				// calculate average value for every ms
				for (long currentTimestamp = previousTimestamp; currentTimestamp < currentValue.getKey(); currentTimestamp++) {
					// Each phase is spread evenly over its milliseconds. With a previous key of
					// 100 and an entry (200, 5000), 50 bytes/ms go to slots 100..199 plus the
					// offset. Slots past the array end are dropped.
					if (currentTimestamp + timeStampOffset >= tmpArray.length) {
						break;
					}
					// Slots are shared, so each one holds the summed bytes per ms of all streams
					// at that instant.
					tmpArray[(int) (currentTimestamp + timeStampOffset)] += dataRate;
				}
				// save last timestamp  for average calculation
				previousTimestamp = currentValue.getKey();
			}
		}

		// The test spans from the overall start to the latest stream end, and this decides how
		// many intervals the byte map gets.
		this.testDuration = tmpEndTime - testStartTime.getTime();

		// log stuff
		tmpArrayMap.setLength(0);
		for (int i = 0; i < tmpArray.length; i++) {
			tmpArrayMap.append("[").append(i).append("|").append(tmpArray[i]).append("] ");
		}

		// Keys are interval end times: multiples of importInterval up to testDuration. Each value
		// is the bytes in the interval before it. With importInterval 100 and testDuration 350,
		// the keys are 100, 200 and 300; the last 50 ms are left out. importInterval must be
		// positive or the loop never advances.
		this.uploadByteToTimeMap = new TreeMap<Long, Long>();

		// loop over tmpArray which holds the bytes per millisecond
		// depending on importInterval we need bytes for this period
		for (long currentTimestamp = config.getImportInterval(); currentTimestamp <= testDuration; currentTimestamp += config
				.getImportInterval()) {
			long tmpSum = 0;

			// loop over array (currentTimestamp-importIntervall|currentTimestamp) | sum up
			for (long i = currentTimestamp - config.getImportInterval(); i < currentTimestamp && i < tmpArray.length; i++) {
				// The length check keeps the index in range when testDuration reaches past the
				// array.
				tmpSum += tmpArray[(int) i];
			}

			// put data in map this will be a list of tuple ( bytes per timestamp | timestamp)
			uploadByteToTimeMap.put(currentTimestamp, tmpSum);
		}

		// needed to know if there are periods where nothing happens and you need to currentValue / timestamp minus last
		// last timestamp of last element
		long previousTimestamp = 0;

		// start with zero values for calculation
		long currentPeriodDuration = 0;
		long currentPeriodBytes = 0;

		// Counts which interval leaves the window next; key importInterval * 1 is the first
		// interval.
		long nextPeakWindow = 1;
		boolean minSet = false;

		long importInterval = config.getImportInterval();
		this.uploadRateToTimeMap = new TreeMap<Long, Long>();

		// loop over all elements of one stream result
		// currentValue(phase bytes) / timestamp gives us the average data rate for this phase
		for (Map.Entry<Long, Long> currentValue : uploadByteToTimeMap.entrySet()) {

			// <--------------- General Test Statistic Analyses --------------->
			// dataRate is the rounded average for this phase in bit per second
			double dataRate = (currentValue.getValue() * 1000 << 3) / (double) (currentValue.getKey() - previousTimestamp);
			// The bytes are scaled to bits per second before dividing, so no precision is lost.
			// 12500 bytes over 100 ms gives 12500 * 1000 * 8 / 100 = 1,000,000 bit/s.
			long roundedDataRate = Math.round(dataRate);

			this.uploadRateToTimeMap.put(currentValue.getKey(), roundedDataRate);

			// save last timestamp  for average calculation
			previousTimestamp = currentValue.getKey();

			// <--------------- Peak General Test Statistic Analyses --------------->
			// DataRate for a sliding window of 1 second

			// add current values, the oldest interval is removed once the window reaches 1000 ms
			currentPeriodDuration += importInterval;
			// The window grows to the smallest multiple of importInterval that reaches 1000 ms.
			// With importInterval 300 it covers 1200 ms, then drops the oldest interval and adds
			// one on each step.
			currentPeriodBytes += currentValue.getValue();

			// calculate peak rate once the window covers 1 second
			if (currentPeriodDuration >= 1000) {
				// dataRate is the rounded average for this phase in bit per second
				long dataRatePeak = (currentPeriodBytes * 1000 << 3) / currentPeriodDuration;

				// Min and max come only from full windows; if the test is shorter than one window,
				// both stay 0.
				if (dataRatePeak > dataRateMax) {
					dataRateMax = dataRatePeak;
				}
				// minSet marks whether a minimum has been set yet.
				if (!minSet || dataRatePeak < dataRateMin) {
					dataRateMin = dataRatePeak;
					minSet = true;
				}
				currentPeriodDuration -= importInterval;
				// Subtracts the oldest interval in the window. The keys are importInterval * n, so
				// this looks up the interval that is leaving.
				currentPeriodBytes -= uploadByteToTimeMap.get(importInterval * nextPeakWindow);
				nextPeakWindow++;
			}
		}

		// average
		if (testDuration != 0) {
			// Uses the byte totals reported by the streams, not the map. 1,250,000 bytes over
			// 10000 ms give 1,000,000 bit/s. The average is skipped when testDuration is 0.
			dataRateAvg = (uploadTranseredBytes * 1000 << 3) / testDuration;
		}

		// The expected duration is taken from the first stream only.
		expectedTestDuration = streamResults.get(0).getExpectedTestDuration();
		allTransferedBytes = uploadTranseredBytes;

		this.limited = false;

	}

	public long getInitWaitTime() {
		return initWaitTime;
	}

	public long getAllTransferedBytes() {
		return allTransferedBytes;
	}

	public void setAllTransferedBytes(long allTransferedBytes) {
		this.allTransferedBytes = allTransferedBytes;
	}

	public long getUploadTranseredBytes() {
		return uploadTranseredBytes;
	}

	public void setUploadTranseredBytes(long uploadTranseredBytes) {
		this.uploadTranseredBytes = uploadTranseredBytes;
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
		return this.limited;
	}

	public SortedMap<Long, Long> getUploadRateToTimeMap() {
		return uploadRateToTimeMap;
	}

	public List<TcpUploadStreamResult> getStreamResults() {
		return streamResults;
	}

	public void setStreamResults(List<TcpUploadStreamResult> streamResults) {
		this.streamResults = streamResults;
	}

	public long getDataRateMinServer() {
		return dataRateMinServer;
	}

	public void setDataRateMinServer(long dataRateMinServer) {
		this.dataRateMinServer = dataRateMinServer;
	}

	public long getDataRateMaxServer() {
		return dataRateMaxServer;
	}

	public void setDataRateMaxServer(long dataRateMaxServer) {
		this.dataRateMaxServer = dataRateMaxServer;
	}

	public long getDataRateAvgServer() {
		return dataRateAvgServer;
	}

	public void setDataRateAvgServer(long dataRateAvgServer) {
		this.dataRateAvgServer = dataRateAvgServer;
	}

	public long getMaxPauseTimeServer() {
		return maxPauseTimeServer;
	}

	public void setMaxPauseTimeServer(long maxPauseTimeServer) {
		this.maxPauseTimeServer = maxPauseTimeServer;
	}

	public long getAllTransferedBytesServer() {
		return allTransferedBytesServer;
	}

	public void setAllTransferedBytesServer(long allTransferedBytesServer) {
		this.allTransferedBytesServer = allTransferedBytesServer;
	}

	@Override
	public ResultType getResultType() {
		return ResultType.TCP_UPLOAD_RESULT;
	}

	public SortedMap<Long, Long> getUploadByteToTimeMap() {
		return uploadByteToTimeMap;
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

	public boolean isAvailableServerResults() {
		return availableServerResults;
	}

	public void setAvailableServerResults(boolean availableServerResults) {
		this.availableServerResults = availableServerResults;
	}

	@Override
	public String toString() {
		String resultString = "";

        String unitBitPerSecond = " Bit/s";
        String unitMs = " ms/s";
        String unitBytes = " Bytes";

		resultString += "--------------------------------------------------------------------------------\n";
		resultString += TcpUploadResult.class.getName() + ": \n";
		resultString += "Measurement Time            : " + testStartTime.toString() + "\n";
		resultString += "Data Rate AVG               : " + dataRateAvg + unitBitPerSecond+"\n";
		resultString += "Data Rate MAX               : " + dataRateMax + unitBitPerSecond + "\n";
		resultString += "Data Rate MIN               : " + dataRateMin + unitBitPerSecond + "\n";
		resultString += "Data Rate AVG Server        : " + dataRateAvgServer + unitBitPerSecond+"\n";
		resultString += "Data Rate MAX Server        : " + dataRateMaxServer + unitBitPerSecond + "\n";
		resultString += "Data Rate MIN Server        : " + dataRateMinServer + unitBitPerSecond + "\n";
		resultString += "Init Wait Time              : " + initWaitTime + unitMs+"\n";
		resultString += "Expected Duration           : " + expectedTestDuration + unitMs+"\n";
		resultString += "Real Duration               : " + testDuration + unitMs+"\n";
		resultString += "MAX Pause Time              : " + maxPauseTime + unitMs+"\n";
		resultString += "MAX Pause Time Server       : " + maxPauseTimeServer + unitMs+"\n";
		resultString += "All transfered Bytes        : " + allTransferedBytes + unitBytes + "\n";
		resultString += "All transfered Bytes Server : " + allTransferedBytesServer + unitBytes + "\n";
		resultString += "Test Upload Bytes           : " + uploadTranseredBytes + unitBytes + " \n";

		resultString += "Is Test Valid?              : ";
		if (valid) {
			resultString += "valid"+"\n";
		} else {
			resultString += "invalid"+"\n";
		}
		resultString += "Is Test Limited?            : ";
		if (limited) {
			resultString += "limited"+"\n";
		} else {
			resultString += "unlimited"+"\n";
		}
		resultString += "Tmp Array Map               : ";
		resultString += tmpArrayMap.toString()+"\n";

		resultString += "Byte Map                    : ";
		for (Map.Entry<Long, Long> currentValue : uploadByteToTimeMap.entrySet()) {
			resultString += "[" + currentValue.getKey() + "|" + currentValue.getValue() + "] ";
		}
		resultString+="\n";

		resultString += "Data Rate Map               : ";
		for (Map.Entry<Long, Long> currentValue : uploadRateToTimeMap.entrySet()) {
			resultString += "[" + currentValue.getKey() + "|" + currentValue.getValue() + "] ";
		}
		resultString+="\n";

		resultString += "Stream Results of complete Upload Result\n";
		for (TcpUploadStreamResult result : streamResults) {
			resultString += result.toString();
		}

		resultString += "--------------------------------------------------------------------------------\n";
		return resultString;
	}
}
