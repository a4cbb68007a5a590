package ch.dorlavo.speedtest.library.data.model.converter;

import org.simpleframework.xml.stream.OutputNode;

public class EmptyCDATAStringConverter extends EmptyStringConverter {

	@Override
	public void write(OutputNode node, String value) throws Exception {
		// With a converter the data flag of @Element is not applied, so the CDATA section is set here.
		node.setData(true);
		super.write(node, value);
	}

}
