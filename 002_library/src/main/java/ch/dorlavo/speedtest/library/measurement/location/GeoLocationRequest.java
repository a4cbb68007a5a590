/*
 * Jackson bean for a position request: home network codes, radio type, carrier and a considerIp
 * value, plus lists of CellTower and WifiAccessPoint entries. Null scalar fields are dropped by
 * NON_NULL. The two lists start empty, so they appear as [] unless set to null. Callers can fill
 * the lists through the getters, since each getter returns the stored list itself.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
        "homeMobileCountryCode",
        "homeMobileNetworkCode",
        "radioType",
        "carrier",
        "considerIp",
        "cellTowers",
        "wifiAccessPoints"
})
public class GeoLocationRequest {

    // Boxed Long, so an unset code stays null and is omitted rather than written as 0.
    @JsonProperty("homeMobileCountryCode")
    private Long homeMobileCountryCode;
    @JsonProperty("homeMobileNetworkCode")
    private Long homeMobileNetworkCode;
    @JsonProperty("radioType")
    private String radioType;
    @JsonProperty("carrier")
    private String carrier;
    // Because this is held as a String, Jackson writes it as a JSON string and passes any text
    // through unchanged.
    @JsonProperty("considerIp")
    private String considerIp;
    // The empty default means getCellTowers returns null only after setCellTowers(null).
    @JsonProperty("cellTowers")
    private List<CellTower> cellTowers = new ArrayList<CellTower>();
    @JsonProperty("wifiAccessPoints")
    private List<WifiAccessPoint> wifiAccessPoints = new ArrayList<WifiAccessPoint>();
    /**
     * @return The homeMobileCountryCode
     */
    @JsonProperty("homeMobileCountryCode")
    public Long getHomeMobileCountryCode() {
        return homeMobileCountryCode;
    }

    /**
     * @param homeMobileCountryCode The homeMobileCountryCode
     */
    @JsonProperty("homeMobileCountryCode")
    public void setHomeMobileCountryCode(Long homeMobileCountryCode) {
        this.homeMobileCountryCode = homeMobileCountryCode;
    }

    /**
     * @return The homeMobileNetworkCode
     */
    @JsonProperty("homeMobileNetworkCode")
    public Long getHomeMobileNetworkCode() {
        return homeMobileNetworkCode;
    }

    /**
     * @param homeMobileNetworkCode The homeMobileNetworkCode
     */
    @JsonProperty("homeMobileNetworkCode")
    public void setHomeMobileNetworkCode(Long homeMobileNetworkCode) {
        this.homeMobileNetworkCode = homeMobileNetworkCode;
    }

    /**
     * @return The radioType
     */
    @JsonProperty("radioType")
    public String getRadioType() {
        return radioType;
    }

    /**
     * @param radioType The radioType
     */
    @JsonProperty("radioType")
    public void setRadioType(String radioType) {
        this.radioType = radioType;
    }

    /**
     * @return The carrier
     */
    @JsonProperty("carrier")
    public String getCarrier() {
        return carrier;
    }

    /**
     * @param carrier The carrier
     */
    @JsonProperty("carrier")
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * @return The considerIp
     */
    @JsonProperty("considerIp")
    public String getConsiderIp() {
        return considerIp;
    }

    /**
     * @param considerIp The considerIp
     */
    @JsonProperty("considerIp")
    public void setConsiderIp(String considerIp) {
        this.considerIp = considerIp;
    }

    /**
     * @return The cellTowers
     */
    @JsonProperty("cellTowers")
    public List<CellTower> getCellTowers() {
        // Returns the stored list itself, so items added by a caller become part of this request.
        return cellTowers;
    }

    /**
     * @param cellTowers The cellTowers
     */
    @JsonProperty("cellTowers")
    public void setCellTowers(List<CellTower> cellTowers) {
        // Stores the caller's list reference directly, so later changes to that list show up in
        // the request.
        this.cellTowers = cellTowers;
    }

    /**
     * @return The wifiAccessPoints
     */
    @JsonProperty("wifiAccessPoints")
    public List<WifiAccessPoint> getWifiAccessPoints() {
        return wifiAccessPoints;
    }

    /**
     * @param wifiAccessPoints The wifiAccessPoints
     */
    @JsonProperty("wifiAccessPoints")
    public void setWifiAccessPoints(List<WifiAccessPoint> wifiAccessPoints) {
        // Stores the reference directly; passing null removes the wifiAccessPoints key from the
        // output.
        this.wifiAccessPoints = wifiAccessPoints;
    }
}
