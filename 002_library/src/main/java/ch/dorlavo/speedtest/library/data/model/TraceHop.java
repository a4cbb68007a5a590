/*
 * Holds one traceroute hop as a Simple XML element with four child elements written in the order
 * given by @Order; Traceroute keeps these hops in an inline list.
 */
package ch.dorlavo.speedtest.library.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "TraceHop")
@Order(elements = {
        "Hop",
        "MinIcmp",
        "HopIp",
        "HopHostName"
})
public class TraceHop {
    // No required flag is set, so Simple XML's default applies and each of these four child
    // elements must be present when reading.
    @Element(name = "Hop")
    public Long hop;
    @Element(name = "MinIcmp")
    public Long minIcmp;
    @Element(name = "HopIp")
    public String hopIp;
    @Element(name = "HopHostName")
    public String hopHostName;

    // Used when reading from XML.
    public TraceHop() {
    }

    // Stores the four values as given, including nulls.
    public TraceHop(Long hop, Long minIcmp, String hopIp, String hopHostName) {
        this.hop = hop;
        this.minIcmp = minIcmp;
        this.hopIp = hopIp;
        this.hopHostName = hopHostName;
    }

    public Long getHop() {
        return hop;
    }

    public void setHop(Long hop) {
        this.hop = hop;
    }

    public Long getMinIcmp() {
        return minIcmp;
    }

    public void setMinIcmp(Long minIcmp) {
        this.minIcmp = minIcmp;
    }

    public String getHopIp() {
        return hopIp;
    }

    public void setHopIp(String hopIp) {
        this.hopIp = hopIp;
    }

    public String getHopHostName() {
        return hopHostName;
    }

    public void setHopHostName(String hopHostName) {
        this.hopHostName = hopHostName;
    }
}
