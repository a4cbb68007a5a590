/*
 * Pairs the client's address information with a list of HSIServer entries, and looks up entries in
 * that list by host name alone or by host name together with port.
 */
package ch.dorlavo.performanceapplet.fx.model.json;

import java.util.ArrayList;
import java.util.List;

public class HSIServerList
{
    private ClientAddressInfo clientAddressInfo;
    private List<HSIServer> serverList;

    public ClientAddressInfo getClientAddressInfo()
    {
        return clientAddressInfo;
    }

    public void setClientAddressInfo(ClientAddressInfo clientAddressInfo)
    {
        this.clientAddressInfo = clientAddressInfo;
    }

    /**
     * Creates the list on first access, so callers never receive null and can add entries straight
     * to the returned list.
     */
    public List<HSIServer> getServerList()
    {
        if (serverList == null)
        {
            serverList = new ArrayList<HSIServer>();
        }
        
        return this.serverList;
    }
    
    /**
     * Returns the first entry whose host name and port both match, or null when none does.
     */
    public HSIServer findServer(String hostname, Integer port)
    {
        for(HSIServer s : getServerList())
        {
            if(s.getHostname().equals(hostname) && s.getPort().equals(port))
            {
                return s;
            }
        }
        
        return null;
    }

    public HSIServer findServer(String hostname)
    {
        for(HSIServer s : getServerList())
        {
            if(s.getHostname().equals(hostname))
            {
                return s;
            }
        }
        
        return null;
    }
}
