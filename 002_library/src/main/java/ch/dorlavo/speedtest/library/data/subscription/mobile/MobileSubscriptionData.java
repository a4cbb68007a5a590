/*
 * Holds the details of a mobile subscription as a plain mutable bean: four text attributes and two
 * integer maximum bit rates, each read and written through its own getter and setter pair. No
 * setter checks or converts its input, so values are stored exactly as passed. The only logic is
 * toString, which renders all six fields as a labelled text block for logging or inspection.
 */
package ch.dorlavo.speedtest.library.data.subscription.mobile;

/**
 * Contains data of an mobile subscription.
 */
public class MobileSubscriptionData {
	private String radioAccessTechnology;
	private String throttlingStatus;
	private String roamingStatus;
	private String paymentType;
	/**
	 * Both maximum bit rates are ints that start at 0 until set, and toString labels them in
	 * kBit/s.
	 */
	private int maximumBitRateUpload;
	private int maximumBitRateDownload;

	public String getRadioAccessTechnology() {
		return radioAccessTechnology;
	}

	public void setRadioAccessTechnology(String radioAccessTechnology) {
		this.radioAccessTechnology = radioAccessTechnology;
	}

	public String getThrottlingStatus() {
		return throttlingStatus;
	}

	public void setThrottlingStatus(String throttlingStatus) {
		this.throttlingStatus = throttlingStatus;
	}

	public String getRoamingStatus() {
		return roamingStatus;
	}

	public void setRoamingStatus(String roamingStatus) {
		this.roamingStatus = roamingStatus;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public int getMaximumBitRateUpload() {
		return maximumBitRateUpload;
	}

	public void setMaximumBitRateUpload(int maximumBitRateUpload) {
		this.maximumBitRateUpload = maximumBitRateUpload;
	}

	public int getMaximumBitRateDownload() {
		return maximumBitRateDownload;
	}

	public void setMaximumBitRateDownload(int maximumBitRateDownload) {
		this.maximumBitRateDownload = maximumBitRateDownload;
	}
	
	/**
	 * Builds a multi-line dump framed by dashed rules, with one aligned line per field; a String
	 * field that was never set prints as the text "null".
	 */
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		
		result.append("--------------------------------------------------------------------------------\n");
		// The header uses the fully qualified class name so dumps of different result types can be
		// told apart.
		result.append(MobileSubscriptionData.class.getName() + ": " + "\n");
		result.append("radioAccessTechnology  : " + radioAccessTechnology + "\n");
		result.append("throttlingStatus       : " + throttlingStatus + "\n");
		result.append("roamingStatus          : " + roamingStatus + "\n");
		result.append("paymentType            : " + paymentType + "\n");		
		result.append("maximumBitRateUpload   : " + maximumBitRateUpload + " kBit/s" + "\n");
		result.append("maximumBitRateDownload : " + maximumBitRateDownload + " kBit/s" + "\n");
		result.append("--------------------------------------------------------------------------------\n");
		
		return result.toString();
	}
}
