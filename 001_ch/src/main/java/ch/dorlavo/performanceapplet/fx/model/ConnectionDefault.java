package ch.dorlavo.performanceapplet.fx.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * Represents the default connection type provided of a service provider.
 * 
 * <pre>
 * 
 * &lt;connectionDefault&gt;
 *   &lt;connectionType id="Default" short="Default" long="Default Connection" visible="true"/&gt;
 *   &lt;connectionType id="DSL" short="DSL" long="DSL Connection" visible="true"/&gt;
 *   &lt;connectionType id="Cable" short="Cable" long="Cable Connection" visible="true"/&gt;
 *   &lt;connectionType id="Fiber" short="Fiber" long="Fiber/FTTx Connection" visible="true"/&gt;
 *   &lt;connectionType id="Network" short="Network" long="Company or University Network" visible="true"/&gt;
 *   &lt;connectionType id="Egende" short="Egende" long="Egende Connection" visible="false"/&gt;
 *   &lt;connectionType id="Mobile" short="Mobile" long="Mobile Connection" visible="true"/&gt;
 *   &lt;connectionType id="3G" short="3G" long="3G Connection" visible="false"/&gt;
 *   &lt;connectionType id="HSPA" short="HSPA" long="HSPA Connection" visible="false"/&gt;
 *   &lt;connectionType id="HSPA+" short="HSPA+" long="HSPA+ Connection" visible="false"/&gt;
 *   &lt;connectionType id="LTE" short="LTE" long="LTE/4G Connection" visible="false"/&gt;
 *   &lt;connectionType id="LTE Advanced" short="LTE Adv" long="LTE-Advanced Connection" visible="false"/&gt;
 *   &lt;connectionType id="5G" short="5G" long="5G Connection" visible="true"/&gt;
 *   &lt;connectionType id="Hotspot" short="Hotspot" long="Public Hotspot Connection" visible="true"/&gt;
 *   &lt;connectionType id="Wi-Fi" short="Wi-Fi" long="Wi-Fi Connection (Cafe, Home, Work, ...)" visible="false"/&gt;
 * &lt;/connectionDefault&gt;
 * 
 * </pre>
 * 
 *
 */
@Order(elements = { "connectionType" })
public class ConnectionDefault {

    // Inline list: each connectionType element sits directly under connectionDefault with no
    // wrapper element. Because it is required, reading fails when no connectionType is present.
    @ElementList(name = "connectionType", inline = true, required = true)
    protected List<ConnectionType> connectionType;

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
	// Created on first access so callers never get null and can add to the list directly.
	if (connectionType == null) {
	    connectionType = new ArrayList<ConnectionType>();
	}
	return connectionType;
    }

    /**
     * Gets the <code>visible</code> items of the <code>connectionType</code>
     * 
     * Creates a new <code>ArrayList</code> object and returns only the visible <code>connectionType</code> items.
     * 
     * @return a list with all the visible items
     */
    public List<ConnectionType> getVisibleConnectionType() {
	// This also replaces a null list with an empty one on this object, so the result is then
	// empty.
	if (connectionType == null) {
	    connectionType = new ArrayList<ConnectionType>();
	}
	// A fresh list on every call. Adding to or removing from it leaves the model unchanged, but
	// its elements are the same objects. With the sample above, 8 of the 15 types are returned.
	List<ConnectionType> visible = new ArrayList<ConnectionType>();
	for (ConnectionType ct : connectionType) {
	    if (ct.isVisible()) {
		visible.add(ct);
	    }
	}
	return visible;
    }

    /**
     * Gets the default <code>ConnectionType</code> with the <code>id="Default"</code>.
     * 
     * @return the default <code>ConnectionType</code>
     */
    public ConnectionType getDefaultConnectionType() {
	if (connectionType == null) {
	    connectionType = new ArrayList<ConnectionType>();
	}
	// The first entry whose id is exactly "Default" (case-sensitive) wins. Returns null when there
	// is none, including for an empty list. The constant is on the left so a null id does not
	// throw.
	for (ConnectionType ct : connectionType) {

	    if ("Default".equals(ct.getId())) {

		return ct;
	    }
	}
	return null;
    }

}
