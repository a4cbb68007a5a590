package ch.dorlavo.speedtest.library.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name="IcaProblem")
@Order(
		elements = {
				"Description",
				"DescriptionText",
				"Confidence",
				"Impact",
				"ImpactAttainBitrateDown",
				"ImpactAttainBitrateUp"
		}
)
public class IcaProblem {

	// An @Element with no required flag defaults to required in Simple XML. All six elements here
	// must therefore be present for a read to succeed.
	@Element(name="Description")
	protected String description;

	@Element(name="DescriptionText")
	protected String descriptionText;

	@Element(name="Confidence")
	protected String confidence;

	@Element(name="Impact")
	protected String impact;

	// The two bitrate values are kept as strings. Nothing here parses them, so callers that need
	// numbers must convert them.
	@Element(name="ImpactAttainBitrateDown")
	protected String impactAttainBitrateDown;

	@Element(name="ImpactAttainBitrateUp")
	protected String impactAttainBitrateUp;


	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the descriptionText property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDescriptionText() {
		return descriptionText;
	}

	/**
	 * Sets the value of the descriptionText property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDescriptionText(String value) {
		this.descriptionText = value;
	}

	/**
	 * Gets the value of the confidence property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getConfidence() {
		return confidence;
	}

	/**
	 * Sets the value of the confidence property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setConfidence(String value) {
		this.confidence = value;
	}

	/**
	 * Gets the value of the impact property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getImpact() {
		return impact;
	}

	/**
	 * Sets the value of the impact property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setImpact(String value) {
		this.impact = value;
	}

	/**
	 * Gets the value of the impactAttainBitrateDown property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getImpactAttainBitrateDown() {
		return impactAttainBitrateDown;
	}

	/**
	 * Sets the value of the impactAttainBitrateDown property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setImpactAttainBitrateDown(String value) {
		this.impactAttainBitrateDown = value;
	}

	/**
	 * Gets the value of the impactAttainBitrateUp property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getImpactAttainBitrateUp() {
		return impactAttainBitrateUp;
	}

	/**
	 * Sets the value of the impactAttainBitrateUp property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setImpactAttainBitrateUp(String value) {
		this.impactAttainBitrateUp = value;
	}

}
