package ch.dorlavo.performanceapplet.fx.model;

import org.simpleframework.xml.Attribute;

/**
 * A preference key with the name of its value type, e.g. "java.lang.Integer".
 */
public class BasePreference {

    @Attribute
    protected String key;

    @Attribute
    protected String type;

}
