package ch.dorlavo.performanceapplet.fx.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A speed of a connection type; the id is "down/up" in kbit/s, or a word such as "other".
 */
@Root(name = "connectionSpeed")
public class ConnectionSpeed {

    @Attribute
    protected String id;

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
