/*
 * Builds a WirelineResult from one download stream and one RTT result, turns it into the applet
 * result model, and checks that the XML written from that model reads back with the same hash and
 * values. The same model is also written through the library's Base64 stream, decoded with
 * java.util.Base64 and compared with the first XML, so the writer and stream paths must give
 * identical text.
 */
package ch.dorlavo.speedtest.library.data.model.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import ch.dorlavo.speedtest.library.data.model.AccessInfoClient;
import ch.dorlavo.speedtest.library.data.model.wireline.PerformanceApplet;
import ch.dorlavo.speedtest.library.data.model.wireline.WirelineDescription;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadStreamResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;

class WirelineResultXmlTest {

    private PerformanceApplet createModel() {
        MeasurementConfiguration config = new MeasurementConfiguration();
        config.setReferenceServer("server.example");
        config.setUserId(100L);
        config.setTestId(42);
        config.setTestSeriesId(7);
        config.setNumberOfParallelDownloadStreams(1);

        // Two intervals of 500,000 bytes each add up to the 1,000,000 bytes passed to the stream
        // below.
        TreeMap<Long, Long> bytes = new TreeMap<>();
        bytes.put(1000L, 500000L);
        bytes.put(2000L, 500000L);
        Date start = new Date();
        // 1,000,000 bytes over 2000 ms is 8,000,000 bits in 2 s, which matches the 4,000,000
        // download average asserted later.
        TcpDownloadStreamResult stream = new TcpDownloadStreamResult(start, 10, 2000, 2000, 1000000, bytes, 50000);
        TcpDownloadResult download = new TcpDownloadResult(start, 0, List.of(stream), config);
        TcpRttResult rtt = new TcpRttResult(new Date(), 1, 80, Arrays.asList(12000L, 14000L), false, "127.0.0.1");

        WirelineDescription description = new WirelineDescription();
        // An empty connection type checks that an empty element reads back as "" and not as null.
        description.setConnectionType("");
        description.setAppletVersion("1.5.0");
        description.setJavaVersion("17");
        description.setJavaVendor("");
        description.setBrowser("");
        description.setOs("Linux");
        // The < and & characters only survive unescaped inside a CDATA section, which the
        // assertions below expect.
        description.setBrowserGeoLocationData("{\"lat\":47.0,\"lng\":8.0}<&>");
        return new WirelineResult(config, download, null, rtt, null, null, null, null, description, null)
                .createAppletResultModel();
    }

    @Test
    void resultXmlReadsBackThroughWriterAndBase64Stream() throws Exception {
        PerformanceApplet model = createModel();

        StringWriter writer = new StringWriter();
        WirelineResult.storeAppletResultAsXml(model, writer);
        String xml = writer.toString();
        // The writer must put the XML declaration and the DOCTYPE first, separated by a newline.
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE PerformanceApplet"));
        assertTrue(xml.contains("<![CDATA[{\"lat\":47.0,\"lng\":8.0}<&>]]>"));

        PerformanceApplet read = WirelineResult.readAppletResultFromXml(new StringReader(xml));
        assertEquals(model.getHash(), read.getHash());
        // The hash is Base64 text that decodes to exactly 20 bytes.
        assertEquals(20, Base64.getDecoder().decode(read.getHash()).length);
        assertEquals("", read.getUserData().getConnectionType());
        assertEquals("{\"lat\":47.0,\"lng\":8.0}<&>", read.getUserData().getBrowserGeoLocationData());
        assertEquals(42, read.getTestResult().getTestID());
        assertEquals(4000000L, model.getTestResult().getDownload().getAvg());
        assertEquals(4000000L, read.getTestResult().getDownload().getAvg());
        // Placeholder tokens for server data and access info stay in the written XML exactly as
        // they are.
        assertEquals("###SERVER_DOWNLOADFILE0###", read.getServerDataDownload().get(0).getValue());
        // the stream's bytes per import interval add up to all its bytes, the last interval's too
        String streamBytes = read.getTestResult().getDownload().getStream().get(0).getBytes().getValue();
        assertEquals(1000000L, Arrays.stream(streamBytes.split(",")).mapToLong(Long::parseLong).sum());
        assertEquals("###SERVER_ACCESSINFO###", ((AccessInfoClient) read.getAccessInfo()).getValue());

        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        ch.dorlavo.speedtest.library.data.utils.Base64.OutputStream base64 =
                new ch.dorlavo.speedtest.library.data.utils.Base64.OutputStream(encoded);
        WirelineResult.storeAppletResultAsXml(model, base64);
        // Closing writes the final padding; without it the decoded bytes would not match the XML.
        base64.close();
        byte[] decoded = Base64.getDecoder().decode(encoded.toByteArray());
        assertEquals(xml, new String(decoded, "UTF-8"));
        // Reading from a byte stream must give the same hash as reading from the character reader.
        assertEquals(model.getHash(), WirelineResult.readAppletResultFromXml(new ByteArrayInputStream(decoded)).getHash());
    }
}
