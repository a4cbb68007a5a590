package ch.dorlavo.performanceapplet.fx.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.convert.Convert;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

/**
 * Both elements are required and written in this order; reading fails if either is absent.
 */
@Order(elements = { "referenceServer", "localMobileIp" })
public class Details {

    // EmptyStringConverter only takes effect when the serializer uses AnnotationStrategy.
    @Element(name = "referenceServer", required = true)
    @Convert(EmptyStringConverter.class)
    protected String referenceServer;

    @Element(name = "localMobileIp", required = true)
    @Convert(EmptyStringConverter.class)
    protected String localMobileIp;

    /**
     * Gets the value of the referenceServer property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReferenceServer() {
	return referenceServer;
    }

    /**
     * Sets the value of the referenceServer property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReferenceServer(String value) {
	this.referenceServer = value;
    }

    /**
     * Gets the value of the localMobileIp property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLocalMobileIp() {
	return localMobileIp;
    }

    /**
     * Sets the value of the localMobileIp property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLocalMobileIp(String value) {
	this.localMobileIp = value;
    }
}
