package ch.dorlavo.speedtest.library.data.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Wraps a sequence of IcaProblem entries under one IcaProblems element.
 */
@Root(name="IcaProblems")
@Order(
        elements = { "IcaProblem" }
)
public class IcaProblems {

    // This list is inline, so the entries appear directly under IcaProblems with no further
    // wrapper. No required flag is set, so the library default applies.
    @ElementList(name="IcaProblem", inline = true)
    protected List<IcaProblem> icaProblem;

    /**
     * Gets the value of the icaProblem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the icaProblem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIcaProblem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IcaProblem }
     * 
     * 
     */
    public List<IcaProblem> getIcaProblem() {
        // The list is created on first access, so callers never receive null.
        if (icaProblem == null) {
            icaProblem = new ArrayList<IcaProblem>();
        }
        return this.icaProblem;
    }

}
