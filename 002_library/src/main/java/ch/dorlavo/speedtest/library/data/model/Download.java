package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyLongConverter;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Maps the Download element for the Simple XML serializer. A field marked required makes reading
 * fail when its element is missing. An optional field keeps its Java default when absent, so
 * primitives read as 0 and objects as null.
 */
@Root(name="Download")
@Order(
        elements = {
                "TestStartTime",
                "Valid",
                "Limited",
                "Testport",
                "TcpResponseTime",
                "HttpGetResponseTime",
                "Duration",
                "InitWaitTime",
                "MaxPauseTime",
                "Interval",
                "Min",
                "Avg",
                "Max",
                "MaxPause",
                "StartLocation",
                "EndLocation",
                "Bytes",
                "BytesTotal",
                "NumberOfStreams",
                "StreamBytes",
                "Stream"
        }
)
public class Download {

    // The @Convert converters in this class take effect only when the Persister is built with an
    // AnnotationStrategy. Without one, these fields are bound like plain elements.
    @Element(name="TestStartTime", required=false)
    @Convert(EmptyStringConverter.class)
    protected String testStartTime;

    // Valid, Limited and Testport are required ints, so a document that lacks any of them fails to
    // read.
    @Element(name="Valid", required=true)
    protected int valid;

    @Element(name="Limited", required=true)
    protected int limited;

    @Element(name="Testport", required=true)
    protected int testport;

    // This is a boxed Long, so an absent TcpResponseTime stays null rather than becoming 0. The
    // same holds for HttpGetResponseTime, InitWaitTime and MaxPauseTime below.
    @Element(name="TcpResponseTime", required=false)
    @Convert(EmptyLongConverter.class)
    protected Long tcpResponseTime;

    @Element(name="HttpGetResponseTime", required=false)
    @Convert(EmptyLongConverter.class)
    protected Long httpGetResponseTime;

    // Duration, Interval, Min, Avg and Max are required primitive longs, so each must be present
    // in the document.
    @Element(name="Duration", required=true)
    protected long duration;

    @Element(name="InitWaitTime", required=false)
    @Convert(EmptyLongConverter.class)
    protected Long initWaitTime;

    @Element(name="MaxPauseTime", required=false)
    @Convert(EmptyLongConverter.class)
    protected Long maxPauseTime;

    @Element(name="Interval", required=true)
    protected long interval;

    @Element(name="Min", required=true)
    protected long min;

    @Element(name="Avg", required=true)
    protected long avg;

    @Element(name="Max", required=true)
    protected long max;

    // Unlike MaxPauseTime, MaxPause is kept as text and has no converter. It stays null when
    // absent.
    @Element(name="MaxPause", required=false)
    protected String maxPause;

    @Element(name="StartLocation", required=false)
    @Convert(EmptyStringConverter.class)
    protected String startLocation;

    @Element(name="EndLocation", required=false)
    @Convert(EmptyStringConverter.class)
    protected String endLocation;

    // Bytes is required but held as text, while BytesTotal below is a required long.
    @Element(name="Bytes", required=true)
    @Convert(EmptyStringConverter.class)
    protected String bytes;

    @Element(name="BytesTotal", required=true)
    protected long bytesTotal;

    // This element is optional but the field is a primitive. An absent NumberOfStreams therefore
    // reads as 0, the same as an explicit zero.
    @Element(name="NumberOfStreams", required=false)
    protected int numberOfStreams;

    // This is an inline list, so each entry appears as a repeated sibling element with no wrapping
    // element. The list is optional, and the field stays null when no entries are present. Stream
    // below works the same way.
    @ElementList(name="StreamBytes", inline=true, required=false)
    protected List<StreamBytes> streamBytes;

    @ElementList(name="Stream", inline=true, required=false)
    protected List<Stream> stream;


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
     * Gets the value of the limited property.
     * 
     */
    public int getLimited() {
        return limited;
    }

    /**
     * Sets the value of the limited property.
     * 
     */
    public void setLimited(int value) {
        this.limited = value;
    }

    /**
     * Gets the value of the testport property.
     * 
     */
    public int getTestport() {
        return testport;
    }

    /**
     * Sets the value of the testport property.
     * 
     */
    public void setTestport(int value) {
        this.testport = value;
    }

