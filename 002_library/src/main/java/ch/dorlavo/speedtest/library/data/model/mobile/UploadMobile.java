package ch.dorlavo.speedtest.library.data.model.mobile;

import ch.dorlavo.speedtest.library.data.model.StreamBytes;
import ch.dorlavo.speedtest.library.data.model.Upload;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * <p>Java class for Upload_Type complex type.
 */
@Order(elements = {"TestStartTime", "Valid", "Limited", "Testport", "TcpResponseTime", "DataWriteWaitTime",
        "Duration", "InitWaitTime", "MaxPauseTime", "Interval", "Min", "Avg", "Max",
        "ClientMin", "ClientAvg", "ClientMax", "MaxPause",
        "StartLocation", "EndLocation",
        "Bytes", "BytesTotal",
        "NumberOfStreams", "StreamBytes"})
@Root(name = "Upload")
public class UploadMobile implements Upload {


    // This class shares the root name Upload with UploadWireline, so the class handed to the
    // serializer decides which element set is expected. Here the client values are named
    // ClientMin/ClientAvg/ClientMax, not MinClient as in the wireline form. TestStartTime is
    // optional and stays null when absent.
    @Element(name = "TestStartTime", required = false)
    @Convert(value = EmptyStringConverter.class)
    protected String testStartTime;
    @Element(name = "Valid", required = true)
    protected int valid;
    @Element(name = "Limited", required = true)
    protected int limited;
    @Element(name = "Testport", required = true)
    protected int testport;
    // The optional primitive elements (TcpResponseTime, DataWriteWaitTime, InitWaitTime,
    // MaxPauseTime, the Client values and MaxPause) stay 0 when absent. A read therefore cannot
    // tell a missing value from a real 0. On write they are always emitted, because a primitive is
    // never null.
    @Element(name = "TcpResponseTime", required = false)
    protected long tcpResponseTime;
    @Element(name = "DataWriteWaitTime", required = false)
    protected long dataWriteWaitTime;
    @Element(name = "Duration", required = true)
    protected long duration;
    @Element(name = "InitWaitTime", required = false)
    protected long initWaitTime;
    @Element(name = "MaxPauseTime", required = false)
    protected long maxPauseTime;
    @Element(name = "Interval", required = true)
    protected long interval;
    @Element(name = "Min", required = true)
    protected long min;
    @Element(name = "Avg", required = true)
    protected long avg;
    @Element(name = "Max", required = true)
    protected long max;
    @Element(name = "ClientMin", required = false)
    protected long clientMin;
    @Element(name = "ClientAvg", required = false)
    protected long clientAvg;
    @Element(name = "ClientMax", required = false)
    protected long clientMax;
    @Element(name = "MaxPause", required = false)
    protected long maxPause;
    // StartLocation, EndLocation and Bytes are required Strings. A null in any of them at write
    // time makes serialization fail.
    @Element(name = "StartLocation", required = true)
    @Convert(value = EmptyStringConverter.class)
    protected String startLocation;
    @Element(name = "EndLocation", required = true)
    @Convert(value = EmptyStringConverter.class)
    protected String endLocation;
    // Bytes is held as text while BytesTotal is a long, and nothing here checks one against the
    // other.
    @Element(name = "Bytes", required = true)
    @Convert(value = EmptyStringConverter.class)
    protected String bytes;
    @Element(name = "BytesTotal", required = true)
    protected long bytesTotal;
    // NumberOfStreams is not derived from the StreamBytes list, so the caller keeps the two
    // consistent.
    @Element(name = "NumberOfStreams", required = false)
    protected int numberOfStreams;
    // Because the list is inline, each StreamBytes entry is written as a direct sibling element
    // with no wrapping list element. When no entries are present, the field stays null after a
    // read.
    @ElementList(name = "StreamBytes", inline = true, required = false)
    protected List<StreamBytes> streamBytes;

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
     * Gets the value of the limited property.
     */
    public int getLimited() {
        return limited;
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
     * Gets the value of the tcpResponseTime property.
     */
    public long getTcpResponseTime() {
        return tcpResponseTime;
    }

    /**
     * Sets the value of the tcpResponseTime property.
     */
    public void setTcpResponseTime(long value) {
        this.tcpResponseTime = value;
    }

    /**
     * Gets the value of the dataWriteWaitTime property.
     */
    public long getDataWriteWaitTime() {
        return dataWriteWaitTime;
    }

    /**
     * Sets the value of the dataWriteWaitTime property.
     */
    public void setDataWriteWaitTime(long value) {
        this.dataWriteWaitTime = value;
    }

    /**
     * Gets the value of the duration property.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     */
    public void setDuration(long value) {
        this.duration = value;
    }

    /**
     * Gets the value of the initWaitTime property.
     */
    public long getInitWaitTime() {
        return initWaitTime;
    }

    /**
     * Sets the value of the initWaitTime property.
     */
    public void setInitWaitTime(long value) {
        this.initWaitTime = value;
    }

    /**
     * Gets the value of the maxPauseTime property.
     */
    public long getMaxPauseTime() {
        return maxPauseTime;
    }

    /**
     * Sets the value of the maxPauseTime property.
     */
    public void setMaxPauseTime(long value) {
        this.maxPauseTime = value;
    }

    /**
     * Gets the value of the interval property.
     */
    public long getInterval() {
        return interval;
    }

    /**
     * Sets the value of the interval property.
     */
    public void setInterval(long value) {
        this.interval = value;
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
     * Gets the value of the clientMin property.
     */
    public long getClientMin() {
        return clientMin;
    }

    /**
     * Sets the value of the clientMin property.
     */
    public void setClientMin(long value) {
        this.clientMin = value;
    }

    /**
     * Gets the value of the clientAvg property.
     */
    public long getClientAvg() {
        return clientAvg;
    }

    /**
     * Sets the value of the clientAvg property.
     */
    public void setClientAvg(long value) {
        this.clientAvg = value;
    }

    /**
     * Gets the value of the clientMax property.
     */
    public long getClientMax() {
        return clientMax;
    }

    /**
     * Sets the value of the clientMax property.
     */
    public void setClientMax(long value) {
        this.clientMax = value;
    }

    /**
     * Gets the value of the maxPause property.
     */
    public long getMaxPause() {
        return maxPause;
    }

    /**
     * Sets the value of the maxPause property.
     */
    public void setMaxPause(long value) {
        this.maxPause = value;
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

    /**
     * Gets the value of the bytes property.
     */
    public String getBytes() {
        return bytes;
    }

    /**
     * Sets the value of the bytes property.
     */
    public void setBytes(String value) {
        this.bytes = value;
    }

    /**
     * Gets the value of the bytesTotal property.
     */
    public long getBytesTotal() {
        return bytesTotal;
    }

    /**
     * Sets the value of the bytesTotal property.
     */
    public void setBytesTotal(long value) {
        this.bytesTotal = value;
    }

    /**
     * Gets the value of the numberOfStreams property.
     */
    public int getNumberOfStreams() {
        return numberOfStreams;
    }

    /**
     * Sets the value of the numberOfStreams property.
     */
    public void setNumberOfStreams(int value) {
        this.numberOfStreams = value;
    }

    /**
     * Gets the value of the streamBytes property.
     */
    public List<StreamBytes> getStreamBytes() {
        // The list is created on first call so callers never get null. The live list is returned
        // and there is no setter, so entries are added through this getter and show up on the next
        // write.
        if (streamBytes == null) {
            streamBytes = new ArrayList<StreamBytes>();
        }
        return this.streamBytes;
    }

}
