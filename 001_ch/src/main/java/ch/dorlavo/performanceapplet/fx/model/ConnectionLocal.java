package ch.dorlavo.performanceapplet.fx.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * This is a local copy of the default connection configuration.
 * 
 * Example:
 * 
 * <pre>
 * 
 * &lt;connectionLocal&gt;
 *   &lt;connectionLocalType id="Default"/&gt;
 *   &lt;connectionLocalType id="DSL"/&gt;
 *   &lt;connectionLocalType id="Cable"/&gt;
 *   &lt;connectionLocalType id="Fiber"/&gt;
 *   &lt;connectionLocalType id="Network"/&gt;
 *   &lt;connectionLocalType id="Egende"/&gt;
 *   &lt;connectionLocalType id="Mobile"/&gt;
 *   &lt;connectionLocalType id="3G"/&gt;
 *   &lt;connectionLocalType id="HSPA"/&gt;
 *   &lt;connectionLocalType id="HSPA+"/&gt;
 *   &lt;connectionLocalType id="LTE"/&gt;
 *   &lt;connectionLocalType id="LTE Advanced"/&gt;
 *   &lt;connectionLocalType id="5G"/&gt;
 *   &lt;connectionLocalType id="Hotspot"/&gt;
 *   &lt;connectionLocalType id="Wi-Fi"/&gt;
 * &lt;/connectionLocal&gt;
 * 
 * </pre>
 *
 */
@Order(elements = { "connectionLocalType" })
public class ConnectionLocal {
    
    // Optional on read: a connectionLocal element with no children leaves this field null. Entries
    // sit directly under connectionLocal, without a wrapper element.
    @ElementList(name = "connectionLocalType", inline = true, required = false)
    protected List<ConnectionLocalType> connectionLocalType;
    
    /**
     * Gets the value of the connectionLocalType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside this object. This is
     * why there is not a <CODE>set</CODE> method for the connectionLocalType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getConnectionLocalType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConnectionLocalType }
     * 
     * 
     */
    public List<ConnectionLocalType> getConnectionLocalType() {
        // Replaces a null list with an empty one so callers can add to it. Items added here are
        // serialized with the model on the next store.
        if (connectionLocalType == null) {
            connectionLocalType = new ArrayList<ConnectionLocalType>();
        }
        return this.connectionLocalType;
    }
}
