package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "FirstConnectTime")
@Order(elements = {"TestStartTime", "Valid", "FCT", "StartLocation", "EndLocation"})
public class FirstConnectTime {

    // TestStartTime is required here. In Download, IcmpTime and ResponseTime it is optional.
    @Element(name = "TestStartTime", required = true)
    @Convert(EmptyStringConverter.class)
    protected String testStartTime;

    // Valid is optional but the field is a primitive, so an absent element reads as 0.
    @Element(name = "Valid", required = false)
    protected int valid;

    // FCT is a required long. Its getter and setter use the upper-case name.
    @Element(name = "FCT", required = true)
    protected long fct;

    @Element(name = "StartLocation", required = true)
    @Convert(EmptyStringConverter.class)
    protected String startLocation;

    @Element(name = "EndLocation", required = true)
    @Convert(EmptyStringConverter.class)
    protected String endLocation;

    /**
     * Gets the value of the testStartTime property.
     *
     * @return possible object is {@link String }
     */
    public String getTestStartTime() {
        return testStartTime;
    }

    /**
     * Sets the value of the testStartTime property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTestStartTime(String value) {
        this.testStartTime = value;
    }

    /**
     * Gets the value of the valid property.
     */
    public int getValid() {
        return valid;
    }

    /**
     * Sets the value of the valid property.
     */
    public void setValid(int value) {
        this.valid = value;
    }

    /**
     * Gets the value of the FCT property.
     */
    public long getFCT() {
        return fct;
    }

    /**
     * Sets the value of the FCT property.
     */
    public void setFCT(long value) {
        this.fct = value;
    }

    /**
     * Gets the value of the startLocation property.
     *
     * @return possible object is {@link String }
     */
    public String getStartLocation() {
        return startLocation;
    }

    /**
     * Sets the value of the startLocation property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStartLocation(String value) {
        this.startLocation = value;
    }

    /**
     * Gets the value of the endLocation property.
     *
     * @return possible object is {@link String }
     */
    public String getEndLocation() {
        return endLocation;
    }

    /**
     * Sets the value of the endLocation property.
     *
     * @param value allowed object is {@link String }
     */
    public void setEndLocation(String value) {
        this.endLocation = value;
    }

}
