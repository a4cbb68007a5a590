package ch.dorlavo.speedtest.library.measurement.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.UnknownHostException;

import org.junit.jupiter.api.Test;

import ch.dorlavo.speedtest.library.utils.RemoteValueStringParser;

class MeasurementRulesTest {

    @Test
    void initialiseBodyIsParsedWithDefaults() {
        String body = "MSS:1448;MaxRwinRcvd:65535;WinScaleRcvd:7;Client-Hostname:h.example;Remote-IP:192.0.2.5;";
        assertEquals(1448, RemoteValueStringParser.getParameterAsIntWithDefault(body, "MSS", 1460));
        assertEquals(0, RemoteValueStringParser.getParameterAsIntWithDefault(body, "SACK", 0));
        assertEquals("192.0.2.5", RemoteValueStringParser.getParameterAsStringWithDefault(body, "Remote-IP", "n/a"));
        assertEquals("n/a", RemoteValueStringParser.getParameterAsStringWithDefault(body, "Server-IP", "n/a"));
        assertFalse(RemoteValueStringParser.getWeb100ErrorStatus(body));
        assertTrue(RemoteValueStringParser.getWeb100ErrorStatus("Web100: no connection"));
    }

    @Test
    void socketAddressFollowsForceIpv4() throws Exception {
        assertTrue(NetworkUtils.getSocketAddress("::1", 80, false).getAddress() instanceof Inet6Address);
        assertTrue(NetworkUtils.getSocketAddress("127.0.0.1", 8080, true).getAddress() instanceof Inet4Address);
        assertEquals(8080, NetworkUtils.getSocketAddress("127.0.0.1", 8080, true).getPort());
        assertThrows(UnknownHostException.class, () -> NetworkUtils.getSocketAddress("::1", 80, true));
    }

    @Test
    void ipv6LiteralsAreRecognisedWithoutLookup() {
        assertTrue(NetworkUtils.isValidIpv6("fe80:0:0:0:1:2:3:4%eth0"));
        assertTrue(NetworkUtils.isValidIpv6("::1"));
        assertFalse(NetworkUtils.isValidIpv6("192.0.2.1"));
        assertFalse(NetworkUtils.isValidIpv6("host.example"));
        assertFalse(NetworkUtils.isValidIpv6(null));
        assertEquals("", NetworkUtils.getMacAddress(null));
    }
}
