package ch.dorlavo.speedtest.library.measurement.configuration;

/**
 * Plain value holder. The constructor sets the TCP numbers and web100Error. Strings start null and
 * remoteTimestamp starts at 0.
 */
public class MeasurementRemoteValues {
	private int tcpMss;
	private int tcpRwinResv;
	private int tcpWscaleResv;
	private int tcpRwinSent;
	private int tcpWscaleSent;
	private int tcpSack;
	private boolean web100Error;
	private String serverIp;
	private String publicIp;
	private String localIp4;
	private String localIp6;
	private String hostName;
	/**
	 * Kept as int, and not included in toString.
	 */
	private int remoteTimestamp;

	public MeasurementRemoteValues() {
		// 1460 equals a 1500-byte Ethernet MTU minus a 20-byte IPv4 header and a 20-byte TCP
		// header. The other TCP values start at 0.
		tcpMss = 1460;
		tcpRwinResv = 0;
		tcpWscaleResv = 0;
		tcpRwinSent = 0;
		tcpWscaleSent = 0;
		tcpSack = 0;
		// Starts true, so toString reports "Error" until setWeb100Error(false) is called.
		web100Error = true;
	}

	/**
	 * @return the tcpMss
	 */
	public int getTcpMss() {
		return tcpMss;
	}

	/**
	 * @param tcpMms
	 *            the tcpMss to set
	 */
	public void setTcpMss(int tcpMms) {
		// The parameter name differs from the field, but the value is stored unchanged.
		this.tcpMss = tcpMms;
	}

	/**
	 * @return the tcpRwinResv
	 */
	public int getTcpRwinResv() {
		return tcpRwinResv;
	}

	/**
	 * @param tcpRwinResv
	 *            the tcpRwinResv to set
	 */
	public void setTcpRwinResv(int tcpRwinResv) {
		this.tcpRwinResv = tcpRwinResv;
	}

	/**
	 * @return the tcpWscaleResv
	 */
	public int getTcpWscaleResv() {
		return tcpWscaleResv;
	}

	/**
	 * @param tcpWscaleResv
	 *            the tcpWscaleResv to set
	 */
	public void setTcpWscaleResv(int tcpWscaleResv) {
		this.tcpWscaleResv = tcpWscaleResv;
	}

	/**
	 * @return the tcpRwinSent
	 */
	public int getTcpRwinSent() {
		return tcpRwinSent;
	}

	/**
	 * @param tcpRwinSent
	 *            the tcpRwinSent to set
	 */
	public void setTcpRwinSent(int tcpRwinSent) {
		this.tcpRwinSent = tcpRwinSent;
	}

	/**
	 * @return the tcpWscaleSent
	 */
	public int getTcpWscaleSent() {
		return tcpWscaleSent;
	}

	/**
	 * @param tcpWscaleSent
	 *            the tcpWscaleSent to set
	 */
	public void setTcpWscaleSent(int tcpWscaleSent) {
		this.tcpWscaleSent = tcpWscaleSent;
	}

	/**
	 * @return the tcpSack
	 */
	public int getTcpSack() {
		return tcpSack;
	}

	/**
	 * @param tcpSack
	 *            the tcpSack to set
	 */
	public void setTcpSack(int tcpSack) {
		this.tcpSack = tcpSack;
	}

	/**
	 * @return the web100Error
	 */
	public boolean isWeb100Error() {
		return web100Error;
	}

	/**
	 * @param web100Error
	 *            the web100Error to set
	 */
	public void setWeb100Error(boolean web100Error) {
		this.web100Error = web100Error;
	}

	/**
	 * @return the publicIp
	 */
	public String getPublicIp() {
		return publicIp;
	}

	/**
	 * @param publicIp
	 *            the publicIp to set
	 */
	public void setPublicIp(String publicIp) {
		this.publicIp = publicIp;
	}

	/**
	 * @return the localIp4
	 */
	public String getLocalIp4() {
		return localIp4;
	}

	/**
	 * @param localIp
	 *            the localIp4 to set
	 */
	public void setLocalIp4(String localIp) {
		this.localIp4 = localIp;
	}

	/**
	 * @return the localIp6
	 */
	public String getLocalIp6() {
		return localIp6;
	}

	/**
	 * @param localIp6
	 *            the localIp6 to set
	 */
	public void setLocalIp6(String localIp6) {
		this.localIp6 = localIp6;
	}

	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * @param hostName
	 *            the hostName to set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * @return the serverIp
	 */
	public String getServerIp() {
		return serverIp;
	}

	/**
	 * @param serverIp
	 *            the server Ip to set
	 */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	/**
	 * @return the remoteTimestamp
	 */
	public int getRemoteTimestamp() {
		return remoteTimestamp;
	}

	/**
	 * @param remoteTimestamp
	 *            the remoteTimestamp to set
	 */
	public void setRemoteTimestamp(int remoteTimestamp) {
		this.remoteTimestamp = remoteTimestamp;
	}

	/**
	 * Prints every field except remoteTimestamp. Null strings appear as "null".
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("------------------------------------------------------------\n");
		strBuilder.append(MeasurementRemoteValues.class.getName() + ": \n");
		strBuilder.append("TCP MSS            : " + tcpMss + "\n");
		strBuilder.append("TCP RWin Resv      : " + tcpRwinResv + "\n");
		strBuilder.append("TCP WScale Resv    : " + tcpWscaleResv + "\n");
		strBuilder.append("TCP RWin Sent      : " + " " + tcpRwinSent + "\n");
		strBuilder.append("TCP WScale Sent    : " + tcpWscaleSent + "\n");
		strBuilder.append("TCP SACK           : " + tcpSack + "\n");
		strBuilder.append("Server IP          : " + serverIp + "\n");
		strBuilder.append("Public IP          : " + publicIp + "\n");
		strBuilder.append("Local IPv4         : " + localIp4 + "\n");
		strBuilder.append("Local IPv6         : " + localIp6 + "\n");
		strBuilder.append("Client Hostname    : " + hostName + "\n");
		strBuilder.append("Is Web100 Error?   : ");
		if (web100Error) {
			strBuilder.append("Error\n");
		} else {
			strBuilder.append("No Error\n");
		}
		strBuilder.append("------------------------------------------------------------\n");
		return strBuilder.toString();
	}

}
