/*
 * Maps the wireline form of an upload measurement to and from an XML "Upload" element with Simple
 * XML, and implements the shared Upload interface as the mobile upload class does. Each field is
 * bound to its element by its annotation, and @Order fixes the sequence in which the child
 * elements are written, with the Stream entries last. The values are plain state, set either by
 * the deserializer or through the setters, and the only logic is the lazy creation of the stream
 * list.
 */
package ch.dorlavo.speedtest.library.data.model.wireline;

import ch.dorlavo.speedtest.library.data.model.Stream;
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
@Order(elements = {"Valid", "Limited", "Testport", "Duration",
        "Interval", "Min", "Avg", "Max", "MaxPause", "Bytes", "BytesTotal",
        "MinClient", "AvgClient", "MaxClient", "MaxPauseClient", "BytesTotalClient",
        "NumberOfStreams", "Stream"})
@Root(name = "Upload")
public class UploadWireline implements Upload {

    // Fields marked required=true must appear in the XML being read, or Simple XML rejects the
    // document.
    @Element(name = "Valid", required = true)
    protected int valid;
    @Element(name = "Limited", required = true)
    protected int limited;
    @Element(name = "Testport", required = true)
    protected int testport;
    @Element(name = "Duration", required = true)
    protected long duration;
    @Element(name = "Interval", required = true)
    protected long interval;
    @Element(name = "Min", required = true)
    protected long min;
    @Element(name = "Avg", required = true)
    protected long avg;
    @Element(name = "Max", required = true)
    protected long max;
    // MaxPause is required here, whereas the mobile upload class treats it as optional.
    @Element(name = "MaxPause", required = true)
    protected long maxPause;
    // Bytes is kept as text and passes through EmptyStringConverter, unlike BytesTotal, which is a
    // long.
    @Element(name = "Bytes", required = true)
    @Convert(value = EmptyStringConverter.class)
    protected String bytes;
    @Element(name = "BytesTotal", required = true)
    protected long bytesTotal;
    // The XML names put Client after the measure (MinClient), while the Java names put it first
    // (clientMin). The name attribute, not the field name, decides the element, so the getters
    // keep the clientMin form also used by the mobile class.
    @Element(name = "MinClient", required = false)
    protected long clientMin;
    @Element(name = "AvgClient", required = false)
    protected long clientAvg;
    @Element(name = "MaxClient", required = false)
    protected long clientMax;
    // An optional primitive keeps 0 when its element is absent, so a missing value cannot be told
    // apart from a real 0.
    @Element(name = "MaxPauseClient", required = false)
    protected long maxPauseClient;
    @Element(name = "BytesTotalClient", required = false)
    protected long bytesTotalClient;
    @Element(name = "NumberOfStreams", required = false)
    protected int numberOfStreams;
    // With inline=true, each Stream entry is written as a repeated element directly inside Upload,
    // with no wrapper element, after NumberOfStreams.
    @ElementList(name = "Stream", inline = true, required = false)
    protected List<Stream> stream;

    public int getValid() {
        return this.valid;
    }

    public void setValid(final int valid) {
        this.valid = valid;
    }

    public int getLimited() {
        return this.limited;
    }

    public void setLimited(final int limited) {
        this.limited = limited;
    }

    public int getTestport() {
        return this.testport;
    }

    public void setTestport(final int testport) {
        this.testport = testport;
    }


    public long getDuration() {
        return this.duration;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public long getInterval() {
        return this.interval;
    }

    public void setInterval(final long interval) {
        this.interval = interval;
    }

    public long getMin() {
        return this.min;
    }

    public void setMin(final long min) {
        this.min = min;
    }

    public long getAvg() {
        return this.avg;
    }

    public void setAvg(final long avg) {
        this.avg = avg;
    }

    public long getMax() {
        return this.max;
    }

    public void setMax(final long max) {
        this.max = max;
    }

    public long getMaxPause() {
        return this.maxPause;
    }

    public void setMaxPause(final long maxPause) {
        this.maxPause = maxPause;
    }

    public String getBytes() {
        return this.bytes;
    }

    public void setBytes(final String bytes) {
        this.bytes = bytes;
    }

    public long getBytesTotal() {
        return this.bytesTotal;
    }

    public void setBytesTotal(final long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public long getClientMin() {
        return this.clientMin;
    }

    public void setClientMin(final long clientMin) {
        this.clientMin = clientMin;
    }

    public long getClientAvg() {
        return this.clientAvg;
    }

    public void setClientAvg(final long clientAvg) {
        this.clientAvg = clientAvg;
    }

    public long getClientMax() {
        return this.clientMax;
    }

    public void setClientMax(final long clientMax) {
        this.clientMax = clientMax;
    }

    public long getMaxPauseClient() {
        return this.maxPauseClient;
    }

    public void setMaxPauseClient(final long maxPauseClient) {
        this.maxPauseClient = maxPauseClient;
    }

    public long getBytesTotalClient() {
        return this.bytesTotalClient;
    }

    public void setBytesTotalClient(final long bytesTotalClient) {
        this.bytesTotalClient = bytesTotalClient;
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

    // There is no setter for this list; callers fill it through the returned list, which is the
    // same instance the field holds, so additions are included when the object is written.
    public List<Stream> getStream() {
        // Creates the list on first access if nothing was read into it, so this getter never
        // returns null, though the field itself may be null until then.
        if (stream == null) {
            stream = new ArrayList<Stream>();
        }

        return stream;
    }

}
