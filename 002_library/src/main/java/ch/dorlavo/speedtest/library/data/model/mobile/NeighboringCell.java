package ch.dorlavo.speedtest.library.data.model.mobile;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * The Order list fixes the written sequence of the five child elements. Its names must match the
 * field annotations.
 */
@Root(name = "NeighboringCell")
@Order(elements = { "CellID", "LAC", "NetworkType", "Rssi", "Psc" })
public class NeighboringCell {

	// Every field is required, so a NeighboringCell missing any of these elements fails the read.
	// The int fields cannot be left empty.
	@Element(name = "CellID", required = true)
	protected int cellID;
	// LAC is an int here, although Mobile stores its LAC as a String.
	@Element(name = "LAC", required = true)
	protected int lac;
	@Element(name = "NetworkType", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String networkType;
	// Rssi and Psc are plain ints, so a value that does not fit int range cannot be read.
	@Element(name = "Rssi", required = true)
	protected int rssi;
	@Element(name = "Psc", required = true)
	protected int psc;

	/**
	 * Gets the value of the cellID property.
	 * 
	 */
	public int getCellID() {
		return cellID;
	}

	/**
	 * Sets the value of the cellID property.
	 * 
	 */
	public void setCellID(int value) {
		this.cellID = value;
	}

	/**
	 * Gets the value of the lac property.
	 * 
	 */
	public int getLAC() {
		return lac;
	}

	/**
	 * Sets the value of the lac property.
	 * 
	 */
	public void setLAC(int value) {
		this.lac = value;
	}

	/**
	 * Gets the value of the networkType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNetworkType() {
		return networkType;
	}

	/**
	 * Sets the value of the networkType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNetworkType(String value) {
		this.networkType = value;
	}

	/**
	 * Gets the value of the rssi property.
	 * 
	 */
	public int getRssi() {
		return rssi;
	}

	/**
	 * Sets the value of the rssi property.
	 * 
	 */
	public void setRssi(int value) {
		this.rssi = value;
	}

	/**
	 * Gets the value of the psc property.
	 * 
	 */
	public int getPsc() {
		return psc;
	}

	/**
	 * Sets the value of the psc property.
	 * 
	 */
	public void setPsc(int value) {
		this.psc = value;
	}

}
