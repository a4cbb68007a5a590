/*
 * Jackson data holder for a latitude/longitude pair in geolocation JSON, mapped to the "lat" and
 * "lng" keys; NON_NULL drops any unset coordinate when the object is written back to JSON.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonPropertyOrder({
"lat",
"lng"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Location {

	// Boxed Double so a coordinate missing from the reply stays null instead of becoming 0.0.
	@JsonProperty("lat")
	private Double lat;
	@JsonProperty("lng")
	private Double lng;

	/**
	 * 
	 * @return
	 *     The lat
	 */
	@JsonProperty("lat")
	public Double getLat() {
		return lat;
	}

	/**
	 * 
	 * @param lat
	 *     The lat
	 */
	@JsonProperty("lat")
	public void setLat(Double lat) {
		this.lat = lat;
	}

	/**
	 * 
	 * @return
	 *     The lng
	 */
	@JsonProperty("lng")
	public Double getLng() {
		return lng;
	}

	/**
	 * 
	 * @param lng
	 *     The lng
	 */
	@JsonProperty("lng")
	public void setLng(Double lng) {
		this.lng = lng;
	}

}
