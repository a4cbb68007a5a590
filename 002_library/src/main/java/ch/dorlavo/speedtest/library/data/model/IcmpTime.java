package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name="IcmpTime")
@Order(
        elements = { "TestStartTime",
                "Valid",
                "Min",
                "Avg",
                "Max",
                "StartLocation",
                "EndLocation"
        }
)
public class IcmpTime {

    // TestStartTime, StartLocation and EndLocation are optional and stay null when absent. Their
    // converter applies only when the Persister uses an AnnotationStrategy.
    @Element(name="TestStartTime", required=false)
    @Convert(EmptyStringConverter.class)
    protected String testStartTime;

    // Valid is a required int, so a document without it fails to read.
    @Element(name="Valid", required=true)
    protected int valid;

    // Min, Avg and Max are boxed Long but still required, so reading fails when any one is absent.
    // Their setters accept null, unlike the primitive-long setters in Download and ResponseTime.
    @Element(name="Min", required=true)
    protected Long min;

    @Element(name="Avg", required=true)
    protected Long avg;

    @Element(name="Max", required=true)
    protected Long max;

    @Element(name="StartLocation", required=false)
    @Convert(EmptyStringConverter.class)
    protected String startLocation;

    @Element(name="EndLocation", required=false)
    @Convert(EmptyStringConverter.class)
    protected String endLocation;

    /**
     * Gets the value of the testStartTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTestStartTime() {
        return testStartTime;
    }

    /**
     * Sets the value of the testStartTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTestStartTime(String value) {
        this.testStartTime = value;
    }

    /**
     * Gets the value of the valid property.
     * 
     */
    public int getValid() {
        return valid;
    }

    /**
     * Sets the value of the valid property.
     * 
     */
    public void setValid(int value) {
        this.valid = value;
    }

    /**
     * Gets the value of the min property.
     * 
     */
    public Long getMin() {
        return min;
    }

    /**
     * Sets the value of the min property.
     * 
     */
    public void setMin(Long value) {
        this.min = value;
    }

    /**
     * Gets the value of the avg property.
     * 
     */
    public Long getAvg() {
        return avg;
    }

    /**
     * Sets the value of the avg property.
     * 
     */
    public void setAvg(Long value) {
        this.avg = value;
    }

    /**
     * Gets the value of the max property.
     * 
     */
    public Long getMax() {
        return max;
    }

    /**
     * Sets the value of the max property.
     * 
     */
    public void setMax(Long value) {
        this.max = value;
    }

    /**
     * Gets the value of the startLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStartLocation() {
        return startLocation;
    }

    /**
     * Sets the value of the startLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStartLocation(String value) {
        this.startLocation = value;
    }

    /**
     * Gets the value of the endLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndLocation() {
        return endLocation;
    }

    /**
     * Sets the value of the endLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndLocation(String value) {
        this.endLocation = value;
    }

}
