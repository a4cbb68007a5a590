package ch.dorlavo.speedtest.library.data.model.converter;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EmptyCDATAStringConverter implements Converter<String> {

	@Override
	public String read(InputNode node) throws Exception {
		String value = node.getValue();
		return (value != null) ? value : "";
	}

	@Override
	public void write(OutputNode node, String value) throws Exception {
		// With a converter the data flag of @Element is not applied, so the CDATA section is set here.
		if (value != null) {
			node.setData(true);
			node.setValue(value);
		}
	}

}
