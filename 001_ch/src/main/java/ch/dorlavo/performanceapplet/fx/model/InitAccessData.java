package ch.dorlavo.performanceapplet.fx.model;

/**
 * Plain holder with no XML annotations. All fields start null. Speeds and connection type are kept
 * as strings, and nothing here parses or validates them.
 */
public class InitAccessData {
	

	private String externalIP;
	private String externalHostname;
	private String initAccessData;
	private String initConnType;
	private String initSpeedDown;
	private String initSpeedUp;
	
	/**
	 * @return the externalIP
	 */
	public String getExternalIP() {
		return externalIP;
	}
	
	/**
	 * @param externalIP the externalIP to set
	 */
	public void setExternalIP(String externalIP) {
		this.externalIP = externalIP;
	}
	
	/**
	 * @return the externalHostname
	 */
	public String getExternalHostname() {
		return externalHostname;
	}
	
	/**
	 * @param externalHostname the externalHostname to set
	 */
	public void setExternalHostname(String externalHostname) {
		this.externalHostname = externalHostname;
	}
	
	/**
	 * @return the initAccessData
	 */
	public String getInitAccessData() {
		return initAccessData;
	}
	/**
	 * @param initAccessData the initAccessData to set
	 */
	public void setInitAccessData(String initAccessData) {
		this.initAccessData = initAccessData;
	}
	
	/**
	 * @return the initConnType
	 */
	public String getInitConnType() {
		return initConnType;
	}
	/**
	 * @param initConnType the initConnType to set
	 */
	public void setInitConnType(String initConnType) {
		this.initConnType = initConnType;
	}
	
	/**
	 * @return the initSpeedDown
	 */
	public String getInitSpeedDown() {
		return initSpeedDown;
	}
	/**
	 * @param initSpeedDown the initSpeedDown to set
	 */
	public void setInitSpeedDown(String initSpeedDown) {
		this.initSpeedDown = initSpeedDown;
	}
	
	/**
	 * @return the initSpeedUp
	 */
	public String getInitSpeedUp() {
		return initSpeedUp;
	}
	/**
	 * @param initSpeedUp the initSpeedUp to set
	 */
	public void setInitSpeedUp(String initSpeedUp) {
		this.initSpeedUp = initSpeedUp;
	}
	
	
}
