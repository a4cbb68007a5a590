package ch.dorlavo.speedtest.library.data.model.mobile;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * The Order list fixes the sequence of child elements on write. Its names must match the element
 * names on the fields below.
 */
@Root(name = "LogEntry")
@Order(elements = { "LogId", "Timestamp", "Phase", "Position", "RTT",
		"ConnectionType", "SignalStrength", "CellID", "NeighboringCells" })
public class LogEntry {

	// Required primitive. If the element is missing, the read fails instead of leaving 0.
	@Element(name = "LogId", required = true)
	protected int logId;
	@Element(name = "Timestamp", required = true)
	protected long timestamp;
	// Phase is required even though it is a String. A missing element fails the read.
	@Element(name = "Phase", required = true)
	@Convert(value = EmptyStringConverter.class)
	protected String phase;
	// Required nested element. A LogEntry without Position does not parse.
	@Element(name = "Position", required = true)
	protected Position position;
	@Element(name = "RTT", required = true)
	protected long rtt;
	// The optional fields below stay at their Java defaults when absent: null for objects, 0 for
	// primitives.
	@Element(name = "ConnectionType", required = false)
	@Convert(value = EmptyStringConverter.class)
	protected String connectionType;
	// An int cannot hold null. An absent SignalStrength or CellID reads as 0 and cannot be told
	// apart from a real 0.
	@Element(name = "SignalStrength", required = false)
	protected int signalStrength;
	@Element(name = "CellID", required = false)
	protected int cellID;
	// Null when absent. Otherwise it holds the wrapper whose list carries the individual cells.
	@Element(name = "NeighboringCells", required = false)
	protected NeighboringCells neighboringCells;

	/**
	 * Gets the value of the logId property.
	 * 
	 */
	public int getLogId() {
		return logId;
	}

	/**
	 * Sets the value of the logId property.
	 * 
	 */
	public void setLogId(int value) {
		this.logId = value;
	}

	/**
	 * Gets the value of the timestamp property.
	 * 
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the value of the timestamp property.
	 * 
	 */
	public void setTimestamp(long value) {
		this.timestamp = value;
	}

	/**
	 * Gets the value of the phase property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPhase() {
		return phase;
	}

	/**
	 * Sets the value of the phase property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPhase(String value) {
		this.phase = value;
	}

	/**
	 * Gets the value of the position property.
	 * 
	 * @return possible object is {@link Position }
	 * 
	 */
	public Position getPosition() {
		return position;
	}

	/**
	 * Sets the value of the position property.
	 * 
	 * @param value
	 *            allowed object is {@link Position }
	 * 
	 */
	public void setPosition(Position value) {
		this.position = value;
	}

	/**
	 * Gets the value of the rtt property.
	 * 
	 */
	public long getRTT() {
		return rtt;
	}

	/**
	 * Sets the value of the rtt property.
	 * 
	 */
	public void setRTT(long value) {
		this.rtt = value;
	}

	/**
	 * Gets the value of the connectionType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getConnectionType() {
		return connectionType;
	}

	/**
	 * Sets the value of the connectionType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setConnectionType(String value) {
		this.connectionType = value;
	}

	/**
	 * Gets the value of the signalStrength property.
	 * 
	 */
	public int getSignalStrength() {
		return signalStrength;
	}

	/**
	 * Sets the value of the signalStrength property.
	 * 
	 */
	public void setSignalStrength(int value) {
		this.signalStrength = value;
	}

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
	 * Gets the value of the neighboringCells property.
	 * 
	 * @return possible object is {@link NeighboringCells }
	 * 
	 */
	public NeighboringCells getNeighboringCells() {
		return neighboringCells;
	}

	/**
	 * Sets the value of the neighboringCells property.
	 * 
	 * @param value
	 *            allowed object is {@link NeighboringCells }
	 * 
	 */
	public void setNeighboringCells(NeighboringCells value) {
		this.neighboringCells = value;
	}

}
