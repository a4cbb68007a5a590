package ch.dorlavo.speedtest.library.measurement.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadResult;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.MeasurementByType;
import stub.StubServer;

/**
 * Job test of the library: first connect, round trip, download and upload measured the way the program runs them, against
 * the stand-in server of stubs/ (server1.perf.example must resolve to this machine: stubs/hosts in /etc/hosts).
 */
class TcpMeasurementAgainstStubTest {
    private static StubServer stub;

    @BeforeAll
    static void startStub() throws Exception {
        Path work = Files.createTempDirectory("speedtest-stub");
        stub = new StubServer(Path.of("../stubs/data"), work);
        stub.start();
        System.setProperty("javax.net.ssl.trustStore", work.resolve("truststore.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @AfterAll
    static void stopStub() {
        stub.close();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    private static MeasurementConfiguration config(boolean https, Integer... testPorts) {
        MeasurementConfiguration config = new MeasurementConfiguration();
        config.setSubscriptionIp("127.0.0.1");
        config.setImportInterval(100);
        config.setMeasurementServiceUpdates(500);
        config.setNumberOfParallelDownloadStreams(2);
        config.setNumberOfParallelUploadStreams(2);
        config.setReferenceServer("server1.perf.example");
        config.setDownloadDuration(2000);
        config.setUploadDuration(2000);
        config.setTestId(42);
        config.setTestSeriesId(7);
        config.setUserId(1234);
        config.setMeasurementByType(MeasurementByType.HOSTNAME);
        config.setServerMeasurement(true);
        config.setSatConnection(false);
        config.setHttps(https);
        config.setTestPortList(new ArrayList<>(List.of(testPorts)));
        return config;
    }

    @Test
    void measuresFirstConnectRoundTripDownloadAndUpload() throws Exception {
        MeasurementConfiguration config = config(false, 80, 8080);
        TcpFirstConnectMeasurement fct = new TcpFirstConnectMeasurement(config);
        fct.prepareMeasurement();
        fct.runMeasurement();
        assertTrue(fct.getResult().getFirstConnectTime() > 0);

        config.setTestPort(-1);
        TcpResponseTimeMeasurement rtt = new TcpResponseTimeMeasurement(config);
        rtt.prepareMeasurement();
        rtt.runMeasurement();
        TcpRttResult rttResult = rtt.getResult();
        assertTrue(rttResult.isValid());
        assertEquals(5, rttResult.getRttList().size());
        assertTrue(rttResult.getRttMin() > 0 && rttResult.getRttMin() <= rttResult.getRttAvg());

        transfer(config);
    }

    @Test
    void measuresDownloadAndUploadOverTls() throws Exception {
        transfer(config(true, 8443));
    }

    private static void transfer(MeasurementConfiguration config) throws Exception {
        List<Long> rates = new CopyOnWriteArrayList<>();
        TcpDownloadMeasurement download = new TcpDownloadMeasurement(config);
        download.setMeasurementListener(rates::add);
        download.prepareMeasurement();
        download.runMeasurement();
        TcpDownloadResult down = download.getResult();
        assertTrue(down.isValid());
        assertTrue(down.getDataRateAvg() > 0 && down.getDataRateMax() >= down.getDataRateAvg());
        assertEquals(2, down.getStreamResults().size());
        // initialise.php answered from the connection: the client's own (loopback) address and a segment size
        assertTrue(InetAddress.getByName(config.getRemoteValues().getPublicIp()).isLoopbackAddress());
        assertTrue(config.getRemoteValues().getTcpMss() > 0);

        TcpUploadMeasurement upload = new TcpUploadMeasurement(config);
        upload.setMeasurementListener(rates::add);
        upload.prepareMeasurement();
        upload.runMeasurement();
        TcpUploadResult up = upload.getResult();
        assertTrue(up.isValid());
        assertTrue(up.getDataRateAvg() > 0);
        // getUploadApplet.php: what the server counted on the two streams
        assertTrue(up.isAvailableServerResults());
        assertTrue(up.getAllTransferedBytesServer() > up.getAllTransferedBytes() / 2);
        assertTrue(up.getDataRateAvgServer() > 0 && up.getDataRateMaxServer() > 0);
        assertFalse(rates.isEmpty());
    }
}
