/*
 * Holds the round-trip times from one TCP response-time test and derives their minimum, maximum
 * and average. The constructor stores the sample list and immediately runs recalculateResult,
 * which drops every sample that is zero or negative from that same list before averaging. After
 * that, getRttList returns only the samples that counted. valid becomes true only when at least
 * one positive sample remains, and toString renders every figure and the remaining list as a text
 * block.
 */
package ch.dorlavo.speedtest.library.data.tcp;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.data.ResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TcpRttResult extends Result {

	private long rttMin;
	private long rttMax;
	private long rttAvg;
	private long testDuration;
	private final int testPort;
	private boolean packetLoss;
	private boolean valid;
	private boolean limited;
	private final Date testStartTime;
	private String ip;
	/**
	 * Held by reference from the constructor or setRttList, and edited in place by
	 * recalculateResult.
	 */
	private List<Long> rttList;

	public TcpRttResult(Date testTime, long testDuration, int testPort, List<Long> rttList, boolean packetLoss, String ip) {
		this.testStartTime = testTime;
		this.testDuration = testDuration;
		this.testPort = testPort;
		this.rttList = rttList;
		this.packetLoss = packetLoss;
		this.ip = ip;

		// Starts false, so a result whose list has no positive sample stays invalid;
		// recalculateResult only ever sets it to true.
		this.valid = false;

		// update all parameters
		recalculateResult();
	}

	@Override
	public void recalculateResult() {
		long tmp = 0;
		// rttMin uses 0 as its not-yet-set marker, which works because only samples above zero
		// reach the comparison below.
		rttMin = 0;
		rttMax = 0;

		// Bad samples are collected here and removed after the loop, so rttList is not changed
		// while the for-each loop is iterating over it.
		List<Long> faultyRTT = new ArrayList<Long>();

		for (Long rtt : rttList) {
			if (rtt > 0) {
				tmp = tmp + rtt;
			} else {
				faultyRTT.add(rtt);
				// Skips the min and max checks, so a zero or negative sample never becomes rttMin
				// or rttMax.
				continue;
			}

			if (rtt > rttMax) {
				rttMax = rtt;
			}

			if (rtt < rttMin || rttMin == 0) {
				rttMin = rtt;
			}
		}

		// remove all wrong RTTs
		for (Long faulty : faultyRTT) {
			// remove(Object) drops one equal element per call, so two zeros collected above remove
			// both zeros from the list.
			rttList.remove(faulty);
		}

		// calculate average
		if (!rttList.isEmpty()) {
			this.valid = true;
			// The list now holds exactly the samples summed in tmp, and the quotient is long
			// division. For example, [10, -1, 20, 0] gives tmp 30, min 10, max 20, size 2 and
			// average 15, while [3, 4] gives 3.
			rttAvg = Math.round((double)(tmp / rttList.size()));
		}

		this.limited = false;
	}

	public long getTestDuration() {
		return testDuration;
	}

	public void setTestDuration(long testDuration) {
		this.testDuration = testDuration;
	}

	public int getTestPort() {
		return testPort;
	}

	public List<Long> getRttList() {
		return rttList;
	}

	public void setRttList(List<Long> rttList) {
		this.rttList = rttList;
	}

	public long getRttMin() {
		return rttMin;
	}

	public long getRttMax() {
		return rttMax;
	}

	public long getRttAvg() {
		return rttAvg;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isLimited() {
		return this.limited;
	}

	public Date getTestStartTime() {
		return testStartTime;
	}

	public boolean isPacketLoss() {
		return packetLoss;
	}

	@Override
	public ResultType getResultType() {
		return ResultType.TCP_RESPONSETIME_RESULT;
	}

	@Override
	public String toString() {

		String resultString = "";
        String unitNs = " ns/s";
        String unitMs = " ms/s";

		resultString += "--------------------------------------------------------------------------------\n";

		resultString += TcpRttResult.class.getName() + ": \n";
		resultString += "RTT AVG             : " + rttAvg + unitNs+"\n";
		resultString += "RTT MAX             : " + rttMax + unitNs+"\n";
		resultString += "RTT MIN             : " + rttMin + unitNs+"\n";
		resultString += "Real Duration       : " + testDuration + unitMs+"\n";
		resultString += "Connected to        : " + ip+"\n";
		resultString += "Test Port           : " + testPort+"\n";
		resultString += "Has Test PacketLoss?: ";
		if (packetLoss) {
			resultString += "yes"+"\n";
		} else {
			resultString += "no"+"\n";
		}

		resultString += "Is Test Valid?      : ";
		if (valid) {
			resultString += "valid"+"\n";
		} else {
			resultString += "invalid"+"\n";
		}

		resultString += "Is Test Limited?    : ";
		if (limited) {
			resultString += "limited"+"\n";
		} else {
			resultString += "unlimited"+"\n";
		}

		resultString += "RTT LIST            : ";
		for (Long rtt : rttList) {
			resultString += "[" + rtt + "] ";
		}
		resultString+="\n";

		resultString += "--------------------------------------------------------------------------------\n";

		return resultString;
	}

}
