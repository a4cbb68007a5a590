/*
 * Marker type with no members, implemented by AccessInfoServer.
 */
package ch.dorlavo.speedtest.library.data.model;

import org.simpleframework.xml.Root;

@Root(name = "AccessInfo")
public interface AccessInfo
    {

    }
