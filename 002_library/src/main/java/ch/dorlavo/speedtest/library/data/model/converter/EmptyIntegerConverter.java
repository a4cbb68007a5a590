package ch.dorlavo.speedtest.library.data.model.converter;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EmptyIntegerConverter implements Converter<Integer> {

	@Override
	public Integer read(InputNode node) throws Exception {
		String value = node.getValue();
		// Missing or blank text reads as null. Non-numeric text, or a value outside int range
		// such as 2147483648, throws NumberFormatException.
		return (value != null && !value.trim().isEmpty()) ? Integer.parseInt(value) : null;
	}

	@Override
	public void write(OutputNode node, Integer value) throws Exception {
		// A null value writes no text, not the word "null".
		if (value != null) {
			node.setValue(value.toString());
		}
	}
}
