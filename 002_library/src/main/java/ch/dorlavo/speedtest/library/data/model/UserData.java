package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyCDATAStringConverter;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * User-supplied context sent with a result. Only UserID and ConnectionType are required; the other
 * elements are omitted when null.
 */
@Root(name = "UserData")
@Order(elements = {
        "UserID",
        "ConnectionType",
        "ConnectionTypeDetail",
        "ConnectionLocal",
        "PostalCode",
        "City",
        "Country",
        "Language",
        "BrowserGeoLocationData",
        "Rating"
})
public class UserData {
    // Primitive, so UserID is always written, as 0 if never set.
    @Element(name = "UserID", required = true)
    protected long userID;
    // Required reference element that must be non-null on write and present on read.
    @Element(name = "ConnectionType", required = true)
    @Convert(EmptyStringConverter.class)
    protected String connectionType;
    @Element(name = "ConnectionTypeDetail", required = false)
    @Convert(EmptyStringConverter.class)
    protected String connectionTypeDetail;
    @Element(name = "ConnectionLocal", required = false)
    @Convert(EmptyStringConverter.class)
    protected String connectionLocal;
    @Element(name = "PostalCode", required = false)
    @Convert(EmptyStringConverter.class)
    protected String postalCode;
    @Element(name = "City", required = false)
    @Convert(EmptyStringConverter.class)
    protected String city;
    @Element(name = "Country", required = false)
    @Convert(EmptyStringConverter.class)
    protected String country;
    @Element(name = "Language", required = false)
    @Convert(EmptyStringConverter.class)
    protected String language;
    // data = true writes the text as a CDATA section, so markup characters in it need no escaping.
    // It uses its own CDATA converter instead of EmptyStringConverter.
    @Element(name = "BrowserGeoLocationData", data = true, required = false)
    @Convert(EmptyCDATAStringConverter.class)
    protected String browserGeoLocationData;
    // Unlike the other strings, Rating has no @Convert, so it is read and written by Simple's
    // default string handling.
    @Element(name = "Rating", required = false)
    protected String rating;

    /**
     * Gets the value of the userID property.
     */
    public long getUserID() {
        return userID;
    }

    /**
     * Sets the value of the userID property.
     */
    public void setUserID(long value) {
        this.userID = value;
    }

    /**
     * Gets the value of the connectionType property.
     */
    public String getConnectionType() {
        return connectionType;
    }

    /**
     * Sets the value of the connectionType property.
     */
    public void setConnectionType(String value) {
        this.connectionType = value;
    }

    /**
     * Gets the value of the connectionTypeDetail property.
     */
    public String getConnectionTypeDetail() {
        return connectionTypeDetail;
    }

    public void setConnectionTypeDetail(String connectionTypeDetail) {
        this.connectionTypeDetail = connectionTypeDetail;
    }

    /**
     * Gets the value of the connectionLocal property.
     */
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

    /**
     * Gets the value of the city property.
     */
    public String getCity() {
        return city;
    }

    /**
     * Sets the value of the city property.
     */
    public void setCity(String value) {
        this.city = value;
    }

    /**
     * Gets the value of the country property.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the value of the country property.
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * Gets the value of the language property.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the browserGeoLocationData property.
     */
    public String getBrowserGeoLocationData() {
        return browserGeoLocationData;
    }


    public void setBrowserGeoLocationData(String browserGeoLocationData) {
        this.browserGeoLocationData = browserGeoLocationData;
    }


    /**
     * Gets the value of the rating property.
     */
    public String getRating() {
        return rating;
    }

    /**
     * Sets the value of the rating property.
     */
    public void setRating(String value) {
        this.rating = value;
    }

}
