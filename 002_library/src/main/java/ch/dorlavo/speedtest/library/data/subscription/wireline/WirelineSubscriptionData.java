/*
 * Holds the details of a wireline connection as a mutable bean: thirteen text attributes covering
 * connection kind, location, language and client environment, plus one int proxy value. Each of
 * the fourteen fields has its own getter and setter pair, and no setter validates, trims or
 * converts its argument. The class has no toString override and no derived values, so callers read
 * back exactly what was stored.
 */
package ch.dorlavo.speedtest.library.data.subscription.wireline;

public class WirelineSubscriptionData {
	/**
	 * Every String field starts as null, and the setters accept null or empty values without
	 * complaint, so readers must handle both.
	 */
	private String connectionType;
	private String connectionTypeDetail;
	private String connectionLocal;
	private String postalCode;
	private String city;
	private String country;
	private String language;
	private String browserGeoLocationData;
	private String appletVersion;
	private String javaVersion;
	private String javaVendor;
	private String browser;
	private String os;
	/**
	 * The proxy field is the only int, so unlike the other fields it reads 0 rather than null when
	 * never set.
	 */
	private int proxy;

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getConnectionTypeDetail() {
		return connectionTypeDetail;
	}

	public void setConnectionTypeDetail(String connectionTypeDetail) {
		this.connectionTypeDetail = connectionTypeDetail;
	}

	public String getConnectionLocal() {
		return connectionLocal;
	}

	public void setConnectionLocal(String connectionLocal) {
		this.connectionLocal = connectionLocal;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getBrowserGeoLocationData() {
		return browserGeoLocationData;
	}

	public void setBrowserGeoLocationData(String browserGeoLocationData) {
		this.browserGeoLocationData = browserGeoLocationData;
	}

	public String getAppletVersion() {
		return appletVersion;
	}

	public void setAppletVersion(String appletVersion) {
		this.appletVersion = appletVersion;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public String getJavaVendor() {
		return javaVendor;
	}

	public void setJavaVendor(String javaVendor) {
		this.javaVendor = javaVendor;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public int getProxy() {
		return proxy;
	}

	/**
	 * Stores any int value unchanged; no range is enforced.
	 */
	public void setProxy(int proxy) {
		this.proxy = proxy;
	}
}
