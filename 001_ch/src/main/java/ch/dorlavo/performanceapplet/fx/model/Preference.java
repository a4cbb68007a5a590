/*
 * A preference whose value is stored as the text content of its element, built from a typed Java
 * value by createPreference.
 */
package ch.dorlavo.performanceapplet.fx.model;

import java.util.Locale;

import org.simpleframework.xml.Text;

public class Preference extends BasePreference {

    @Text(required = false, empty = "")
    protected String value;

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

    @Override
    public String toString() {

	return String.format(Locale.ENGLISH, "Preference -> Key.Type=[%s:%s] - Value=[%s]", key, type, value);
    }

    /**
     * Records type.getName() next to the text form of value, so createPreference("k",
     * Integer.class, 5) gives type "java.lang.Integer" and value "5"; a null value keeps "".
     */
    public static Preference createPreference(final String key, final Class<?> type, final Object value) {

	Preference pref = new Preference();
	pref.key = key;
	pref.type = type.getName();
	pref.value = "";

	if (value == null)
	    return pref;

	if (Boolean.class.isAssignableFrom(type)) {
	    pref.value = Boolean.toString((Boolean) value);
	} else if (Integer.class.isAssignableFrom(type)) {
	    pref.value = Integer.toString((Integer) value);
	} else if (Long.class.isAssignableFrom(type)) {
	    pref.value = Long.toString((Long) value);
	} else if (Float.class.isAssignableFrom(type)) {
	    pref.value = Float.toString((Float) value);
	} else if (String.class.isAssignableFrom(type)) {
	    // A type other than the five handled here leaves the value as "", and the cast throws
	    // ClassCastException if value is not an instance of the given type.
	    pref.value = (String) value;
	}

	return pref;
    }
}
