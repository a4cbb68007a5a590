/*
 * Holds the outcome of a first-connect test: the measured connect time, the test start date and
 * the connected IP, with a fixed result type and a text dump in toString.
 */
package ch.dorlavo.speedtest.library.data.tcp;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.data.ResultType;

import java.util.Date;

/**
 * The result of the first connect test.
 */
public class TcpFirstConnectResult extends Result {

	/**
	 * toString labels this value in nanoseconds.
	 */
	private long firstConnectTime;
	private String usedIp;
	
	/**
	 * Assigned only in the constructor and has no setter; usedIp also has no setter, but it is not
	 * final.
	 */
	private final Date testStartTime;
	
	public TcpFirstConnectResult(long firstConnectTime, Date testStartTime, String ip) {
		this.firstConnectTime = firstConnectTime;
		this.testStartTime = testStartTime;
		this.usedIp = ip;
	}

	@Override
	public ResultType getResultType() {
		return ResultType.TCP_FIRST_CONNECT_RESULT;
	}
	
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		
		result.append("------------------------------------------------------------\n");
		result.append(TcpFirstConnectResult.class.getName() + ": " + "\n");
		// Calls toString on the start date, so a result built with a null date throws
		// NullPointerException here.
		result.append("Measurement Time   : " + testStartTime.toString() + "\n");
		result.append("First Connect Time : " + firstConnectTime + " ns" + "\n");
		result.append("Connected to       : " + usedIp + "\n");
		result.append("------------------------------------------------------------\n");
		
		return result.toString();
	}

	/**
	 * Left empty because nothing here is derived from other fields.
	 */
	@Override
	public void recalculateResult() {
	}

	public long getFirstConnectTime() {
		return firstConnectTime;
	}

	public void setFirstConnectTime(long firstConnectTime) {
		this.firstConnectTime = firstConnectTime;
	}

	public Date getTestStartTime() {
		return testStartTime;
	}

	public String getUsedIp() {
		return usedIp;
	}
	
}
