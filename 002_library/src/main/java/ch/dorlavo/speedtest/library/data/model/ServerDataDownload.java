/*
 * Holds the text of a ServerDataDownload element as one string; required = false lets that element
 * be empty.
 */
package ch.dorlavo.speedtest.library.data.model;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "ServerDataDownload")
public class ServerDataDownload {

    @Text(required = false)
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
