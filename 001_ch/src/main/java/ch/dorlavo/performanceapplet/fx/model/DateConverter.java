/*
 * Maps a Date to and from its millisecond epoch count written as decimal text, so node text "1500"
 * reads as new Date(1500).
 */
package ch.dorlavo.performanceapplet.fx.model;

import java.util.Date;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DateConverter implements Converter<Date> {

    @Override
    public Date read(InputNode node) throws Exception {

	String value = node.getValue();
	// A node with no text value reads as 0, giving the epoch instant rather than null.
	if (value == null)
	    value = "0";
	return new Date(Long.parseLong(value));
    }

    @Override
    public void write(OutputNode node, Date value) throws Exception {

	node.setValue(Long.toString(value.getTime()));
    }

}
