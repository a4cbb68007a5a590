/*
 * XML-mapped local connection: Simple reads and writes id as a required attribute and text as an
 * optional one, and the getters and setters only pass the fields through.
 */
package ch.dorlavo.performanceapplet.fx.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The local connection of the computer (e.g. LAN or WLAN).
 */
@Root(name = "connectionLocalType")
public class ConnectionLocalType {

    @Attribute
    protected String id;

    /**
     * Optional, so text stays null when the element has no such attribute.
     */
    @Attribute(required = false)
    protected String text;

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getText() {
	return text;
    }

    public void setText(String text) {
	this.text = text;
    }
}
