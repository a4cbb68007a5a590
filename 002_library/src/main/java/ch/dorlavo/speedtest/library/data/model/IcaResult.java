package ch.dorlavo.speedtest.library.data.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Wraps a sequence of Problem entries under one IcaResult element.
 */
@Root(name="IcaResult")
@Order(
        elements = { "Problem" }
)
public class IcaResult {

    // This list is inline, so each Problem appears as a direct child of IcaResult.
    @ElementList(name="Problem", inline = true)
    protected List<Problem> problem;

    /**
     * Gets the value of the problem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the problem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProblem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Problem }
     * 
     * 
     */
    public List<Problem> getProblem() {
        // The list is created on first access, so callers never receive null.
        if (problem == null) {
            problem = new ArrayList<Problem>();
        }
        return this.problem;
    }

}
