/*
 * A mutable holder for one BSSID entry: its id, signal level, radio type and channel are stored as
 * strings, plus a connected flag. The signal level can also be read formatted with a percent unit.
 */
package ch.dorlavo.speedtest.library.measurement.utils.os;

public class BssidInformation {

    private String bssid;
    private String signalPegel;
    private String radioType;
    private String channel;

    /**
     * Starts false. Because the field is a boxed Boolean, setConnectedToBssid(null) makes
     * isConnected return null.
     */
    private Boolean connected = false;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSignalPegel() {
        return signalPegel;
    }

    /**
     * Returns "" when no level is set; otherwise it appends " %", so "75" becomes "75 %".
     */
    public String getSignalPegelWithUnit() {
        if (this.getSignalPegel() == null) {
            return "";
        }
        return this.getSignalPegel().concat(" %");
    }

    public void setSignalPegel(String signalPegel) {
        this.signalPegel = signalPegel;
    }

    public String getRadioType() {
        return radioType;
    }

    public void setRadioType(String radioType) {
        this.radioType = radioType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Boolean isConnected() {
        return connected;
    }

    public void setConnectedToBssid(Boolean isConnected) {
        this.connected = isConnected;
    }
}
