package ch.dorlavo.speedtest.library.data.model.mobile;

import ch.dorlavo.speedtest.library.data.model.AccessInfo;
import ch.dorlavo.speedtest.library.data.model.ServerDataDownload;
import ch.dorlavo.speedtest.library.data.model.ServerDataUpload;
import ch.dorlavo.speedtest.library.data.model.TCPParameter;
import ch.dorlavo.speedtest.library.data.model.TestResult;
import ch.dorlavo.speedtest.library.data.model.UserData;
import ch.dorlavo.speedtest.library.data.model.UserInstallation;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Root element for this variant. It takes any number of ServerDataDownload and ServerDataUpload
 * elements, including none.
 */
@Root(name = "PerformanceMobile")
@Order(elements = { "UserData", "UserInstallation", "TestResult",
		"TCPParameter", "Mobile", "ServerDataDownload", "ServerDataUpload",
		"JavaConsoleOutput", "AccessInfo" })
public class PerformanceMobile {
	// Hash is an attribute, so it is absent from the Order list. It is required, so the read fails
	// without it.
	@Attribute(name = "Hash", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String hash;
	// UserData, UserInstallation, TestResult, TCPParameter, Mobile and JavaConsoleOutput are
	// required. If any is missing, the read fails.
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
	// Inline and optional, so the repeated ServerDataDownload elements sit directly under the
	// root. None at all leaves this field null until the getter runs.
	@ElementList(name = "ServerDataDownload", inline = true, required = false)
	protected List<ServerDataDownload> serverDataDownload;
	// Same rules as the download list: inline, repeatable and optional.
	@ElementList(name = "ServerDataUpload", inline = true, required = false)
	protected List<ServerDataUpload> serverDataUpload;
	// Unlike PerformanceIPhone, this field is routed through EmptyStringConverter.
	@Element(name = "JavaConsoleOutput", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String javaConsoleOutput;
	// AccessInfo is optional and null when absent.
	@Element(name = "AccessInfo", required = false)
	protected AccessInfo accessInfo;

	/**
	 * Gets the value of the hash property.
	 * 
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * Sets the value of the hash property.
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
	 * @return live {@link List} of {@link ServerDataDownload }
	 * 
	 */
	public List<ServerDataDownload> getServerDataDownload() {
		// Created on first access, so callers always get a live list. Content is changed through
		// it, as there is no setter.
		if (serverDataDownload == null) {
			serverDataDownload = new ArrayList<ServerDataDownload>();
		}
		return this.serverDataDownload;
	}

	/**
	 * Gets the value of the serverDataUpload property.
	 * 
	 * @return live {@link List} of {@link ServerDataUpload }
	 * 
	 */
	public List<ServerDataUpload> getServerDataUpload() {
		// Created on first access, like the download list. Changes to the returned list are stored
		// in this object.
		if (serverDataUpload == null) {
			serverDataUpload = new ArrayList<ServerDataUpload>();
		}
		return this.serverDataUpload;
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
