/*
 * Jackson 1.x bean for one mobile cell tower, used as the element type of GeoLocationRequest's
 * cellTowers list. Every property is a boxed Long, so an unset value stays null and the NON_NULL
 * inclusion leaves it out of the written object. Getters and setters carry the same JsonProperty
 * names as the fields, so reading and writing use one set of keys.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The property order fixes the key order of the written JSON, starting with cellId and ending with
 * timingAdvance, whatever the field order in the class.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
	"cellId",
	"locationAreaCode",
	"mobileCountryCode",
	"mobileNetworkCode",
	"age",
	"signalStrength",
	"timingAdvance"
})
public class CellTower {

	// The annotation, not the Java name, sets the JSON key, so renaming a field without its
	// annotation leaves the wire format unchanged.
	@JsonProperty("cellId")
	private Long cellId;
	@JsonProperty("locationAreaCode")
	private Long locationAreaCode;
	@JsonProperty("mobileCountryCode")
	private Long mobileCountryCode;
	@JsonProperty("mobileNetworkCode")
	private Long mobileNetworkCode;
	// No unit or range is checked on these values; whatever Long a setter receives is written
	// unchanged.
	@JsonProperty("age")
	private Long age;
	@JsonProperty("signalStrength")
	private Long signalStrength;
	@JsonProperty("timingAdvance")
	private Long timingAdvance;

	/**
	 * 
	 * @return
	 * The cellId
	 */
	@JsonProperty("cellId")
	public Long getCellId() {
		return cellId;
	}

	/**
	 * 
	 * @param cellId
	 * The cellId
	 */
	@JsonProperty("cellId")
	public void setCellId(Long cellId) {
		// Accepts null, which removes the key from the serialized output.
		this.cellId = cellId;
	}

	/**
	 * 
	 * @return
	 * The locationAreaCode
	 */
	@JsonProperty("locationAreaCode")
	public Long getLocationAreaCode() {
		return locationAreaCode;
	}

	/**
	 * 
	 * @param locationAreaCode
	 * The locationAreaCode
	 */
	@JsonProperty("locationAreaCode")
	public void setLocationAreaCode(Long locationAreaCode) {
		this.locationAreaCode = locationAreaCode;
	}

	/**
	 * 
	 * @return
	 * The mobileCountryCode
	 */
	@JsonProperty("mobileCountryCode")
	public Long getMobileCountryCode() {
		return mobileCountryCode;
	}

	/**
	 * 
	 * @param mobileCountryCode
	 * The mobileCountryCode
	 */
	@JsonProperty("mobileCountryCode")
	public void setMobileCountryCode(Long mobileCountryCode) {
		this.mobileCountryCode = mobileCountryCode;
	}

	/**
	 * 
	 * @return
	 * The mobileNetworkCode
	 */
	@JsonProperty("mobileNetworkCode")
	public Long getMobileNetworkCode() {
		return mobileNetworkCode;
	}

	/**
	 * 
	 * @param mobileNetworkCode
	 * The mobileNetworkCode
	 */
	@JsonProperty("mobileNetworkCode")
	public void setMobileNetworkCode(Long mobileNetworkCode) {
		this.mobileNetworkCode = mobileNetworkCode;
	}

	/**
	 * 
	 * @return
	 * The age
	 */
	@JsonProperty("age")
	public Long getAge() {
		return age;
	}

	/**
	 * 
	 * @param age
	 * The age
	 */
	@JsonProperty("age")
	public void setAge(Long age) {
		this.age = age;
	}

	/**
	 * 
	 * @return
	 * The signalStrength
	 */
	@JsonProperty("signalStrength")
	public Long getSignalStrength() {
		return signalStrength;
	}

	/**
	 * 
	 * @param signalStrength
	 * The signalStrength
	 */
	@JsonProperty("signalStrength")
	public void setSignalStrength(Long signalStrength) {
		this.signalStrength = signalStrength;
	}

	/**
	 * 
	 * @return
	 * The timingAdvance
	 */
	@JsonProperty("timingAdvance")
	public Long getTimingAdvance() {
		return timingAdvance;
	}

	/**
	 * 
	 * @param timingAdvance
	 * The timingAdvance
	 */
	@JsonProperty("timingAdvance")
	public void setTimingAdvance(Long timingAdvance) {
		this.timingAdvance = timingAdvance;
	}

}
