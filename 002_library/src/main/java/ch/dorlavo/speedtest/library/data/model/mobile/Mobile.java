package ch.dorlavo.speedtest.library.data.model.mobile;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * The Order list fixes the written sequence of child elements. When an element is added or
 * renamed, the field annotation and this list must be changed together, or the names will no
 * longer match.
 */
@Root(name = "Mobile")
@Order(elements = { "UUID", "Platform", "Model", "Manufacturer", "Location",
		"Network", "MNC", "MCC", "NetworkCountryISO", "NetworkSpecial", "Sim",
		"LAC", "CellIDs", "LocationPath", "Log" })
public class Mobile {

	// UUID, Location, Network, CellIDs and LocationPath are required, so a missing element of any
	// of them fails the read. The other strings are optional and stay null when absent.
	@Element(name = "UUID", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String uuid;
	@Element(name = "Platform", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String platform;
	@Element(name = "Model", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String model;
	@Element(name = "Manufacturer", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String manufacturer;
	@Element(name = "Location", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String location;
	@Element(name = "Network", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String network;
	// MNC and MCC are kept as text rather than numbers, so a code with a leading zero such as "01"
	// is written back unchanged.
	@Element(name = "MNC", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String mnc;
	@Element(name = "MCC", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String mcc;
	@Element(name = "NetworkCountryISO", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String networkCountryISO;
	@Element(name = "NetworkSpecial", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String networkSpecial;
	// Optional nested element. It is null when absent and then not written.
	@Element(name = "Sim", required = false)
	protected Sim sim;
	// LAC is a String here but an int in NeighboringCell. Code that copies between the two must
	// convert it.
	@Element(name = "LAC", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String lac;
	// CellIDs is a single text value, not a list. The structured neighbour data travels in Log
	// entries instead.
	@Element(name = "CellIDs", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String cellIDs;
	@Element(name = "LocationPath", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String locationPath;
	// Optional. When present, it holds the per-entry log as nested LogEntry elements.
	@Element(name = "Log", required = false)
	protected Log log;

	/**
	 * Gets the value of the uuid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUUID() {
		return uuid;
	}

	/**
	 * Sets the value of the uuid property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUUID(String value) {
		this.uuid = value;
	}

	/**
	 * Gets the value of the platform property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * Sets the value of the platform property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPlatform(String value) {
		this.platform = value;
	}

	/**
	 * Gets the value of the model property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Sets the value of the model property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setModel(String value) {
		this.model = value;
	}

	/**
	 * Gets the value of the manufacturer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Sets the value of the manufacturer property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setManufacturer(String value) {
		this.manufacturer = value;
	}

	/**
	 * Gets the value of the location property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Sets the value of the location property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocation(String value) {
		this.location = value;
	}

	/**
	 * Gets the value of the network property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNetwork() {
		return network;
	}

	/**
	 * Sets the value of the network property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNetwork(String value) {
		this.network = value;
	}

	/**
	 * Gets the value of the mnc property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMNC() {
		return mnc;
	}

	/**
	 * Sets the value of the mnc property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMNC(String value) {
		this.mnc = value;
	}

	/**
	 * Gets the value of the mcc property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMCC() {
		return mcc;
	}

	/**
	 * Sets the value of the mcc property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMCC(String value) {
		this.mcc = value;
	}

	/**
	 * Gets the value of the networkCountryISO property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNetworkCountryISO() {
		return networkCountryISO;
	}

	/**
	 * Sets the value of the networkCountryISO property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNetworkCountryISO(String value) {
		this.networkCountryISO = value;
	}

	/**
	 * Gets the value of the networkSpecial property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNetworkSpecial() {
		return networkSpecial;
	}

	/**
	 * Sets the value of the networkSpecial property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNetworkSpecial(String value) {
		this.networkSpecial = value;
	}

	/**
	 * Gets the value of the sim property.
	 * 
	 * @return possible object is {@link Sim }
	 * 
	 */
	public Sim getSim() {
		return sim;
	}

	/**
	 * Sets the value of the sim property.
	 * 
	 * @param value
	 *            allowed object is {@link Sim }
	 * 
	 */
	public void setSim(Sim value) {
		this.sim = value;
	}

	/**
	 * Gets the value of the lac property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLAC() {
		return lac;
	}

	/**
	 * Sets the value of the lac property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLAC(String value) {
		this.lac = value;
	}

	/**
	 * Gets the value of the cellIDs property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCellIDs() {
		return cellIDs;
	}

	/**
	 * Sets the value of the cellIDs property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCellIDs(String value) {
		this.cellIDs = value;
	}

	/**
	 * Gets the value of the locationPath property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocationPath() {
		return locationPath;
	}

	/**
	 * Sets the value of the locationPath property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocationPath(String value) {
		this.locationPath = value;
	}

	/**
	 * Gets the value of the log property.
	 * 
	 * @return possible object is {@link Log }
	 * 
	 */
	public Log getLog() {
		return log;
	}

	/**
	 * Sets the value of the log property.
	 * 
	 * @param value
	 *            allowed object is {@link Log }
	 * 
	 */
	public void setLog(Log value) {
		this.log = value;
	}

}
