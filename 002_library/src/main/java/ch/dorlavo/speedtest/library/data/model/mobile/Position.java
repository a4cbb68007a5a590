package ch.dorlavo.speedtest.library.data.model.mobile;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for Position complex type.
 */
@Order(elements = {"Latitude", "Longitude", "Altitude", "HorizontalAccuracy", "VerticalAccuracy"})
@Root(name = "Position")
public class Position {

    // GPSLock is written as an attribute of the Position element, which is why it is missing from
    // the @Order list. That list holds only child element names, and each name there must match an
    // @Element name below.
    @Attribute(name = "GPSLock", required = true)
    protected int gpsLock;
    // Every element here is required and primitive. A Position missing any one of them fails to
    // deserialize instead of reading as 0.0, and a write always emits all five.
    @Element(name = "Latitude", required = true)
    protected double latitude;
    @Element(name = "Longitude", required = true)
    protected double longitude;
    @Element(name = "Altitude", required = true)
    protected double altitude;
    @Element(name = "HorizontalAccuracy", required = true)
    protected double horizontalAccuracy;
    @Element(name = "VerticalAccuracy", required = true)
    protected double verticalAccuracy;

    /**
     * Gets the value of the gpsLock property.
     */
    public int getGPSLock() {
        return gpsLock;
    }

    /**
     * Sets the value of the gpsLock property.
     */
    public void setGPSLock(int value) {
        this.gpsLock = value;
    }

    /**
     * Gets the value of the latitude property.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Sets the value of the latitude property.
     */
    public void setLatitude(double value) {
        this.latitude = value;
    }

    /**
     * Gets the value of the longitude property.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Sets the value of the longitude property.
     */
    public void setLongitude(double value) {
        this.longitude = value;
    }

    /**
     * Gets the value of the altitude property.
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * Sets the value of the altitude property.
     */
    public void setAltitude(double value) {
        this.altitude = value;
    }

    /**
     * Gets the value of the horizontalAccuracy property.
     */
    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    /**
     * Sets the value of the horizontalAccuracy property.
     */
    public void setHorizontalAccuracy(double value) {
        // No range or sign check is made. Any double, NaN included, is stored and written as
        // given.
        this.horizontalAccuracy = value;
    }

    /**
     * Gets the value of the verticalAccuracy property.
     */
    public double getVerticalAccuracy() {
        return verticalAccuracy;
    }

    /**
     * Sets the value of the verticalAccuracy property.
     */
    public void setVerticalAccuracy(double value) {
        this.verticalAccuracy = value;
    }

}
