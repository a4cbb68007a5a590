package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Order(elements = {"TestStartTime", "Valid", "DnsServerName", "DnsServerIpAddress", "DnsTestServer", "DnsTime1st", "DnsTime2nd", "StartLocation", "EndLocation"})
@Root(name = "DnsTime")
public class DnsTime
    {

    // Kept as text, unlike the Date in DnsResult, and no parsing happens here.
    @Element(name = "TestStartTime", required = false)
    @Convert(EmptyStringConverter.class)
    protected String testStartTime;

    // Required and a primitive int, so on read the element must be present and numeric. It is
    // always written, even when left at 0.
    @Element(name = "Valid", required = true)
    protected int valid;

    @Element(name = "DnsServerName", required = false)
    @Convert(EmptyStringConverter.class)
    protected String dnsServerName;

    // Plain text, with no address parsing here, unlike the InetAddress in DnsResult.
    @Element(name = "DnsServerIpAddress", required = false)
    @Convert(EmptyStringConverter.class)
    protected String dnsServerIpAddress;

    // Optional and separate from DnsServerName, so either one may be null alone.
    @Element(name = "DnsTestServer", required = false)
    @Convert(EmptyStringConverter.class)
    protected String dnsTestServer;

    // Both timings are required. A missing element fails deserialization, and writing while either
    // Long is null fails in Simple XML.
    @Element(name = "DnsTime1st", required = true)
    protected Long dnsTime1st;

    @Element(name = "DnsTime2nd", required = true)
    protected Long dnsTime2nd;

    // Optional, so a null location is left out when serialized.
    @Element(name = "StartLocation", required = false)
    @Convert(EmptyStringConverter.class)
    protected String startLocation;

    @Element(name = "EndLocation", required = false)
    @Convert(EmptyStringConverter.class)
    protected String endLocation;

    /**
     * Gets the value of the testStartTime property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTestStartTime()
        {
        return testStartTime;
        }

    /**
     * Sets the value of the testStartTime property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTestStartTime(String value)
        {
        this.testStartTime = value;
        }

    /**
     * Gets the value of the valid property.
     * 
     */
    public int getValid()
        {
        return valid;
        }

    /**
     * Sets the value of the valid property.
     * 
     */
    public void setValid(int value)
        {
        this.valid = value;
        }

    /**
     * @return the dnsServerName
     */
    public String getDnsServerName()
        {
        return dnsServerName;
        }

    /**
     * @param dnsServerName
     *            the dnsServerName to set
     */
    public void setDnsServerName(String dnsServerName)
        {
        this.dnsServerName = dnsServerName;
        }

    /**
     * @return the dnsServerIpAddress
     */
    public String getDnsServerIpAddress()
        {
        return dnsServerIpAddress;
        }

    /**
     * @param dnsServerIpAddress
     *            the dnsServerIpAddress to set
     */
    public void setDnsServerIpAddress(String dnsServerIpAddress)
        {
        this.dnsServerIpAddress = dnsServerIpAddress;
        }

    /**
     * @return the dnsTestServer
     */
    public String getDnsTestServer()
        {
        return dnsTestServer;
        }

    /**
     * @param dnsTestServer
     *            the dnsTestServer to set
     */
    public void setDnsTestServer(String dnsTestServer)
        {
        this.dnsTestServer = dnsTestServer;
        }

    /**
     * Gets the value of the dnsTime1st property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getDnsTime1st()
        {
        return dnsTime1st;
        }

    /**
     * Sets the value of the dnsTime1st property.
     * 
     * @param value
     *            allowed object is {@link Long }
     * 
     */
    public void setDnsTime1st(Long value)
        {
        this.dnsTime1st = value;
        }

    /**
     * Gets the value of the dnsTime2nd property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getDnsTime2nd()
        {
        return dnsTime2nd;
        }

    /**
     * Sets the value of the dnsTime2nd property.
     * 
     * @param value
     *            allowed object is {@link Long }
     * 
     */
    public void setDnsTime2nd(Long value)
        {
        this.dnsTime2nd = value;
        }

    /**
     * Gets the value of the startLocation property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStartLocation()
        {
        return startLocation;
        }

    /**
     * Sets the value of the startLocation property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setStartLocation(String value)
        {
        this.startLocation = value;
        }

    /**
     * Gets the value of the endLocation property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEndLocation()
        {
        return endLocation;
        }

    /**
     * Sets the value of the endLocation property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEndLocation(String value)
        {
        this.endLocation = value;
        }

    }
