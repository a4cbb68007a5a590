package ch.dorlavo.speedtest.library.data.traceroute;

/**
 * Plain holder for one traceroute hop. Fields keep Java defaults (0 or null) until their setters
 * run. Nothing checks ordering or uniqueness of hop numbers.
 */
public class TraceHopData {
	private long hop;
	private String hopIp;
	private String hopHostName;
	/**
	 * TraceRouteResult.toString prints this value followed by "ns".
	 */
	private long minIcmp;

	/**
	 * @return the hop
	 */
	public long getHop() {
		return hop;
	}

	/**
	 * @param hop
	 *            the hop to set
	 */
	public void setHop(long hop) {
		this.hop = hop;
	}

	/**
	 * @return the minIcmp
	 */
	public long getMinIcmp() {
		return minIcmp;
	}

	/**
	 * @param minIcmp
	 *            the minIcmp to set
	 */
	public void setMinIcmp(long minIcmp) {
		this.minIcmp = minIcmp;
	}

	/**
	 * @return the hopIp
	 */
	public String getHopIp() {
		return hopIp;
	}

	/**
	 * @param hopIp
	 *            the hopIp to set
	 */
	public void setHopIp(String hopIp) {
		this.hopIp = hopIp;
	}

	/**
	 * @return the hopHostName
	 */
	public String getHopHostName() {
		return hopHostName;
	}

	/**
	 * @param hopHostName
	 *            the hopHostName to set
	 */
	public void setHopHostName(String hopHostName) {
		this.hopHostName = hopHostName;
	}

}
