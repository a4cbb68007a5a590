package ch.dorlavo.speedtest.library.data.model.mobile;

import ch.dorlavo.speedtest.library.data.model.AccessInfo;
import ch.dorlavo.speedtest.library.data.model.ServerDataDownload;
import ch.dorlavo.speedtest.library.data.model.ServerDataUpload;
import ch.dorlavo.speedtest.library.data.model.TCPParameter;
import ch.dorlavo.speedtest.library.data.model.TestResult;
import ch.dorlavo.speedtest.library.data.model.UserData;
import ch.dorlavo.speedtest.library.data.model.UserInstallation;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Root element for this variant. It carries exactly one ServerDataDownload and one
 * ServerDataUpload, where PerformanceMobile allows repeated ones.
 */
@Root(name = "PerformanceIPhone")
@Order(elements = { "UserData", "UserInstallation", "TestResult",
		"TCPParameter", "Mobile", "ServerDataDownload", "ServerDataUpload",
		"JavaConsoleOutput", "AccessInfo" })
public class PerformanceIPhone {

	// Hash is an XML attribute, not an element, so it is absent from the Order list. It is
	// required, so a root without Hash fails the read.
	@Attribute(name = "Hash", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String hash;
	// The elements from UserData through JavaConsoleOutput are all required. If any one is
	// missing, the whole document fails to read.
	@Element(name = "UserData", required = true)
	protected UserData userData;
	@Element(name = "UserInstallation", required = true)
	protected UserInstallation userInstallation;
	@Element(name = "TestResult", required = true)
	protected TestResult testResult;
	@Element(name = "TCPParameter", required = true)
	protected TCPParameter tcpParameter;
	@Element(name = "Mobile", required = true)
	protected Mobile mobile;
	// Single required element. A second ServerDataDownload, or a missing one, does not match this
	// field.
	@Element(name = "ServerDataDownload", required = true)
	protected ServerDataDownload serverDataDownload;
	@Element(name = "ServerDataUpload", required = true)
	protected ServerDataUpload serverDataUpload;
	// Unlike PerformanceMobile, this field has no converter attached, so the plain String mapping
	// applies.
	@Element(name = "JavaConsoleOutput", required = true)
	protected String javaConsoleOutput;
	// AccessInfo is the only optional child. It is null when absent.
	@Element(name = "AccessInfo", required = false)
	protected AccessInfo accessInfo;

	/**
	 * Gets the value of the hash property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * Sets the value of the hash property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setHash(String value) {
		this.hash = value;
	}

	/**
	 * Gets the value of the userData property.
	 * 
	 * @return possible object is {@link UserData }
	 * 
	 */
	public UserData getUserData() {
		return userData;
	}

	/**
	 * Sets the value of the userData property.
	 * 
	 * @param value
	 *            allowed object is {@link UserData }
	 * 
	 */
	public void setUserData(UserData value) {
		this.userData = value;
	}

	/**
	 * Gets the value of the userInstallation property.
	 * 
	 * @return possible object is {@link UserInstallation }
	 * 
	 */
	public UserInstallation getUserInstallation() {
		return userInstallation;
	}

	/**
	 * Sets the value of the userInstallation property.
	 * 
	 * @param value
	 *            allowed object is {@link UserInstallation }
	 * 
	 */
	public void setUserInstallation(UserInstallation value) {
		this.userInstallation = value;
	}

	/**
	 * Gets the value of the testResult property.
	 * 
	 * @return possible object is {@link TestResult }
	 * 
	 */
	public TestResult getTestResult() {
		return testResult;
	}

	/**
	 * Sets the value of the testResult property.
	 * 
	 * @param value
	 *            allowed object is {@link TestResult }
	 * 
	 */
	public void setTestResult(TestResult value) {
		this.testResult = value;
	}

	/**
	 * Gets the value of the tcpParameter property.
	 * 
	 * @return possible object is {@link TCPParameter }
	 * 
	 */
	public TCPParameter getTCPParameter() {
		return tcpParameter;
	}

	/**
	 * Sets the value of the tcpParameter property.
	 * 
	 * @param value
	 *            allowed object is {@link TCPParameter }
	 * 
	 */
	public void setTCPParameter(TCPParameter value) {
		this.tcpParameter = value;
	}

	/**
	 * Gets the value of the mobile property.
	 * 
	 * @return possible object is {@link Mobile }
	 * 
	 */
	public Mobile getMobile() {
		return mobile;
	}

	/**
	 * Sets the value of the mobile property.
	 * 
	 * @param value
	 *            allowed object is {@link Mobile }
	 * 
	 */
	public void setMobile(Mobile value) {
		this.mobile = value;
	}

	/**
	 * Gets the value of the serverDataDownload property.
	 * 
	 * @return possible object is {@link ServerDataDownload }
	 * 
	 */
	public ServerDataDownload getServerDataDownload() {
		return serverDataDownload;
	}

	/**
	 * Sets the value of the serverDataDownload property.
	 * 
	 * @param value
	 *            allowed object is {@link ServerDataDownload }
	 * 
	 */
	public void setServerDataDownload(ServerDataDownload value) {
		this.serverDataDownload = value;
	}

	/**
	 * Gets the value of the serverDataUpload property.
	 * 
	 * @return possible object is {@link ServerDataUpload }
	 * 
	 */
	public ServerDataUpload getServerDataUpload() {
		return serverDataUpload;
	}

	/**
	 * Sets the value of the serverDataUpload property.
	 * 
	 * @param value
	 *            allowed object is {@link ServerDataUpload }
	 * 
	 */
	public void setServerDataUpload(ServerDataUpload value) {
		this.serverDataUpload = value;
	}

	/**
	 * Gets the value of the javaConsoleOutput property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJavaConsoleOutput() {
		return javaConsoleOutput;
	}

	/**
	 * Sets the value of the javaConsoleOutput property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJavaConsoleOutput(String value) {
		this.javaConsoleOutput = value;
	}

	/**
	 * Gets the value of the accessInfo property.
	 * 
	 * @return possible object is {@link AccessInfo }
	 * 
	 */
	public AccessInfo getAccessInfo() {
		return accessInfo;
	}

	/**
	 * Sets the value of the accessInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link AccessInfo }
	 * 
	 */
	public void setAccessInfo(AccessInfo value) {
		this.accessInfo = value;
	}
}
