/*
 * A preference whose value is a child element and which can carry a list of other preferences as
 * restrictions. It is built from a typed Java value by createPreference, which hands the text
 * conversion to setPreferenceValue.
 */
package ch.dorlavo.performanceapplet.fx.model;

import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.convert.Convert;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

public class RestrictedPreference extends BasePreference {

    @Element(required = false)
    @Convert(EmptyStringConverter.class)
    protected String value;

    /**
     * Optional, so it may be absent from the XML and stays null until getRestrictionList creates
     * it.
     */
    @ElementList(required = false, name = "restriction-list", entry = "restriction")
    protected ArrayList<BasePreference> restrictionList;

    /**
     * @return the value
     */
    public String getValue() {
	return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
	this.value = value;
    }

    /**
     * @return the restrictionList
     */
    public ArrayList<BasePreference> getRestrictionList() {

	if (restrictionList == null) {
	    restrictionList = new ArrayList<>();
	}

	return restrictionList;
    }

    /* ---------------------------------------------------- */

    @Override
    public String toString() {

	return String.format(Locale.ENGLISH, "Preference -> Key.Type=[%s:%s] - Value=[%s]", key, type, value);
    }

    /* ---------------------------------------------------- */

    public static RestrictedPreference createPreference(final String key, final Class<?> type, final Object value, final BasePreference... restrictions) {

	RestrictedPreference pref = new RestrictedPreference();
	pref.key = key;
	pref.type = type.getName();
	pref.value = "";

	// A null value returns here, before setPreferenceValue and before any restrictions are added,
	// so such a preference has value "" and an empty restriction list.
	if (value == null)
	    return pref;

	setPreferenceValue(pref, type, value);

	// Restrictions are appended in argument order; a call with no varargs passes an empty array
	// and adds nothing.
	if ((restrictions != null) && (restrictions.length > 0)) {

	    for (BasePreference restriction : restrictions) {
		pref.getRestrictionList().add(restriction);
	    }
	}

	return pref;
    }

    // ----------------------------------------------------------------------------------------------
    private static void setPreferenceValue(final RestrictedPreference pref, final Class<?> type, final Object value) {

	// Same conversion as Preference.createPreference: Float.class with 1.5f gives "1.5", an
	// unhandled type leaves "", and a value that does not match type throws ClassCastException.
	if (Boolean.class.isAssignableFrom(type)) {
	    pref.value = Boolean.toString((Boolean) value);
	} else if (Integer.class.isAssignableFrom(type)) {
	    pref.value = Integer.toString((Integer) value);
	} else if (Long.class.isAssignableFrom(type)) {
	    pref.value = Long.toString((Long) value);
	} else if (Float.class.isAssignableFrom(type)) {
	    pref.value = Float.toString((Float) value);
	} else if (String.class.isAssignableFrom(type)) {
	    pref.value = (String) value;
	}
    }

}
