/*
 * Jackson bean for an error body with a numeric code, a message and a list of Error_ entries;
 * GeoLocationError holds it under its "error" key. Inside this package the simple name Error
 * refers to this class, not java.lang.Error.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
	"errors",
	"code",
	"message"
})
public class Error {

	@JsonProperty("errors")
	private List<Error_> errors = new ArrayList<Error_>();
	@JsonProperty("code")
	private Long code;
	@JsonProperty("message")
	private String message;

	/**
	 * 
	 * @return
	 * The errors
	 */
	@JsonProperty("errors")
	public List<Error_> getErrors() {
		return errors;
	}

	/**
	 * 
	 * @param errors
	 * The errors
	 */
	@JsonProperty("errors")
	public void setErrors(List<Error_> errors) {
		this.errors = errors;
	}

	/**
	 * 
	 * @return
	 * The code
	 */
	@JsonProperty("code")
	public Long getCode() {
		return code;
	}

	/**
	 * 
	 * @param code
	 * The code
	 */
	@JsonProperty("code")
	public void setCode(Long code) {
		this.code = code;
	}

	/**
	 * 
	 * @return
	 * The message
	 */
	@JsonProperty("message")
	public String getMessage() {
		return message;
	}

	/**
	 * 
	 * @param message
	 * The message
	 */
	@JsonProperty("message")
	public void setMessage(String message) {
		this.message = message;
	}

}
