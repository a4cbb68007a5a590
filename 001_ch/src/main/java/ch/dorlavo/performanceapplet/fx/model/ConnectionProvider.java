package ch.dorlavo.performanceapplet.fx.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * <pre>
 * 
 * &lt;connectionProvider provider="" &gt;
 *  &lt;connectionType .../&gt;
 * &lt;/connectionProvider&gt;
 * 
 * </pre>
 *
 */
@Order(elements = { "connectionType" })
public class ConnectionProvider {
    
    // Required: a connectionProvider element without a provider attribute cannot be read.
    @Attribute(required=true)
    protected String provider;
    
    // Required inline list: at least one connectionType child must be present, and entries are not
    // wrapped.
    @ElementList(name = "connectionType", inline = true, required = true)
    protected List<ConnectionType> connectionType;
    

    /**
     * Gets the value of the provider property.
     * 
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Sets the value of the provider property.
     * 
     */
    public void setProvider(String value) {
        this.provider = value;
    }


    /**
     * Gets the value of the connectionType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside this object. This is
     * why there is not a <CODE>set</CODE> method for the connectionType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getConnectionType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConnectionType }
     * 
     * 
     */
    public List<ConnectionType> getConnectionType() {
	// Never returns null; items added here are written on the next store.
	if (connectionType == null) {
	    connectionType = new ArrayList<ConnectionType>();
	}
	return connectionType;
    }

}
