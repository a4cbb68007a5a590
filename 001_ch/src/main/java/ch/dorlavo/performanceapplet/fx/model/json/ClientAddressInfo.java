/*
 * Holds a client's external IP address, external host name and the as value as a plain JSON bean.
 * Jackson skips unknown JSON properties instead of failing deserialization, so the incoming data
 * may carry extra fields.
 */
package ch.dorlavo.performanceapplet.fx.model.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientAddressInfo
{
    private String externalIp;
    private String externalHostname;
    private String as;

    public String getExternalIp()
    {
        return externalIp;
    }

    public void setExternalIp(String externalIp)
    {
        this.externalIp = externalIp;
    }

    public String getExternalHostname()
    {
        return externalHostname;
    }

    public void setExternalHostname(String externalHostname)
    {
        this.externalHostname = externalHostname;
    }

    public String getAs()
    {
        return as;
    }
    
    public void setAs(String as)
    {
        this.as = as;
    }
}
