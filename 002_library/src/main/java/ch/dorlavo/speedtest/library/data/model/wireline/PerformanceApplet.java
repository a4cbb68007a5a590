package ch.dorlavo.speedtest.library.data.model.wireline;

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
 * <p>Java class for Performance-Applet complex type.
 */
@Order(elements = {"UserData", "UserInstallation", "TestResult", "TCPParameter", "ServerDataDownload",
        "ServerDataUpload", "JavaConsoleOutput", "AccessInfo"})
@Root(name = "PerformanceApplet")
public class PerformanceApplet {

    // Hash is a required attribute of the root element. It must be set before writing and be
    // present when reading.
    @Attribute(name = "Hash", required = true)
    @Convert(value = EmptyStringConverter.class)
    protected String hash;
    // UserData, UserInstallation, TestResult and TCPParameter are required child objects. A null
    // one makes serialization fail, and a missing one makes a read fail.
    @Element(name = "UserData", required = true)
    protected UserData userData;
    @Element(name = "UserInstallation", required = true)
    protected UserInstallation userInstallation;
    @Element(name = "TestResult", required = true)
    protected TestResult testResult;
    @Element(name = "TCPParameter", required = true)
    protected TCPParameter tcpParameter;
    // Both server data lists are inline and optional. Their entries repeat directly under the root
    // at their @Order position, and an absent list leaves the field null until its getter is
    // called.
    @ElementList(name = "ServerDataDownload", inline = true, required = false)
    protected List<ServerDataDownload> serverDataDownload;
    @ElementList(name = "ServerDataUpload", inline = true, required = false)
    protected List<ServerDataUpload> serverDataUpload;
    // JavaConsoleOutput is required even though it sits between optional parts, so leaving it null
    // fails a write.
    @Element(name = "JavaConsoleOutput", required = true)
    @Convert(value = EmptyStringConverter.class)
    protected String javaConsoleOutput;
    // AccessInfo is optional, so getAccessInfo returns null when the element was not in the input.
    @Element(name = "AccessInfo", required = false)
    protected AccessInfo accessInfo;

    /**
     * Gets the value of the hash property.
     */
    public String getHash() {
        return hash;
    }

    /**
     * Sets the value of the hash property.
     */
    public void setHash(String value) {
        this.hash = value;
    }

    /**
     * Gets the value of the userData property.
     */
    public UserData getUserData() {
        return userData;
    }

    /**
     * Sets the value of the userData property.
     */
    public void setUserData(UserData value) {
        this.userData = value;
    }

    /**
     * Gets the value of the userInstallation property.
     */
    public UserInstallation getUserInstallation() {
        return userInstallation;
    }

    /**
     * Sets the value of the userInstallation property.
     */
    public void setUserInstallation(UserInstallation value) {
        this.userInstallation = value;
    }

    /**
     * Gets the value of the testResult property.
     */
    public TestResult getTestResult() {
        return testResult;
    }

    /**
     * Sets the value of the testResult property.
     */
    public void setTestResult(TestResult value) {
        this.testResult = value;
    }

    /**
     * Gets the value of the tcpParameter property.
     */
    public TCPParameter getTCPParameter() {
        return tcpParameter;
    }

    /**
     * Sets the value of the tcpParameter property.
     */
    public void setTCPParameter(TCPParameter value) {
        this.tcpParameter = value;
    }

    /**
     * Gets the value of the serverDataDownload property.
     */
    public List<ServerDataDownload> getServerDataDownload() {
        // The list is created lazily, and the same live list is returned on each call. There is no
        // setter, so entries are added through this getter. getServerDataUpload behaves the same
        // way.
        if (serverDataDownload == null) {
            serverDataDownload = new ArrayList<ServerDataDownload>();
        }
        return this.serverDataDownload;
    }

    /**
     * Gets the value of the serverDataUpload property.
     */
    public List<ServerDataUpload> getServerDataUpload() {
        if (serverDataUpload == null) {
            serverDataUpload = new ArrayList<ServerDataUpload>();
        }
        return this.serverDataUpload;
    }

    /**
     * Gets the value of the javaConsoleOutput property.
     */
    public String getJavaConsoleOutput() {
        return javaConsoleOutput;
    }

    /**
     * Sets the value of the javaConsoleOutput property.
     */
    public void setJavaConsoleOutput(String value) {
        this.javaConsoleOutput = value;
    }


    /**
     * Gets the value of the accessInfo property.
     */
    public AccessInfo getAccessInfo() {
        return accessInfo;
    }

    /**
     * Sets the value of the accessInfo property.
     */
    public void setAccessInfo(AccessInfo value) {
        this.accessInfo = value;
    }

}
