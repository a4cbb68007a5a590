/*
 * Memberless type mapped to the Upload XML root element.
 */
package ch.dorlavo.speedtest.library.data.model;

import org.simpleframework.xml.Root;

@Root(name = "Upload")
public interface Upload {
}
