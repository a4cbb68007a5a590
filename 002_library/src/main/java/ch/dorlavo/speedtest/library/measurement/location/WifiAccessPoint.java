/*
 * Jackson data holder for one Wi-Fi access point entry of a geolocation request. Each field maps
 * to the JSON key of the same name, the keys are written in the declared order, and NON_NULL omits
 * every field left unset. GetGeoLocation fills only macAddress and channel, so its requests carry
 * just those two keys per entry.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Fixes the key order in the serialized JSON, independent of field or method declaration order.
 */
@JsonPropertyOrder({
"macAddress",
"signalStrength",
"age",
"channel",
"signalToNoiseRatio"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class WifiAccessPoint {

	// Filled with the BSSID string as reported by the scan, without reformatting.
	@JsonProperty("macAddress")
	private String macAddress;
	@JsonProperty("signalStrength")
	private Long signalStrength;
	@JsonProperty("age")
	private Long age;
	// Boxed Long, so a channel that was never set stays null and is omitted rather than sent as 0.
	@JsonProperty("channel")
	private Long channel;
	@JsonProperty("signalToNoiseRatio")
	private Long signalToNoiseRatio;

	/**
	 * 
	 * @return
	 *     The macAddress
	 */
	@JsonProperty("macAddress")
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * 
	 * @param macAddress
	 *     The macAddress
	 */
	@JsonProperty("macAddress")
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * 
	 * @return
	 *     The signalStrength
	 */
	@JsonProperty("signalStrength")
	public Long getSignalStrength() {
		return signalStrength;
	}

	/**
	 * 
	 * @param signalStrength
	 *     The signalStrength
	 */
	@JsonProperty("signalStrength")
	public void setSignalStrength(Long signalStrength) {
		this.signalStrength = signalStrength;
	}

	/**
	 * 
	 * @return
	 *     The age
	 */
	@JsonProperty("age")
	public Long getAge() {
		return age;
	}

	/**
	 * 
	 * @param age
	 *     The age
	 */
	@JsonProperty("age")
	public void setAge(Long age) {
		this.age = age;
	}

	/**
	 * 
	 * @return
	 *     The channel
	 */
	@JsonProperty("channel")
	public Long getChannel() {
		return channel;
	}

	/**
	 * 
	 * @param channel
	 *     The channel
	 */
	@JsonProperty("channel")
	public void setChannel(Long channel) {
		this.channel = channel;
	}

	/**
	 * 
	 * @return
	 *     The signalToNoiseRatio
	 */
	@JsonProperty("signalToNoiseRatio")
	public Long getSignalToNoiseRatio() {
		return signalToNoiseRatio;
	}

	/**
	 * 
	 * @param signalToNoiseRatio
	 *     The signalToNoiseRatio
	 */
	@JsonProperty("signalToNoiseRatio")
	public void setSignalToNoiseRatio(Long signalToNoiseRatio) {
		this.signalToNoiseRatio = signalToNoiseRatio;
	}

}
