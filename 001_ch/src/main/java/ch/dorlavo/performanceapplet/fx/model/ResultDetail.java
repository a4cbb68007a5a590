package ch.dorlavo.performanceapplet.fx.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * One detail value of a result, as a row of the result_details table: name, type code and value.
 */
public class ResultDetail {

    @Attribute
    private String name;

    @Attribute
    private String type;

    @Text(required = false, empty = "")
    private String value;
}
