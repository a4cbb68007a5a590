package ch.dorlavo.speedtest.library.data.model.converter;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EmptyDoubleConverter implements Converter<Double> {

	@Override
	public Double read(InputNode node) throws Exception {
		String value = node.getValue();
		// Missing or blank text reads as null. Text that is not a number makes parseDouble throw
		// NumberFormatException.
		return (value != null && !value.trim().isEmpty()) ? Double.parseDouble(value) : null;
	}

	@Override
	public void write(OutputNode node, Double value) throws Exception {
		// A null value writes no text, not the word "null".
		if (value != null) {
			node.setValue(value.toString());
		}
	}
}
