package ch.dorlavo.speedtest.library.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Maps one Entry element, which holds a name, a value and a description, all as text.
 */
@Root(name="Entry")
@Order(
		elements = {
				"AttributeName",
				"AttributeValue",
				"AttributeDescription"
		}
)
public class Entry {

    // All three elements are required, so reading fails if any of them is missing. Elements are
    // written in the order set by @Order above.
    @Element(name="AttributeName", required=true)
    protected String attributeName;

    @Element(name="AttributeValue", required=true)
    protected String attributeValue;

    @Element(name="AttributeDescription", required=true)
    protected String attributeDescription;

    /**
     * Gets the value of the attributeName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Sets the value of the attributeName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAttributeName(String value) {
        this.attributeName = value;
    }

    /**
     * Gets the value of the attributeValue property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAttributeValue() {
        return attributeValue;
    }

    /**
     * Sets the value of the attributeValue property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAttributeValue(String value) {
        this.attributeValue = value;
    }

    /**
     * Gets the value of the attributeDescription property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAttributeDescription() {
        return attributeDescription;
    }

    /**
     * Sets the value of the attributeDescription property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAttributeDescription(String value) {
        this.attributeDescription = value;
    }

}
