/*
 * Converts String fields for Simple XML so that an empty element reads back as "" rather than
 * null.
 */
package ch.dorlavo.speedtest.library.data.model.converter;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EmptyStringConverter implements Converter<String> {

	@Override
	public String read(InputNode node) throws Exception {
		String value = node.getValue();
		// An empty element reads as "", not null.
		return (value != null) ? value : "";
	}

	@Override
	public void write(OutputNode node, String value) throws Exception {
		// A null field writes no text at all, so on reading it comes back as "".
		if (value != null) {
			node.setValue(value);
		}
	}

}