	/**
	 * Gets the value of the TcpResponseTime property.
	 * 
	 */
	public long getTcpResponseTime() {
		return tcpResponseTime != null ? tcpResponseTime : 0L;
	}

	/**
	 * Sets the value of the TcpResponseTime property.
	 * 
	 */
	public void setTcpResponseTime(long value) {
		this.tcpResponseTime = value;
	}

	/**
	 * Gets the value of the HttpGetResponseTime property.
	 * 
	 */
	public long getHttpGetResponseTime() {
		return httpGetResponseTime != null ? httpGetResponseTime : 0L;
	}

	/**
	 * Sets the value of the HttpGetResponseTime property.
	 * 
	 */
	public void setHttpGetResponseTime(long value) {
		this.httpGetResponseTime = value;
	}

    /**
     * Gets the value of the duration property.
     * 
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     * 
     */
    public void setDuration(long value) {
        this.duration = value;
    }

	/**
	 * Gets the value of the InitWaitTime property.
	 * 
	 */
	public long getInitWaitTime() {
		return initWaitTime != null ? initWaitTime : 0L;
	}

	/**
	 * Sets the value of the InitWaitTime property.
	 * 
	 */
	public void setInitWaitTime(long value) {
		this.initWaitTime = value;
	}

	/**
	 * Gets the value of the MaxPauseTime property.
	 * 
	 */
	public long getMaxPauseTime() {
		return maxPauseTime != null ? maxPauseTime : 0L;
	}

	/**
	 * Sets the value of the MaxPauseTime property.
	 * 
	 */
	public void setMaxPauseTime(long value) {
		this.maxPauseTime = value;
	}

    /**
     * Gets the value of the interval property.
     * 
     */
    public long getInterval() {
        return interval;
    }

    /**
     * Sets the value of the interval property.
     * 
     */
    public void setInterval(long value) {
        this.interval = value;
    }

    /**
     * Gets the value of the min property.
     * 
     */
    public long getMin() {
        return min;
    }

    /**
     * Sets the value of the min property.
     * 
     */
    public void setMin(long value) {
        this.min = value;
    }

    /**
     * Gets the value of the avg property.
     * 
     */
    public long getAvg() {
        return avg;
    }

    /**
     * Sets the value of the avg property.
     * 
     */
    public void setAvg(long value) {
        this.avg = value;
    }

    /**
     * Gets the value of the max property.
     * 
     */
    public long getMax() {
        return max;
    }

    /**
     * Sets the value of the max property.
     * 
     */
    public void setMax(long value) {
        this.max = value;
    }

	/**
	 * Gets the value of the MaxPause property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMaxPause() {
		return maxPause;
	}

	/**
	 * Sets the value of the MaxPause property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMaxPause(String value) {
		this.maxPause = value;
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

    /**
     * Gets the value of the bytes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBytes() {
        return bytes;
    }

    /**
     * Sets the value of the bytes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBytes(String value) {
        this.bytes = value;
    }

    /**
     * Gets the value of the bytesTotal property.
     * 
     */
    public long getBytesTotal() {
        return bytesTotal;
    }

    /**
     * Sets the value of the bytesTotal property.
     * 
     */
    public void setBytesTotal(long value) {
        this.bytesTotal = value;
    }

    /**
     * Gets the value of the numberOfStreams property.
     * 
     */
    public int getNumberOfStreams() {
        return numberOfStreams;
    }

    /**
     * Sets the value of the numberOfStreams property.
     * 
     */
    public void setNumberOfStreams(int value) {
        this.numberOfStreams = value;
    }

    /**
     * Gets the value of the streamBytes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the streamBytes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStreamBytes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StreamBytes }
     * 
     * 
     */
    public List<StreamBytes> getStreamBytes() {
        // The list is created on first access, so callers always get a list they can add to, even
        // when the document had no StreamBytes entries.
        if (streamBytes == null) {
            streamBytes = new ArrayList<StreamBytes>();
        }
        return this.streamBytes;
    }

    /**
     * Gets the value of the stream property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the stream property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStream().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Stream }
     * 
     * 
     */
    public List<Stream> getStream() {
        // The list is created on first access, so a document without Stream entries still yields
        // an empty, writable list.
        if (stream == null) {
            stream = new ArrayList<Stream>();
        }
        return this.stream;
    }

}
