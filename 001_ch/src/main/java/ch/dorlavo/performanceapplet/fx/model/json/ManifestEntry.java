package ch.dorlavo.performanceapplet.fx.model.json;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One file of the update manifest: its path below the data directory (e.g. "/app/readme.txt") and
 * its hash.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class ManifestEntry
{
    private String path;
    private String hash;

    public String getPath()
    {
        return path;
    }

    public String getHash()
    {
        return hash;
    }
}
