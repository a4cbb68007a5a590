package ch.dorlavo.speedtest.library.data.model.converter;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EmptyLongConverter implements Converter<Long> {

	@Override
	public Long read(InputNode node) throws Exception {
		String value = node.getValue();
		// Missing or blank text reads as null. Non-numeric text, or a value outside long range
		// such as 9223372036854775808, throws NumberFormatException.
		return (value != null && !value.trim().isEmpty()) ? Long.parseLong(value) : null;
	}

	@Override
	public void write(OutputNode node, Long value) throws Exception {
		// A null value writes no text, not the word "null".
		if (value != null) {
			node.setValue(value.toString());
		}
	}

}
