/*
 * XML-mapped connection type whose speeds are its inline connectionSpeed children. Simple reads
 * and writes the fields, and plain getters and setters expose them. getConnectionSpeed is the only
 * way in to the speeds.
 */
package ch.dorlavo.performanceapplet.fx.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A connection type with its speeds.
 * 
 * <pre>
 * &lt;connectionType id="DSL" text="DSL" visible="true"&gt;
 *   &lt;connectionSpeed id="100000/20000" text="100/20 Mbit/s"/&gt;
 * &lt;/connectionType&gt;
 * </pre>
 */
@Root(name = "connectionType")
public class ConnectionType {

    @Attribute
    protected String id;

    @Attribute(required = false)
    protected String text;

    /**
     * Starts as true, so an element without a visible attribute is treated as visible.
     */
    @Attribute(required = false)
    protected boolean visible = true;

    /**
     * Inline means the speeds sit directly under the element without a wrapper. Because the list
     * is optional, the field stays null when no speed is given until getConnectionSpeed creates
     * it.
     */
    @ElementList(name = "connectionSpeed", inline = true, required = false)
    protected List<ConnectionSpeed> connectionSpeed;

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

    public boolean isVisible() {
	return visible;
    }

    public void setVisible(boolean visible) {
	this.visible = visible;
    }

    /**
     * @return the live list of speeds, never null
     */
    public List<ConnectionSpeed> getConnectionSpeed() {
	// Created on first use and stored, so speeds added to the returned list stay in this type and
	// are written out with it.
	if (connectionSpeed == null) {
	    connectionSpeed = new ArrayList<ConnectionSpeed>();
	}
	return connectionSpeed;
    }
}
