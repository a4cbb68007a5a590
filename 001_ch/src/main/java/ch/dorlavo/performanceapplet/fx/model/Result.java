/*
 * One speed test result serialized as a result element, with timestamp, series-id and test-id as
 * attributes and the measurements, connection, location, server, success flag, error text and a
 * list of detail entries as child elements, the listed ones in the order @Order gives. Getters and
 * setters give direct access to each field; the detail list is created lazily and returned live.
 * equals and hashCode compare the same set of fields, which leaves out seriesId, testId and the
 * detail list. toString renders a compact one-line summary.
 */
package ch.dorlavo.performanceapplet.fx.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.convert.Convert;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

@Order(attributes = { "timestamp", "series-id", "test-id" }, elements = { "speed-down", "speed-up", "speed-up-client", "rtt", "connection", "user-location", "server-name", "velocity", "success",
        "error-message" })
public class Result {

    // A double in the XML attribute; toString treats it as milliseconds since the epoch by
    // truncating it to a long.
    @Attribute(required = true)
    private double timestamp;

    @Attribute(required = true, name = "series-id")
    private long seriesId;

    @Attribute(required = true, name = "test-id")
    private long testId;

    // Plain @Element defaults to required, so reading fails if speed-down, speed-up,
    // speed-up-client, rtt, connection, user-location, server-name, velocity or the detail list is
    // missing; only error-message is optional.
    @Element(name = "speed-down")
    private double speedDown;

    @Element(name = "speed-up")
    private double speedUp;

    @Element(name = "speed-up-client")
    private double speedUpClient;

    @Element(name = "rtt")
    private long rtt;

    // Unlike the other text fields, no EmptyStringConverter is applied, so this value goes through
    // Simple's default string handling.
    @Element
    private String connection;

    @Element(name = "user-location")
    @Convert(EmptyStringConverter.class)
    private String userLocation;

    @Element(name = "server-name")
    @Convert(EmptyStringConverter.class)
    private String serverName;

    @Element
    private double velocity;

    @Element(required = true)
    private boolean success;

    // Optional, so a result may omit it and the field then stays null.
    @Element(name = "error-message", required = false)
    @Convert(EmptyStringConverter.class)
    private String errorMessage;

    // Wrapped in a result-detail-list element with one result-detail entry per item; it takes no
    // part in equals or hashCode.
    @ElementList(name = "result-detail-list", entry = "result-detail")
    private ArrayList<ResultDetail> resultDetailList;

    /**
     * @return the resultDetailList
     */
    public ArrayList<ResultDetail> getResultDetailList() {

	// Lazily created so detail entries can be added to a new Result; the caller changes this list
	// directly.
	if (resultDetailList == null) {
	    resultDetailList = new ArrayList<>();
	}

	return resultDetailList;
    }

