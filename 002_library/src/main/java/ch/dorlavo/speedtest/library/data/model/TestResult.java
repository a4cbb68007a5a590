package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyLongConverter;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "TestResult")
@Order(elements = {
		"TestID",
		"SeriesID",
		"ScheduleInfo",
		"TestServer",
		"ClientTime",
		"ClientRetryTime",
		"ServerTime",
		"PublicIP",
		"Domain",
		"ImportPublicIP",
		"ImportDomain",
		"Download",
		"Upload",
		"ResponseTime",
		"IcmpTime",
		"DnsTime",
		"Traceroute",
		"FirstConnectTime",
})
public class TestResult {
    // Primitive long fields can never be null, so these required elements are always written, as 0
    // if never set.
    @Element(name = "TestID", required = true)
    protected long testID;
    @Element(name = "SeriesID", required = true)
    protected long seriesID;
    // Optional elements that are null are left out on write and stay null when absent on read.
    // @Convert takes effect only if the Serializer is built with an AnnotationStrategy.
    @Element(name = "ScheduleInfo", required = false)
    @Convert(EmptyStringConverter.class)
    protected String scheduleInfo;
    // Required reference elements must be non-null before writing and present when reading, or
    // Simple throws.
    @Element(name = "TestServer", required = true)
    @Convert(EmptyStringConverter.class)
    protected String testServer;
    @Element(name = "ClientTime", required = true)
    protected long clientTime;
    // Boxed Long, unlike ClientTime, so the field can hold null when the element is absent.
    @Element(name = "ClientRetryTime", required = false)
    @Convert(EmptyLongConverter.class)
    protected Long clientRetryTime;
    // ServerTime is kept as text rather than a number like ClientTime, and it is required.
    @Element(name = "ServerTime", required = true)
    @Convert(EmptyStringConverter.class)
    protected String serverTime;
    // PublicIP and Domain are required, while their Import counterparts below may be omitted.
    @Element(name = "PublicIP", required = true)
    @Convert(EmptyStringConverter.class)
    protected String publicIP;
    @Element(name = "Domain", required = true)
    @Convert(EmptyStringConverter.class)
    protected String domain;
    @Element(name = "ImportPublicIP", required = false)
    @Convert(EmptyStringConverter.class)
    protected String importPublicIP;
    @Element(name = "ImportDomain", required = false)
    @Convert(EmptyStringConverter.class)
    protected String importDomain;
    @Element(name = "Download", required = true)
    protected Download download;
    // Upload is an interface, so Simple writes the fields of whatever object is assigned here. It
    // records that object's concrete class in a class attribute so it can be rebuilt on read.
    @Element(name = "Upload", required = true)
    protected Upload upload;
    @Element(name = "ResponseTime", required = true)
    protected ResponseTime responseTime;
    // The remaining measurements are optional. A test without ICMP, DNS, traceroute or
    // first-connect data leaves them null, and they are not written.
    @Element(name = "IcmpTime", required = false)
    protected IcmpTime icmpTime;
    @Element(name = "DnsTime", required = false)
    protected DnsTime dnsTime;
    @Element(name = "Traceroute", required = false)
    protected Traceroute traceroute;
    @Element(name = "FirstConnectTime", required = false)
    protected FirstConnectTime firstConnectTime;

    /**
     * Gets the value of the testID property.
     */
    public long getTestID() {
        return testID;
    }

    /**
     * Sets the value of the testID property.
     */
    public void setTestID(long value) {
        this.testID = value;
    }

    /**
     * Gets the value of the seriesID property.
     */
    public long getSeriesID() {
        return seriesID;
    }

    /**
     * Sets the value of the seriesID property.
     */
    public void setSeriesID(long value) {
        this.seriesID = value;
    }

    /**
     * Gets the value of the scheduleInfo property.
     */
    public String getScheduleInfo() {
        return scheduleInfo;
    }

    /**
     * Sets the value of the scheduleInfo property.
     */
    public void setScheduleInfo(String value) {
        this.scheduleInfo = value;
    }

