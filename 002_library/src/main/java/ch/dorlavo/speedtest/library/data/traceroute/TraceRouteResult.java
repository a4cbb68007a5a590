/*
 * Records one traceroute run as a result. The constructor stores a start time and the hop list,
 * then recalculateResult derives hopCount from the list size. getResultType tags it as a
 * traceroute result, and toString prints a summary followed by one line per hop.
 */
package ch.dorlavo.speedtest.library.data.traceroute;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.data.ResultType;

import java.util.Date;
import java.util.List;

public class TraceRouteResult extends Result {
	private final Date testStartTime;

	private long hopCount;
	private List<TraceHopData> traceHopList;

	private boolean valid;

	/**
	 * A null list fails in recalculateResult with a NullPointerException. valid is set to true
	 * here, and nothing shown ever changes it.
	 */
	public TraceRouteResult(Date testStartTime, List<TraceHopData> traceHopList) {
		this.testStartTime = testStartTime;
		this.valid = true;

		this.traceHopList = traceHopList;

		recalculateResult();
	}

	@Override
	public void recalculateResult() {
		// hopCount is just the list size, so three hops give 3. getTraceHopList returns the list
		// itself, so after hops are added or removed this must be called again, or hopCount goes
		// stale.
		hopCount = traceHopList.size();
	}

	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @return the testStartTime
	 */
	public Date getTestStartTime() {
		return testStartTime;
	}

	/**
	 * @return the hopCount
	 */
	public long getHopCount() {
		return hopCount;
	}

	/**
	 * @return the traceHopList
	 */
	public List<TraceHopData> getTraceHopList() {
		return traceHopList;
	}

	@Override
	public ResultType getResultType() {
		return ResultType.TRACEROUTE_RESULT;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("--------------------------------------------------------------------------------\n");
		strBuilder.append(TraceRouteResult.class.getName() + ": \n");
		strBuilder.append("hopCount             : " + hopCount + "\n");
		strBuilder.append("Is Test Valid?       : ");
		if (valid) {
			strBuilder.append("valid\n");
		} else {
			strBuilder.append("invalid\n");
		}
		strBuilder.append("Traceroute Hops      :\n");
		for (TraceHopData data : traceHopList) {
			// Each hop prints as its number, host name, bracketed IP and minIcmp, separated by
			// tabs, with an ns unit label on the last value.
			strBuilder.append("\t" + data.getHop() + "\t" + data.getHopHostName() + "\t[" + data.getHopIp() + "]\t"
					+ data.getMinIcmp() + " ns\n");
		}
		strBuilder.append("--------------------------------------------------------------------------------\n");
		return strBuilder.toString();
	}

}
