/*
 * Jackson bean for a located position, holding a Location under "location" and a Double accuracy.
 * Null fields are left out when written because of the NON_NULL inclusion.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
	"location",
	"accuracy"
})
public class GeoLocation {

	@JsonProperty("location")
	private Location location;
	// Boxed Double, so a missing accuracy stays null rather than becoming 0.0 and is omitted from
	// the output.
	@JsonProperty("accuracy")
	private Double accuracy;

	public GeoLocation() {
		new HashMap<String, Object>();
	}

	/**
	 * 
	 * @return
	 * The location
	 */
	@JsonProperty("location")
	public Location getLocation() {
		return location;
	}

	/**
	 * 
	 * @param location
	 * The location
	 */
	@JsonProperty("location")
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * 
	 * @return
	 * The accuracy
	 */
	@JsonProperty("accuracy")
	public Double getAccuracy() {
		return accuracy;
	}

	/**
	 * 
	 * @param accuracy
	 * The accuracy
	 */
	@JsonProperty("accuracy")
	public void setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
	}

}
