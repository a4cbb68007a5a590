package ch.dorlavo.speedtest.library.measurement.configuration;

import ch.dorlavo.speedtest.library.measurement.utils.MeasurementByType;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

/**
 * Settings for one measurement run. The constructor gives the Boolean fields non-null defaults.
 * Numeric fields start at 0, and strings, addresses and testPortList start null.
 */
public class MeasurementConfiguration {
	private int numberOfParallelDownloadStreams;
	private int numberOfParallelUploadStreams;
	private int numberOfTcpResponseTimeTests;
	private int numberOfIcmpResponseTimeTests;
	private int testPort;
	private int downloadDuration;
	private int uploadDuration;
	/**
	 * Boolean wrappers can be set to null. The is... getters then return null, and toString fails
	 * for https, forceIpv4 and serverMeasurement.
	 */
	private Boolean satConnection;
	private int fixSocketBufferSize;
	private int testId;
	private int testSeriesId;
	private long userId;
	private long controlTranseredBytes;
	private long importInterval;
	private String referenceServer;
	private String customRemoteMeasurementRequest;
	private InetAddress referenceServerIp;
	private Boolean serverMeasurement;
	private Boolean https;
	private Boolean forceIpv4;
	private MeasurementByType measurementByType;

	private int measurementServiceUpdates;

	private List<Integer> testPortList;

	/**
	 * Starts as a fresh instance with its own defaults, so getRemoteValues is non-null unless
	 * setRemoteValues is called with null.
	 */
	private MeasurementRemoteValues remoteValues = new MeasurementRemoteValues();
	private String subscriptionIp;

	/**
	 * Defaults: server measurement on, satellite, HTTPS and forced IPv4 off, lookup by hostname.
	 * All other fields keep Java defaults.
	 */
	public MeasurementConfiguration() {
		this.serverMeasurement = true;
		this.satConnection = false;
		this.https = false;
		this.forceIpv4 = false;
		this.importInterval = 100;
		this.measurementServiceUpdates = 500;
		this.measurementByType = MeasurementByType.HOSTNAME;
	}

	/**
	 * @return the numberOfParallelDownloadStreams
	 */
	public int getNumberOfParallelDownloadStreams() {
		return numberOfParallelDownloadStreams;
	}

	/**
	 * @param numberOfParallelDownloadStreams
	 *            the numberOfParallelDownloadStreams to set
	 */
	public void setNumberOfParallelDownloadStreams(
			int numberOfParallelDownloadStreams) {
		this.numberOfParallelDownloadStreams = numberOfParallelDownloadStreams;
	}

	/**
	 * @return the numberOfParallelUploadStreams
	 */
	public int getNumberOfParallelUploadStreams() {
		return numberOfParallelUploadStreams;
	}

	/**
	 * @param numberOfParallelUploadStreams
	 *            the numberOfParallelUploadStreams to set
	 */
	public void setNumberOfParallelUploadStreams(
			int numberOfParallelUploadStreams) {
		this.numberOfParallelUploadStreams = numberOfParallelUploadStreams;
	}

	/**
	 * @return the numberOfTcpResponseTimeTests
	 */
	public int getNumberOfTcpResponseTimeTests() {
		return numberOfTcpResponseTimeTests;
	}

	/**
	 * @param numberOfTcpResponseTimeTests
	 *            the numberOfTcpResponseTimeTests to set
	 */
	public void setNumberOfTcpResponseTimeTests(int numberOfTcpResponseTimeTests) {
		this.numberOfTcpResponseTimeTests = numberOfTcpResponseTimeTests;
	}

	/**
	 * @return the numberOfIcmpResponseTimeTests
	 */
	public int getNumberOfIcmpResponseTimeTests() {
		return numberOfIcmpResponseTimeTests;
	}

	/**
	 * @param numberOfIcmpResponseTimeTests
	 *            the numberOfIcmpResponseTimeTests to set
	 */
	public void setNumberOfIcmpResponseTimeTests(
			int numberOfIcmpResponseTimeTests) {
		this.numberOfIcmpResponseTimeTests = numberOfIcmpResponseTimeTests;
	}

	/**
	 * @return the testPort
	 */
	public int getTestPort() {
		return testPort;
	}

	/**
	 * @param testPort
	 *            the testPort to set
	 */
	public void setTestPort(int testPort) {
		this.testPort = testPort;
	}

	/**
	 * @return the downloadDuration
	 */
	public int getDownloadDuration() {
		return downloadDuration;
	}

	/**
	 * @param downloadDuration
	 *            the downloadDuration to set
	 */
	public void setDownloadDuration(int downloadDuration) {
		this.downloadDuration = downloadDuration;
	}

	/**
	 * @return the uploadDuration
	 */
	public int getUploadDuration() {
		return uploadDuration;
	}

	/**
	 * @param uploadDuration
	 *            the uploadDuration to set
	 */
	public void setUploadDuration(int uploadDuration) {
		this.uploadDuration = uploadDuration;
	}

