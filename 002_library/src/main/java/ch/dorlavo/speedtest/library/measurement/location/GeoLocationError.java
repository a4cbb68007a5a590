/*
 * Jackson bean that wraps an Error, this package's class rather than java.lang.Error, under a
 * single "error" key. With NON_NULL, a null error is written as an empty object.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
	"error"
})
public class GeoLocationError {

	@JsonProperty("error")
	private Error error;

	/**
	 * 
	 * @return
	 * The error
	 */
	@JsonProperty("error")
	public Error getError() {
		return error;
	}

	/**
	 * 
	 * @param error
	 * The error
	 */
	@JsonProperty("error")
	public void setError(Error error) {
		this.error = error;
	}
}
