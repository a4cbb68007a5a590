package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyIntegerConverter;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "TCPParameter")
@Order(
        elements = {
                "LocalIP",
                "LocalIP80",
                "LocalIPv6",
                "Web100Output",
                "MSS",
                "RWIN",
                "WScale",
                "RWIN_Used",
                "Timestamps",
                "SACK"
        }
)
public class TCPParameter {

    // LocalIP is required. LocalIP80 and LocalIPv6 below are optional and stay null when absent.
    @Element(name = "LocalIP", required = true)
    @Convert(EmptyStringConverter.class)
    protected String localIP;

    @Element(name = "LocalIP80", required = false)
    @Convert(EmptyStringConverter.class)
    protected String localIP80;

    @Element(name = "LocalIPv6", required = false)
    @Convert(EmptyStringConverter.class)
    protected String localIPv6;

    // Web100Output is optional but the field is a primitive, so an absent element reads as 0.
    @Element(name = "Web100Output", required = false)
    protected int web100Output;

    // MSS, RWIN and WScale are required ints, so a document lacking any of them fails to read.
    @Element(name = "MSS", required = true)
    protected int mss;

    @Element(name = "RWIN", required = true)
    protected int rwin;

    @Element(name = "WScale", required = true)
    protected int wScale;

    // The XML name RWIN_Used is given explicitly and differs from the field name. The field is a
    // boxed Integer, so absence leaves null.
    @Element(name = "RWIN_Used", required = false)
    @Convert(EmptyIntegerConverter.class)
    protected Integer rwinUsed;

    // Timestamps is a required long, while the other numeric fields in this class are ints.
    @Element(name = "Timestamps", required = true)
    protected long timestamps;

    @Element(name = "SACK", required = true)
    protected int sack;

    /**
     * Gets the value of the localIP property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalIP() {
        return localIP;
    }

    /**
     * Sets the value of the localIP property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalIP(String value) {
        this.localIP = value;
    }

    /**
     * Gets the value of the localIP80 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalIP80() {
        return localIP80;
    }

    /**
     * Sets the value of the localIP80 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalIP80(String value) {
        this.localIP80 = value;
    }

    /**
     * Gets the value of the web100Output property.
     * 
     */
    public int getWeb100Output() {
        return web100Output;
    }

    /**
     * Sets the value of the web100Output property.
     * 
     */
    public void setWeb100Output(int value) {
        this.web100Output = value;
    }

    /**
     * Gets the value of the mss property.
     * 
     */
    public int getMSS() {
        return mss;
    }

    /**
     * Sets the value of the mss property.
     * 
     */
    public void setMSS(int value) {
        this.mss = value;
    }

    /**
     * Gets the value of the rwin property.
     * 
     */
    public int getRWIN() {
        return rwin;
    }

    /**
     * Sets the value of the rwin property.
     * 
     */
    public void setRWIN(int value) {
        this.rwin = value;
    }

    /**
     * Gets the value of the wScale property.
     * 
     */
    public int getWScale() {
        return wScale;
    }

    /**
     * Sets the value of the wScale property.
     * 
     */
    public void setWScale(int value) {
        this.wScale = value;
    }

    /**
     * Gets the value of the timestamps property.
     * 
     */
    public long getTimestamps() {
        return timestamps;
    }

    /**
     * Sets the value of the timestamps property.
     * 
     */
    public void setTimestamps(long value) {
        this.timestamps = value;
    }

    /**
     * Gets the value of the sack property.
     * 
     */
    public int getSACK() {
        return sack;
    }

    /**
     * Sets the value of the sack property.
     * 
     */
    public void setSACK(int value) {
        this.sack = value;
    }

    // Accessor order has no effect on the XML, because element order comes only from @Order.
    public String getLocalIPv6() {
        return localIPv6;
    }

    public void setLocalIPv6(String localIPv6) {
        this.localIPv6 = localIPv6;
    }

    public Integer getRwinUsed() {
        return rwinUsed;
    }

    public void setRwinUsed(Integer rwinUsed) {
        this.rwinUsed = rwinUsed;
    }

}
