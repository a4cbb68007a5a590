/*
 * Turns one upload stream's byte map into per-interval data rates in bit/s, plus a minimum,
 * maximum, average and longest gap between measurement points. recalculateResult treats each key
 * as a millisecond timestamp counted from 0 and each value as the bytes sent since the previous
 * key. The constructor stores the raw figures and the map, then calls recalculateResult, which
 * rebuilds uploadRateToTimeMap and the derived fields from the map alone. Calling it again after
 * setUploadByteToTimeMap refreshes them. testDuration and uploadTranseredBytes are only stored and
 * printed, and are never used in the calculation.
 */
package ch.dorlavo.speedtest.library.data.tcp;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.data.ResultType;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TcpUploadStreamResult extends Result {

	private long dataRateMin;
	private long dataRateMax;
	private long dataRateAvg;
	private long initWaitTime;
	private long expectedTestDuration;
	private long testDuration;
	private long maxPauseTime;
	private long uploadTranseredBytes;
	private int localPort;
	private boolean valid;
	private boolean limited;
	private final Date testStartTime;
	/**
	 * recalculateResult relies on this map being sorted ascending by key, so that each key minus
	 * the one before it is the length of that entry's interval.
	 */
	private SortedMap<Long, Long> uploadByteToTimeMap;
	/**
	 * Rebuilt from scratch on every recalculation; its keys are the byte map's keys, except that a
	 * key of 0 is skipped.
	 */
	private SortedMap<Long, Long> uploadRateToTimeMap;

	/**
	 * Used only to report entries that are skipped for having a zero timestamp.
	 */
	private static final SpeedtestLogger logger = SpeedtestLoggerFactory
			.getLogger(TcpUploadStreamResult.class.getName());

	public TcpUploadStreamResult(Date testTime, long initWaitTime, long expectedTestDuration, long testDuration,
			long uploadTranseredBytes, SortedMap<Long, Long> uploadByteToTimeMap, int localPort) {
		this.testStartTime = testTime;
		this.initWaitTime = initWaitTime;
		this.expectedTestDuration = expectedTestDuration;
		this.testDuration = testDuration;
		this.uploadTranseredBytes = uploadTranseredBytes;
		this.uploadByteToTimeMap = uploadByteToTimeMap;
		this.localPort = localPort;

		// Runs last, so the map it reads has already been assigned.
		recalculateResult();
	}

	@Override
	public void recalculateResult() {
		// needed to know if there are periods where nothing happens and you need to currentValue / timestamp minus last
		this.uploadRateToTimeMap = new TreeMap<Long, Long>();
		this.dataRateMax = 0;
		this.dataRateMin = 0;
		this.maxPauseTime = 0;
		// dataRateMin starts at 0, so this flag lets the first computed rate become the minimum
		// even though it is larger than 0.
		boolean dataRateMinSet = false;

		// last timestamp of last element
		long previousTimestamp = 0;

		// sum of all counted upload bytes
		long currentBytes = 0;

		// loop over all elements of one stream result
		// currentValue(phase bytes) / timestamp gives us the average data rate for this phase
		for (Map.Entry<Long, Long> currentValue : uploadByteToTimeMap.entrySet()) {

            // dataRate is the rounded average for this phase in bit per second
            double dataRate;
            long roundedDataRate;

			// <--------------- Quality Check --------------->
			// if currentValue timestamp is zero something is wrong because
			// what we actually get is zero for every timestamp divided duration which is zero
			if (currentValue.getKey() == 0) {
				logger.debug("Timestamp of Bytes Map is 0, no time measured! Skip to next Entry.");
				// With previousTimestamp still 0, a key of 0 would divide by zero; the entry's
				// bytes are also left out of currentBytes and out of the average.
				continue;
			}

			// Only bytes from entries that are actually used are summed, and the average below is
			// based on this sum.
			currentBytes += currentValue.getValue();

			// <--------------- General Test Statistic Analyses --------------->
			// dataRate is the rounded average for this phase in bit per second
			dataRate = (currentValue.getValue() * 1000 << 3) / (currentValue.getKey() - previousTimestamp);
			// The rate above is computed in long arithmetic: * binds tighter than <<, so the bytes
			// become bytes*8000, and the division truncates before the result becomes a double.
			// For example, 3000 bytes at key 250 after key 200 gives 3000*8000/50 = 480,000 bit/s,
			// and rounding keeps that whole number.
			roundedDataRate = Math.round(dataRate);

			// Each rate is stored under the end timestamp of its interval.
			this.uploadRateToTimeMap.put(currentValue.getKey(), roundedDataRate);

			if (roundedDataRate > dataRateMax) {
				dataRateMax = roundedDataRate;
			}

			// dataRateMinSet marks whether a minimum has been set yet.
			if (roundedDataRate < dataRateMin || !dataRateMinSet) {
				dataRateMin = roundedDataRate;
				dataRateMinSet = true;
			}

			// The gap is measured from the previous key, and the first entry's gap is measured
			// from 0, so keys 100, 250 and 300 give a maxPauseTime of 150.
			if ((currentValue.getKey() - previousTimestamp) > maxPauseTime) {
				maxPauseTime = currentValue.getKey() - previousTimestamp;
			}

			// save last timestamp for average calculation
			previousTimestamp = currentValue.getKey();
		}

		// average over all counted bytes up to the last timestamp
		if (currentBytes > 0) {
			// A positive currentBytes means at least one entry with a non-zero key was used, so
			// previousTimestamp holds that last key rather than 0.
			this.valid = true;
			// Bits times 1000, divided by the last timestamp in ms, covering the whole span from 0
			// to the last key. For example, 40,000 bytes ending at key 400 gives 320,000*1000/400
			// = 800,000 bit/s.
			dataRateAvg = (currentBytes << 3) *1000 / previousTimestamp;
			dataRateAvg = Math.round((double) dataRateAvg);
		}

		// Always cleared here, so isLimited returns false after any recalculation.
		this.limited = false;
	}

	public long getInitWaitTime() {
		return initWaitTime;
	}

	public void setInitWaitTime(long initWaitTime) {
		this.initWaitTime = initWaitTime;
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
		return this.limited;
	}

	public SortedMap<Long, Long> getUploadByteToTimeMap() {
		return uploadByteToTimeMap;
	}

	public void setUploadByteToTimeMap(SortedMap<Long, Long> uploadByteToTimeMap) {
		this.uploadByteToTimeMap = uploadByteToTimeMap;
	}

	public SortedMap<Long, Long> getUploadRateToTimeMap() {
		return uploadRateToTimeMap;
	}

	@Override
	public ResultType getResultType() {
		return ResultType.TCP_UPLOAD_RESULT;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	@Override
	public String toString() {

		String resultString = "";

        String unitBitPerSecond = " Bit/s";
        String unitMs = " ms/s";
        String unitBytes = " Bytes";

		resultString += "------------------------------------------------------------\n";

		resultString += TcpUploadStreamResult.class.getName() + ": \n";
		resultString += "Stream Start Time   : " + testStartTime.getTime() + "\n";
		// The end time is derived from the start millis plus the stored testDuration, not from the
		// byte map's last key.
		resultString += "Stream End Time     : " + (testStartTime.getTime() + testDuration) + "\n";
		resultString += "Data Rate AVG       : " + dataRateAvg + unitBitPerSecond+"\n";
		// These figures are the largest and smallest single-interval rates from
		// uploadRateToTimeMap.
		resultString += "Data Rate MAX       : " + dataRateMax + unitBitPerSecond+" (between two measurement points)\n";
		resultString += "Data Rate MIN       : " + dataRateMin + unitBitPerSecond+" (between two measurement points)\n";
		resultString += "Init Wait Time      : " + initWaitTime + unitMs+"\n";
		resultString += "Expected Duration   : " + expectedTestDuration + unitMs+"\n";
		resultString += "Real Duration       : " + testDuration + unitMs+"\n";
		resultString += "MAX Pause Time      : " + maxPauseTime + unitMs+"\n";
		resultString += "Test Download Bytes : " + uploadTranseredBytes + unitBytes+"\n";
		resultString += "Local Port          : " + localPort + " \n";

		resultString += "Is Test Valid?      : ";
		if (valid) {
			resultString += "valid" + "\n";
		} else {
			resultString += "invalid" + "\n";
		}
		resultString += "Is Test Limited?    : ";
		if (limited) {
			resultString += "limited" + "\n";
		} else {
			resultString += "unlimited" + "\n";
		}
		resultString += "Byte Map            : ";
		for (Map.Entry<Long, Long> currentValue : uploadByteToTimeMap.entrySet()) {
			resultString += "[" + currentValue.getKey() + "|" + currentValue.getValue() + "] ";
		}
		resultString+="\n";

		resultString += "Data Rate Map       : ";
		for (Map.Entry<Long, Long> currentValue : uploadRateToTimeMap.entrySet()) {
			resultString += "[" + currentValue.getKey() + "|" + currentValue.getValue() + "] ";
		}
		resultString+="\n";

		resultString += "------------------------------------------------------------\n";

		return resultString;
	}

}
