/*
 * Holds the descriptive context of a wireline test as plain mutable state: connection kind, postal
 * location, language, browser and runtime details, and a proxy value held as an int. Unlike the
 * XML model classes beside it, it carries no Simple XML annotations, so it is filled and read only
 * through its getters and setters.
 */
package ch.dorlavo.speedtest.library.data.model.wireline;

/**
 * Has only the implicit no-argument constructor, so every String field starts null and proxy
 * starts 0 until a setter runs.
 */
public class WirelineDescription {

    private String connectionType;
    private String connectionTypeDetail;
    private String connectionLocal;
    /**
     * The postal code is a String, so leading zeros or letters are kept unchanged.
     */
    private String postalCode;
    private String city;
    private String country;
    private String language;
    /**
     * Browser geolocation data is held as a single String, and this class does not parse or check
     * its content.
     */
    private String browserGeoLocationData;
    private String appletVersion;
    private String javaVersion;
    private String javaVendor;
    private String browser;
    private String os;
    private int proxy;

    public String getConnectionType() {
        return connectionType;
    }

    /**
     * Setters store the given value as is, including null, with no trimming or validation.
     */
    public void setConnectionType(final String connectionType) {
        this.connectionType = connectionType;
    }

    public String getConnectionTypeDetail() {
        return connectionTypeDetail;
    }

    public void setConnectionTypeDetail(final String connectionTypeDetail) {
        this.connectionTypeDetail = connectionTypeDetail;
    }

    public String getConnectionLocal() {
        return connectionLocal;
    }

    public void setConnectionLocal(final String connectionLocal) {
        this.connectionLocal = connectionLocal;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(final String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public String getBrowserGeoLocationData() {
        return browserGeoLocationData;
    }

    public void setBrowserGeoLocationData(final String browserGeoLocationData) {
        this.browserGeoLocationData = browserGeoLocationData;
    }

    public String getAppletVersion() {
        return appletVersion;
    }

    public void setAppletVersion(final String appletVersion) {
        this.appletVersion = appletVersion;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(final String javaVersion) {
        this.javaVersion = javaVersion;
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public void setJavaVendor(final String javaVendor) {
        this.javaVendor = javaVendor;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(final String browser) {
        this.browser = browser;
    }

    public String getOs() {
        return os;
    }

    public void setOs(final String os) {
        this.os = os;
    }

    public int getProxy() {
        return proxy;
    }

    public void setProxy(final int proxy) {
        this.proxy = proxy;
    }
}
