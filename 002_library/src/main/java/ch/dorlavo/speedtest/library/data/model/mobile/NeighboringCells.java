package ch.dorlavo.speedtest.library.data.model.mobile;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "NeighboringCells")
@Order(elements = { "NeighboringCell" })
public class NeighboringCells {

	// Inline, so NeighboringCell elements appear directly under NeighboringCells. Because it is
	// optional, an empty wrapper parses and leaves this field null.
	@ElementList(name = "NeighboringCell", inline = true, required = false)
	protected List<NeighboringCell> neighboringCell;

	/**
	 * Gets the value of the neighboringCell property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside this object. This is why there is not a
	 * <CODE>set</CODE> method for the neighboringCell property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getNeighboringCell().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link NeighboringCell }
	 * 
	 * 
	 */
	public List<NeighboringCell> getNeighboringCell() {
		// Created on first access, so callers always get a list and can add to it. There is no
		// setter.
		if (neighboringCell == null) {
			neighboringCell = new ArrayList<NeighboringCell>();
		}
		return this.neighboringCell;
	}

}
