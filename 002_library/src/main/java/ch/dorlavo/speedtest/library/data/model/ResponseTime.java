package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyIntegerConverter;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyLongConverter;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "ResponseTime")
@Order(
        elements = {
                "TestStartTime",
                "Valid",
                "Limited",
                "Testport",
                "Duration",
                "Min",
                "Avg",
                "Max",
                "StartLocation",
                "EndLocation"
        }
)
public class ResponseTime {

    // TestStartTime, StartLocation and EndLocation are optional, use a converter and stay null
    // when absent.
    @Element(name = "TestStartTime", required = false)
    @Convert(EmptyStringConverter.class)
    protected String testStartTime;

    // Valid, Testport, Min, Avg and Max are required primitives, so a document missing any of them
    // fails to read.
    @Element(name = "Valid", required = true)
    protected int valid;

    // Limited is optional and boxed, so absence leaves null rather than 0. In Download, Limited is
    // a required primitive int.
    @Element(name = "Limited", required = false)
    @Convert(EmptyIntegerConverter.class)
    protected Integer limited;

    @Element(name = "Testport", required = true)
    protected int testport;

    // Duration is optional and boxed here. In Download it is a required primitive long.
    @Element(name = "Duration", required = false)
    @Convert(EmptyLongConverter.class)
    protected Long duration;

    @Element(name = "Min", required = true)
    protected long min;

    @Element(name = "Avg", required = true)
    protected long avg;

    @Element(name = "Max", required = true)
    protected long max;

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
     * Gets the value of the limited property.
     */
    public int getLimited() {
        return limited == null ? 0 : limited;
    }

    /**
     * Sets the value of the limited property.
     */
    public void setLimited(int value) {
        this.limited = value;
    }

    /**
     * Gets the value of the testport property.
     */
    public int getTestport() {
        return testport;
    }

    /**
     * Sets the value of the testport property.
     */
    public void setTestport(int value) {
        this.testport = value;
    }

    /**
     * Gets the value of the duration property.
     */
    public long getDuration() {
        return duration == null ? 0L : duration;
    }

    /**
     * Sets the value of the duration property.
     */
    public void setDuration(long value) {
        this.duration = value;
    }

    /**
     * Gets the value of the min property.
     */
    public long getMin() {
        return min;
    }

    /**
     * Sets the value of the min property.
     */
    public void setMin(long value) {
        this.min = value;
    }

    /**
     * Gets the value of the avg property.
     */
    public long getAvg() {
        return avg;
    }

    /**
     * Sets the value of the avg property.
     */
    public void setAvg(long value) {
        this.avg = value;
    }

    /**
     * Gets the value of the max property.
     */
    public long getMax() {
        return max;
    }

    /**
     * Sets the value of the max property.
     */
    public void setMax(long value) {
        this.max = value;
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
