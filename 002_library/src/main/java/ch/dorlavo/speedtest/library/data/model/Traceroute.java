package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "Traceroute")
@Order(elements = {
        "TestStartTime",
        "Valid",
        "HopCount",
        "TraceHop"
})
public class Traceroute {
    @Element(name = "TestStartTime", required = false)
    @Convert(EmptyStringConverter.class)
    protected String testStartTime;
    @Element(name = "Valid", required = true)
    protected int valid;
    // Boxed yet required, so it must be set before writing. Nothing here ties it to the size of
    // the hop list.
    @Element(name = "HopCount", required = true)
    protected Long hopCount;
    // Inline list, so each TraceHop element sits directly under Traceroute with no wrapping
    // element. Required, so a null list fails on write.
    @ElementList(name = "TraceHop", required = true, inline = true)
    protected List<TraceHop> traceHopList;
    @Element(name = "StartLocation", required = false)
    @Convert(EmptyStringConverter.class)
    protected String startLocation;
    @Element(name = "EndLocation", required = false)
    @Convert(EmptyStringConverter.class)
    protected String endLocation;

    /**
     * Gets the value of the testStartTime property.
     */
    public String getTestStartTime() {
        return testStartTime;
    }

    /**
     * Sets the value of the testStartTime property.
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
     * Gets the value of the hopCount property.
     */
    public Long getHopCount() {
        return hopCount;
    }

    /**
     * Sets the value of the hopCount property.
     */
    public void setHopCount(Long hopCount) {
        this.hopCount = hopCount;
    }

    /**
     * Gets the value of the traceHopList property, creating an empty list if none is set.
     */
    public List<TraceHop> getTraceHopList() {
        // Lazy creation gives callers a live list to add hops to, since there is no setter. It
        // also keeps the required list non-null once this getter has run.
        if (traceHopList == null) {
            traceHopList = new ArrayList<>();
        }
        return traceHopList;
    }

    /**
     * Gets the value of the startLocation property.
     */
    public String getStartLocation() {
        return startLocation;
    }

    /**
     * Sets the value of the startLocation property.
     */
    public void setStartLocation(String value) {
        this.startLocation = value;
    }

    /**
     * Gets the value of the endLocation property.
     */
    public String getEndLocation() {
        return endLocation;
    }

    /**
     * Sets the value of the endLocation property.
     */
    public void setEndLocation(String value) {
        this.endLocation = value;
    }
}
