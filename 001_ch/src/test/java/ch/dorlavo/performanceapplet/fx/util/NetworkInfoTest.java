/*
 * Exercises NetworkInfo's static helpers without a running program. It checks server-list JSON
 * parsed into an HSIServerList, whose client address is afterwards returned by static getters. It
 * also covers the test history written to a string and parsed back under a size limit, manifest
 * reading together with VersionComparator, and IPv4/IPv6 checks and formatting.
 */
package ch.dorlavo.performanceapplet.fx.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ch.dorlavo.performanceapplet.fx.model.json.HSIServer;
import ch.dorlavo.performanceapplet.fx.model.json.HSIServerList;
import ch.dorlavo.performanceapplet.fx.model.json.Manifest;
import ch.dorlavo.performanceapplet.fx.test.TestDetails;

class NetworkInfoTest {

    @Test
    void serverListIsParsedAndKeepsTheClientAddress() throws Exception {
        // The server entry carries an 'extra' field, so parsing has to accept properties it does
        // not know; testPorts stays one comma-separated string.
        HSIServerList list = NetworkInfo.parseServerList("{\"clientAddressInfo\":{\"externalIp\":\"192.0.2.7\","
                + "\"externalHostname\":\"host.isp.ch\",\"as\":\"AS64500\"},\"serverList\":[{\"name\":\"Zurich\","
                + "\"hostname\":\"server1.perf.example\",\"port\":80,\"testPorts\":\"80,8080\",\"testPortsTls\":\"8443\","
                + "\"cgiPath\":\"speedtest/\",\"serverSpeed\":1000,\"serverThreashold\":0.8,\"countryCode\":\"CH\","
                + "\"ispName\":[\"isp\"],\"ispAs\":[\"AS64500\"],\"weighting\":1,\"ipv4\":true,\"ipv6\":false,\"extra\":1}]}");

        // The lookup needs both hostname and port to match.
        HSIServer server = list.findServer("server1.perf.example", 80);
        assertEquals("80,8080", server.getTestPorts());
        assertEquals(Long.valueOf(1000), server.getServerSpeed());
        assertEquals(Double.valueOf(0.8), server.getServerThreashold());
        assertTrue(server.isIpv4());
        assertFalse(server.isIpv6());
        // These getters return what parseServerList stored just above, so they depend on that call
        // having run first.
        assertEquals("192.0.2.7", NetworkInfo.getExternalIp(true));
        assertEquals("host.isp.ch", NetworkInfo.getExternalHostname(true));
        assertEquals("AS64500", NetworkInfo.getAs());
        assertEquals("ch", NetworkInfo.getTopLevelDomain("host.isp.ch"));
        // A bare IPv4 address has no name part, so the result is an empty string rather than the
        // last octet.
        assertEquals("", NetworkInfo.getTopLevelDomain("192.0.2.7"));
    }

    @Test
    void historyStringRoundTripKeepsValueTypesAndLimit() {
        List<TestDetails> tests = new ArrayList<>();
        for (long id = 1; id <= 3; id++) {
            TestDetails details = new TestDetails(id);
            details.putLong(TestDetails.downloadAverageKey, 50000L * id);
            details.putDouble(TestDetails.deviceLatitudeKey, 47.0);
            details.putString(TestDetails.testServerNameKey, "server1.perf.example");
            tests.add(details);
        }

        // With a limit of 2, only two of the three tests come back; the entry at index 1 is test
        // 2, whose average is 2 × 50000 = 100000.
        List<TestDetails> read = NetworkInfo.parseTestDetails(NetworkInfo.toTestDetailsString(tests, 2));

        assertEquals(2, read.size());
        assertEquals(2, read.get(1).getTestId());
        assertEquals(100000L, read.get(1).getLong(TestDetails.downloadAverageKey));
        assertEquals(47.0, read.get(1).getDouble(TestDetails.deviceLatitudeKey));
        assertEquals("server1.perf.example", read.get(1).getString(TestDetails.testServerNameKey));
        // The returned list accepts additions, so callers may extend it.
        read.add(new TestDetails());
        // Empty and malformed input both give an empty list rather than an exception.
        assertTrue(NetworkInfo.parseTestDetails("").isEmpty());
        assertTrue(NetworkInfo.parseTestDetails("not json").isEmpty());
        // Settings JSON with none of the expected keys gives null rather than an object with
        // default values.
        assertNull(NetworkInfo.parseCookieSettings("{\"unknown\":1}"));
    }

    @Test
    void newerManifestVersionIsAnUpdate() throws Exception {
        java.io.File file = java.io.File.createTempFile("manifest", ".json");
        file.deleteOnExit();
        java.nio.file.Files.writeString(file.toPath(), "{\"version\":\"1.10.0\",\"revision\":\"a1\",\"hash\":\"h\","
                + "\"entries\":[{\"path\":\"/app/readme.txt\",\"hash\":\"x\"}]}");
        Manifest manifest = NetworkInfo.readManifest(file);

        // 1.10.0 ranks above 1.5.0, so the version parts are compared as numbers (10 > 5), not as
        // text, where '1' would sort before '5'.
        assertTrue(VersionComparator.compareVersions("1.5.0", manifest.getVersion()) < 0);
        assertEquals(0, VersionComparator.compareVersions("1.5.0", "1.5.0"));
        assertTrue(VersionComparator.compareVersions("1.5.0", "1.4.9") > 0);
        // The map is keyed by entry path, and the clone keeps the entry's hash.
        assertEquals("x", NetworkInfo.toManifestMap(manifest.createClone()).get("/app/readme.txt").getHash());
        // A null manifest gives an empty map, not an exception.
        assertTrue(NetworkInfo.toManifestMap(null).isEmpty());
    }

    @Test
    void addressesAreCheckedAndFormatted() {
        assertTrue(NetworkInfo.isValidIpv4("192.0.2.255"));
        // 256 lies above the 0 to 255 range of an octet.
        assertFalse(NetworkInfo.isValidIpv4("192.0.2.256"));
        assertFalse(NetworkInfo.isValidIpv4(null));
        assertFalse(NetworkInfo.isValidIpv6(""));
        // The zone after '%' is dropped and the run of zero groups is compressed to '::'.
        assertEquals("2001:db8::1", NetworkInfo.formatIp("2001:db8:0:0:0:0:0:1%eth0"));
        assertEquals("192.0.2.1", NetworkInfo.formatIp("192.0.2.1"));
    }
}
