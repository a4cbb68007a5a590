/*
 * Jackson bean for one entry in Error's errors list, holding domain, reason and message strings.
 * Unset values stay null and the NON_NULL inclusion leaves them out when written.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
	"domain",
	"reason",
	"message"
})
public class Error_ {

	@JsonProperty("domain")
	private String domain;
	@JsonProperty("reason")
	private String reason;
	// This key repeats the name used in Error, but here it belongs to this single entry. None of
	// the three strings is checked or restricted.
	@JsonProperty("message")
	private String message;

	/**
	 * 
	 * @return
	 * The domain
	 */
	@JsonProperty("domain")
	public String getDomain() {
		return domain;
	}

	/**
	 * 
	 * @param domain
	 * The domain
	 */
	@JsonProperty("domain")
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * 
	 * @return
	 * The reason
	 */
	@JsonProperty("reason")
	public String getReason() {
		return reason;
	}

	/**
	 * 
	 * @param reason
	 * The reason
	 */
	@JsonProperty("reason")
	public void setReason(String reason) {
		this.reason = reason;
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
