/*
 * Server-list entry that Jackson fills field by field, since fields of any visibility are detected
 * and unknown JSON keys are ignored. There are no setters, so after parsing the object is only
 * read through its getters. Boxed numbers stay null when their key is missing, while ipv4 and ipv6
 * are primitives and fall back to false. The two ISP lists are created lazily, so callers get a
 * list they can change and changes stay in the object.
 */
package ch.dorlavo.performanceapplet.fx.model.json;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One reference server of the server list. Jackson fills the fields directly.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class HSIServer
{
    private String name;
    private String hostname;
    /**
     * Boxed, so null when the JSON lacks it, and unboxing it then throws NullPointerException.
     */
    private Integer port;
    private String testPorts;
    private String testPortsTls;
    private String cgiPath;
    private Long serverSpeed;
    /**
     * The JSON key comes from this name, so it keeps this spelling to match the input.
     */
    private Double serverThreashold;
    private String countryCode;
    private String country;
    private List<String> ispName;
    private List<String> ispAs;
    private Integer weighting;
    /**
     * Primitive, so a server without this key counts as not supporting IPv4.
     */
    private boolean ipv4;
    private boolean ipv6;

    public String getName()
    {
        return name;
    }

    public String getHostname()
    {
        return hostname;
    }

    public Integer getPort()
    {
        return port;
    }

    /**
     * @return the comma separated test ports, e.g. "80,8080"
     */
    public String getTestPorts()
    {
        return testPorts;
    }

    public String getTestPortsTls()
    {
        return testPortsTls;
    }

    public String getCgiPath()
    {
        return cgiPath;
    }

    public Long getServerSpeed()
    {
        return serverSpeed;
    }

    public Double getServerThreashold()
    {
        return serverThreashold;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getCountry()
    {
        return country;
    }

    /**
     * Never null.
     */
    public List<String> getIspName()
    {
        // The new list is stored in the field, so later calls return the same instance.
        if (ispName == null)
        {
            ispName = new ArrayList<String>();
        }
        return ispName;
    }

    /**
     * Never null.
     */
    public List<String> getIspAs()
    {
        if (ispAs == null)
        {
            ispAs = new ArrayList<String>();
        }
        return ispAs;
    }

    public Integer getWeighting()
    {
        return weighting;
    }

    public boolean isIpv4()
    {
        return ipv4;
    }

    public boolean isIpv6()
    {
        return ipv6;
    }
}