    /**
     * Gets the value of the testServer property.
     */
    public String getTestServer() {
        return testServer;
    }

    /**
     * Sets the value of the testServer property.
     */
    public void setTestServer(String value) {
        this.testServer = value;
    }

    /**
     * Gets the value of the clientTime property.
     */
    public long getClientTime() {
        return clientTime;
    }

    /**
     * Sets the value of the clientTime property.
     */
    public void setClientTime(long value) {
        this.clientTime = value;
    }

    /**
     * Gets the value of the clientRetryTime property.
     */
    public long getClientRetryTime() {
        return clientRetryTime != null ? clientRetryTime : 0L;
    }

    /**
     * Sets the value of the clientRetryTime property.
     */
    public void setClientRetryTime(long value) {
        // Autoboxes the argument, so this setter cannot put the field back to null.
        this.clientRetryTime = value;
    }

    /**
     * Gets the value of the serverTime property.
     */
    public String getServerTime() {
        return serverTime;
    }

    /**
     * Sets the value of the serverTime property.
     */
    public void setServerTime(String value) {
        this.serverTime = value;
    }

    /**
     * Gets the value of the publicIP property.
     */
    public String getPublicIP() {
        return publicIP;
    }

    /**
     * Sets the value of the publicIP property.
     */
    public void setPublicIP(String value) {
        this.publicIP = value;
    }

    /**
     * Gets the value of the domain property.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Sets the value of the domain property.
     */
    public void setDomain(String value) {
        this.domain = value;
    }

    /**
     * Gets the value of the importPublicIP property.
     */
    public String getImportPublicIP() {
        return importPublicIP;
    }

    /**
     * Sets the value of the importPublicIP property.
     */
    public void setImportPublicIP(String value) {
        this.importPublicIP = value;
    }

    /**
     * Gets the value of the importDomain property.
     */
    public String getImportDomain() {
        return importDomain;
    }

    /**
     * Sets the value of the importDomain property.
     */
    public void setImportDomain(String value) {
        this.importDomain = value;
    }

    /**
     * Gets the value of the download property.
     */
    public Download getDownload() {
        return download;
    }

    /**
     * Sets the value of the download property.
     */
    public void setDownload(Download value) {
        this.download = value;
    }

    /**
     * Gets the value of the upload property.
     */
    public Upload getUpload() {
        return upload;
    }

    /**
     * Sets the value of the upload property.
     */
    public void setUpload(Upload value) {
        this.upload = value;
    }

    /**
     * Gets the value of the responseTime property.
     */
    public ResponseTime getResponseTime() {
        return responseTime;
    }

    /**
     * Sets the value of the responseTime property.
     */
    public void setResponseTime(ResponseTime value) {
        this.responseTime = value;
    }

    /**
     *  Gets the value of the icmpTime property.
     */
    public IcmpTime getIcmpTime() {
        return icmpTime;
    }

    /**
     * Sets the value of the icmpTime property.
     */
    public void setIcmpTime(IcmpTime icmpTime) {
        this.icmpTime = icmpTime;
    }

    /**
     * Gets the value of the dnsTime property.
     */
    public DnsTime getDnsTime() {
        return dnsTime;
    }

    /**
     * Sets the value of the dnsTime property.
     */
    public void setDnsTime(DnsTime dnsTime) {
        this.dnsTime = dnsTime;
    }

    /**
     * Gets the value of the traceroute property.
     */
    public Traceroute getTraceroute() {
        return traceroute;
    }

    /**
     * Sets the value of the traceroute property.
     */
    public void setTraceroute(Traceroute traceroute) {
        this.traceroute = traceroute;
    }

    /**
     * Gets the value of the firstConnectTime property.
     */
    public FirstConnectTime getFirstConnectTime() {
        return firstConnectTime;
    }

    /**
     * Sets the value of the firstConnectTime property.
     */
    public void setFirstConnectTime(FirstConnectTime value) {
        this.firstConnectTime = value;
    }

}
