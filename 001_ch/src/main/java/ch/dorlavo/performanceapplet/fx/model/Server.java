/*
 * XML-mapped reference server: host name from the "host-name" attribute and the port as a required
 * int attribute.
 */
package ch.dorlavo.performanceapplet.fx.model;

import org.simpleframework.xml.Attribute;

/**
 * A reference server: host name and port.
 */
public class Server {

    @Attribute(name = "host-name")
    private String hostName;

    @Attribute
    private int port;

    public String getHostName() {
	return hostName;
    }

    public void setHostName(String hostName) {
	this.hostName = hostName;
    }

    public int getPort() {
	return port;
    }

    public void setPort(int port) {
	this.port = port;
    }
}
