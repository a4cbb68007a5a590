package ch.dorlavo.performanceapplet.fx.model.json;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The update manifest (manifest.json): version, revision and hash of a release, its update message
 * and its files.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class Manifest
{
    private String version;
    private String revision;
    private String hash;
    private String updateMessage;
    private List<ManifestEntry> entries;

    public String getVersion()
    {
        return version;
    }

    public String getRevision()
    {
        return revision;
    }

    public String getHash()
    {
        return hash;
    }

    /**
     * @return the message to show with the update, may be null
     */
    public String getUpdateMessage()
    {
        return updateMessage;
    }

    /**
     * Never null.
     */
    public List<ManifestEntry> getEntries()
    {
        if (entries == null)
        {
            entries = new ArrayList<ManifestEntry>();
        }
        return entries;
    }

    /**
     * @return a copy; its list of entries is a new list with the same entries
     */
    public Manifest createClone()
    {
        Manifest clone = new Manifest();
        clone.version = version;
        clone.revision = revision;
        clone.hash = hash;
        clone.updateMessage = updateMessage;
        clone.entries = new ArrayList<ManifestEntry>(getEntries());
        return clone;
    }
}