    /**
     * @return the timestamp
     */
    public double getTimestamp() {

	return timestamp;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    public void setTimestamp(final double timestamp) {

	this.timestamp = timestamp;
    }

    /**
     * @return the seriesId
     */
    public long getSeriesId() {
	return seriesId;
    }

    /**
     * @param seriesId
     *            the seriesId to set
     */
    public void setSeriesId(final long seriesId) {
	this.seriesId = seriesId;
    }

    /**
     * @return the testId
     */
    public long getTestId() {
	return testId;
    }

    /**
     * @param testId
     *            the testId to set
     */
    public void setTestId(final long testId) {
	this.testId = testId;
    }

    /**
     * @return the speedDown
     */
    public double getSpeedDown() {
	return speedDown;
    }

    /**
     * @param speedDown
     *            the speedDown to set
     */
    public void setSpeedDown(final double speedDown) {
	this.speedDown = speedDown;
    }

    /**
     * @return the speedUp
     */
    public double getSpeedUp() {
	return speedUp;
    }

    /**
     * @param speedUp
     *            the speedUp to set
     */
    public void setSpeedUp(final double speedUp) {
	this.speedUp = speedUp;
    }

    /**
     * @return the speedUpClient
     */
    public double getSpeedUpClient() {
	return speedUpClient;
    }

    /**
     * @param speedUpClient
     *            the speedUpClient to set
     */
    public void setSpeedUpClient(final double speedUpClient) {
	this.speedUpClient = speedUpClient;
    }

    /**
     * @return the rtt
     */
    public long getRtt() {
	return rtt;
    }

    /**
     * @param rtt
     *            the rtt to set
     */
    public void setRtt(final long rtt) {
	this.rtt = rtt;
    }

    /**
     * @return the connection
     */
    public String getConnection() {
	return connection;
    }

    /**
     * @param connection
     *            the connection to set
     */
    public void setConnection(final String connection) {
	this.connection = connection;
    }

    /**
     * @return the userLocation
     */
    public String getUserLocation() {
	return userLocation;
    }

    /**
     * @param userLocation
     *            the userLocation to set
     */
    public void setUserLocation(final String userLocation) {
	this.userLocation = userLocation;
    }

    /**
     * @return the serverName
     */
    public String getServerName() {
	return serverName;
    }

    /**
     * @param serverName
     *            the serverName to set
     */
    public void setServerName(final String serverName) {
	this.serverName = serverName;
    }

    /**
     * @return the velocity
     */
    public double getVelocity() {
	return velocity;
    }

    /**
     * @param velocity
     *            the velocity to set
     */
    public void setVelocity(final double velocity) {
	this.velocity = velocity;
    }

    /**
     * @return the success
     */
    public boolean isSuccess() {
	return success;
    }

    /**
     * @param success
     *            the success to set
     */
    public void setSuccess(final boolean success) {
	this.success = success;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
	return errorMessage;
    }

    /**
     * @param errorMessage
     *            the errorMessage to set
     */
    public void setErrorMessage(final String errorMessage) {
	this.errorMessage = errorMessage;
    }

    // ------------------------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
	// Folds each field into a running total as result = 31 * result + fieldHash, starting at 1,
	// with nulls contributing 0 so missing strings do not throw.
	final int prime = 31;
	int result = 1;
	result = prime * result + ((connection == null) ? 0 : connection.hashCode());
	result = prime * result + ((errorMessage == null) ? 0 : errorMessage.hashCode());
	// A long is folded to int by XORing its high and low halves: rtt = 4294967301 has high part 1
	// and low part 5, so it contributes 5 ^ 1 = 4.
	result = prime * result + (int) (rtt ^ (rtt >>> 32));
	result = prime * result + ((serverName == null) ? 0 : serverName.hashCode());
	long temp;
	// Doubles are hashed by their bit pattern, matching the doubleToLongBits comparisons in
	// equals, so equal objects always hash alike.
	temp = Double.doubleToLongBits(speedDown);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	temp = Double.doubleToLongBits(speedUp);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	temp = Double.doubleToLongBits(speedUpClient);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	// The boolean adds one of two fixed constants, keeping true and false distinct.
	result = prime * result + (success ? 1231 : 1237);
	temp = Double.doubleToLongBits(timestamp);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	result = prime * result + ((userLocation == null) ? 0 : userLocation.hashCode());
	temp = Double.doubleToLongBits(velocity);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {

	// Identity short-cut returns true before any field is compared.
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	// Exact class match, so a subclass instance never equals a plain Result even with identical
	// fields.
	if (getClass() != obj.getClass()) {
	    return false;
	}

	Result other = (Result) obj;

	// Null-aware string comparison: two nulls are equal, while a null and a non-null are not.
	if (connection == null) {
	    if (other.connection != null) {
		return false;
	    }
	} else if (!connection.equals(other.connection)) {
	    return false;
	}
	if (errorMessage == null) {
	    if (other.errorMessage != null) {
		return false;
	    }
	} else if (!errorMessage.equals(other.errorMessage)) {
	    return false;
	}
	if (rtt != other.rtt) {
	    return false;
	}
	if (serverName == null) {
	    if (other.serverName != null) {
		return false;
	    }
	} else if (!serverName.equals(other.serverName)) {
	    return false;
	}
	// Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, unlike the ==
	// operator.
	if (Double.doubleToLongBits(speedDown) != Double.doubleToLongBits(other.speedDown)) {
	    return false;
	}
	if (Double.doubleToLongBits(speedUp) != Double.doubleToLongBits(other.speedUp)) {
	    return false;
	}
	if (Double.doubleToLongBits(speedUpClient) != Double.doubleToLongBits(other.speedUpClient)) {
	    return false;
	}
	if (success != other.success) {
	    return false;
	}
	// Two results with the same measurements but different series-id or test-id still compare
	// equal, since those ids are not checked.
	if (Double.doubleToLongBits(timestamp) != Double.doubleToLongBits(other.timestamp)) {
	    return false;
	}
	if (userLocation == null) {
	    if (other.userLocation != null) {
		return false;
	    }
	} else if (!userLocation.equals(other.userLocation)) {
	    return false;
	}
	if (Double.doubleToLongBits(velocity) != Double.doubleToLongBits(other.velocity)) {
	    return false;
	}

	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

	// The cast drops any fraction of the timestamp, so 1500.9 becomes Date(1500), and %.0f rounds
	// speeds to whole numbers, so 12.6 prints as 13; Locale.ENGLISH keeps the output the same
	// whatever the system default locale is.
	return String.format(Locale.ENGLISH, "Result -> Date=[%s], Series.Test=[%d.%d], Speed-Down:Up:UpClient=[%.0f:%.0f:%.0f], RTT=[%d], Conn=[%s], User-Location=[%s], Server-Name=[%s], Success=[%b]",
	        new Date((long) timestamp).toString(), seriesId, testId, speedDown, speedUp, speedUpClient, rtt, connection, userLocation, serverName, success);
    }
}