	/**
	 * @return the fixSocketBufferSize
	 */
	public int getFixSocketBufferSize() {
		return fixSocketBufferSize;
	}

	/**
	 * @param fixSocketBufferSize
	 *            the fixSocketBufferSize to set
	 */
	public void setFixSocketBufferSize(int fixSocketBufferSize) {
		this.fixSocketBufferSize = fixSocketBufferSize;
	}

	/**
	 * @return the testId
	 */
	public int getTestId() {
		return testId;
	}

	/**
	 * @param testId
	 *            the testId to set
	 */
	public void setTestId(int testId) {
		this.testId = testId;
	}

	/**
	 * @return the testSeriesId
	 */
	public int getTestSeriesId() {
		return testSeriesId;
	}

	/**
	 * @param testSeriesId
	 *            the testSeriesId to set
	 */
	public void setTestSeriesId(int testSeriesId) {
		this.testSeriesId = testSeriesId;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @return the referenceServer
	 */
	public String getReferenceServer() {
		return referenceServer;
	}

	/**
	 * @param referenceServer
	 *            the referenceServer to set
	 */
	public void setReferenceServer(String referenceServer) {
		this.referenceServer = referenceServer;
	}

	/**
	 * @return the testPortList
	 */
	public List<Integer> getTestPortList() {
		return testPortList;
	}

	/**
	 * @param testPortList
	 *            the testPortList to set
	 */
	public void setTestPortList(List<Integer> testPortList) {
		this.testPortList = testPortList;
		try {
			// Shuffles the caller's list in place, so the caller sees its own order change. A list
			// that refuses set throws UnsupportedOperationException, which is swallowed, and the
			// list keeps its order. A null list throws NullPointerException, which is not caught.
			Collections.shuffle(this.testPortList);
		} catch (UnsupportedOperationException e) {
			// do nothing
		}
	}

	/**
	 * @return the control Transfered bytes
	 */
	public long getControlTranseredBytes() {
		return controlTranseredBytes;
	}

	/**
	 * @param controlTranseredBytes
	 *            the control Transfered bytes to set
	 */
	public void setControlTranseredBytes(long controlTranseredBytes) {
		this.controlTranseredBytes = controlTranseredBytes;
	}

	/**
	 * @param controlTranseredBytes
	 *            the control Transfered bytes to add
	 */
	public void addControlTranseredBytes(long controlTranseredBytes) {
		// Adds to the running total rather than replacing it. Negative arguments lower it, and a
		// long overflow wraps.
		this.controlTranseredBytes += controlTranseredBytes;
	}

	/**
	 * @return the soft timout
	 */
	public int getSoftTimeout() {
		// Fixed at 2000 with no field or setter behind it. The hard timeout is four times this.
		return 2 * 1000;
	}

	/**
	 * @return the hard timout
	 */
	public int getHardTimeout() {
		// Fixed at 8000 with no field or setter behind it.
		return 8 * 1000;
	}

	/**
	 * @return the import Interval
	 */
	public long getImportInterval() {
		return importInterval;
	}

	/**
	 * @param importInterval
	 *            the import Interval to set
	 */
	public void setImportInterval(long importInterval) {
		this.importInterval = importInterval;
	}

	/**
	 * Path and file names are constants with no backing field, so no setter changes them.
	 */
	public String getCgiPath() {
		return "speedtest/";
	}

	public String getDownloadFilename() {
		return "downloadtest.php";
	}

	/**
	 * @return the initialize server filename
	 */
	public String getInitializeServerFilename() {
		return "initialise.php";
	}

	/**
	 * Returns the held instance itself, so changes made through it show in this configuration.
	 */
	public MeasurementRemoteValues getRemoteValues() {
		return remoteValues;
	}

	public void setRemoteValues(MeasurementRemoteValues remoteValues) {
		this.remoteValues = remoteValues;
	}

	public boolean isValidConfig() {

		return true;
	}

	/**
	 * @return the upload filename
	 */
	public String getUploadFilename() {
		return "uploadtest.php";
	}

	/**
	 * @return the upload result filename
	 */
	public Object getUploadResultFilename() {
		return "getupdresapplet.php";
	}

	/**
	 * @return the upload applet result filename
	 */
	public Object getUploadAppletResultFilename() {
		return "getUploadApplet.php";
	}

	/**
	 * @return the mobile subscription filename
	 */
	public Object getMobileSubscriptionFilename() {
		return "getMobileSubscriptionInfo.php";
	}

	/**
	 * @return the variable subscriptionIp
	 */
	public String getSubscriptionIp() {
		return subscriptionIp;
	}

	/**
	 * @param subscriptionIp
	 *            the variable subscriptionIp to set
	 */
	public void setSubscriptionIp(String subscriptionIp) {
		this.subscriptionIp = subscriptionIp;
	}

	/**
	 * @return the variable referenceServerIp
	 */
	public InetAddress getReferenceServerIp() {
		return referenceServerIp;
	}

	/**
	 * @param referenceServerIp
	 *            the variable referenceServerIp to set
	 */
	public void setReferenceServerIp(InetAddress referenceServerIp) {
		this.referenceServerIp = referenceServerIp;
	}

	/**
	 * @return the measurementByType
	 */
	public MeasurementByType getMeasurementByType() {
		return measurementByType;
	}

	/**
	 * @param measurementByType
	 *            the measurementByType to set
	 */
	public void setMeasurementByType(MeasurementByType measurementByType) {
		this.measurementByType = measurementByType;
	}

	/**
	 * @return the variable customRemoteMeasurementRequest
	 */
	public String getCustomRemoteMeasurementRequest() {
		return customRemoteMeasurementRequest;
	}

	/**
	 * @param customRemoteMeasurementRequest
	 *            the variable customRemoteMeasurementRequest to set
	 */
	public void setCustomRemoteMeasurementRequest(
			String customRemoteMeasurementRequest) {
		this.customRemoteMeasurementRequest = customRemoteMeasurementRequest;
	}

	/**
	 * Returns the wrapper as stored, which is null only after a setter was given null.
	 */
	public Boolean isServerMeasurement() {
		return serverMeasurement;
	}

	public Boolean isSatConnection() {
		return satConnection;
	}

	/**
	 * @param serverMeasurement
	 *            the variable serverMeasurement to set
	 */
	public void setServerMeasurement(Boolean serverMeasurement) {
		this.serverMeasurement = serverMeasurement;
	}

	/**
	 * @param satConnection
	 *            the variable satConnection to set
	 */
	public void setSatConnection(Boolean satConnection) {
		this.satConnection = satConnection;
	}

	/**
	 * @return the variable https
	 */
	public Boolean isHttps() {
		return this.https;
	}

	/**
	 * @param https
	 *            the variable https to set
	 */
	public void setHttps(Boolean https) {
		this.https = https;
	}

	/**
	 * @return the variable forceIpv4
	 */
	public Boolean isForceIpv4() {
		return this.forceIpv4;
	}

	/**
	 * @param forceIpv4
	 *            the variable forceIpv4 to set
	 */
	public void setForceIpv4(Boolean forceIpv4) {
		this.forceIpv4 = forceIpv4;
	}

	/**
	 * @return the variable MeasurementServiceUpdates
	 */
	public int getMeasurementServiceUpdates() {
		return this.measurementServiceUpdates;
	}

	/**
	 * @param measurementServiceUpdates
	 *            the variable MeasurementServiceUpdates to set
	 */
	public void setMeasurementServiceUpdates(int measurementServiceUpdates) {
		this.measurementServiceUpdates = measurementServiceUpdates;
	}

	/**
	 * Expects testPortList to have been set to a non-null list, and https, forceIpv4 and
	 * serverMeasurement to be non-null. Otherwise it throws NullPointerException.
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("--------------------------------------------------------------------------------\n");
		strBuilder.append(MeasurementConfiguration.class.getName() + ": \n");
		strBuilder.append("Test Port                         : " + getTestPort() + "\n");
		// Only downloadDuration is printed under this label. uploadDuration does not appear in the
		// output.
		strBuilder.append("Test Duration                     : " + downloadDuration + "\n");
		strBuilder.append("Number Parrallel Download Streams : "
				+ numberOfParallelDownloadStreams + "\n");
		strBuilder.append("Number Parrallel Upload Streams   : "
				+ numberOfParallelUploadStreams + "\n");
		strBuilder.append("Number TCP Response Time Tests    : "
				+ numberOfTcpResponseTimeTests + "\n");
		strBuilder.append("Fixed Buffer Size                 : "
				+ fixSocketBufferSize + "\n");
		strBuilder.append("Test ID                           : " + testId + "\n");
		strBuilder.append("Test Series ID                    : " + testSeriesId
				+ "\n");
		strBuilder.append("User ID                           : " + userId + "\n");
		strBuilder.append("Control Transfered Bytes          : "
				+ controlTranseredBytes + "\n");
		strBuilder.append("Import Interval                   : "
				+ importInterval + "\n");
		strBuilder.append("Reference Server                  : "
				+ referenceServer + "\n");
		strBuilder.append("Is HTTPS                          : "
				+ (https.booleanValue() ? "YES" : "NO") + "\n");
		strBuilder.append("Force IPv4                        : "
				+ (forceIpv4.booleanValue() ? "YES" : "NO") + "\n");
		strBuilder.append("Is Server Measurement             : "
				+ (serverMeasurement.booleanValue() ? "YES" : "NO") + "\n");
		strBuilder.append("Port List                         : "
				+ testPortList.toString() + "\n");
		strBuilder.append("Remote Values                     : \n");
		// The nested block brings its own dashed border lines.
		strBuilder.append(remoteValues.toString());
		strBuilder.append("--------------------------------------------------------------------------------\n");
		return strBuilder.toString();
	}

}
