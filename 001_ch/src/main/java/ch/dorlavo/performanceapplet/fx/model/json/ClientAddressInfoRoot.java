/*
 * Wraps a single ClientAddressInfo as its only property, read and replaced through one getter and
 * setter pair.
 */
package ch.dorlavo.performanceapplet.fx.model.json;

public class ClientAddressInfoRoot
{

    private ClientAddressInfo clientAddressInfo;

    public ClientAddressInfo getClientAddressInfo()
    {
        return clientAddressInfo;
    }

    public void setClientAddressInfo(ClientAddressInfo clientAddressInfo)
    {
        this.clientAddressInfo = clientAddressInfo;
    }

}
