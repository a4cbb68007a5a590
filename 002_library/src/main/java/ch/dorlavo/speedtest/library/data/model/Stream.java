/*
 * Maps one entry of Download's inline Stream list, whose single required Bytes element Simple XML
 * reads into a StreamInternalBytes object rather than plain text.
 */
package ch.dorlavo.speedtest.library.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name="Stream")
@Order(
        elements = { "Bytes"}
)
public class Stream {

    @Element(name="Bytes", required = true, type = StreamInternalBytes.class)
    protected StreamInternalBytes bytes;

    public StreamInternalBytes getBytes() {
        return bytes;
    }

    public void setBytes(StreamInternalBytes bytes) {
        this.bytes = bytes;
    }

}
