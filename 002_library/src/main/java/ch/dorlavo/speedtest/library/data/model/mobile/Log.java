package ch.dorlavo.speedtest.library.data.model.mobile;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "Log")
@Order(elements = { "LogEntry" })
public class Log {

	// Inline, so each LogEntry element sits directly under Log with no wrapper element. Because it
	// is optional, a Log with no entries still parses and leaves this field null.
	@ElementList(name = "LogEntry", inline = true, required = false)
	protected List<LogEntry> logEntry;

	/**
	 * Gets the value of the logEntry property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside this object. This is why there is not a
	 * <CODE>set</CODE> method for the logEntry property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getLogEntry().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link LogEntry }
	 * 
	 * 
	 */
	public List<LogEntry> getLogEntry() {
		// Created on first access, so callers never get null, even after reading a Log that has no
		// entries.
		if (logEntry == null) {
			logEntry = new ArrayList<LogEntry>();
		}
		return this.logEntry;
	}

}
