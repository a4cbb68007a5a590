package ch.dorlavo.performanceapplet.fx.test;

import ch.dorlavo.performanceapplet.fx.util.BitRateFormatter;
import ch.dorlavo.performanceapplet.fx.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Class holding all details of a measurement. */
public class TestDetails {
    public static final String errorDuringTestKey = "errorDuringTest";
    public static final String errorMessageKey = "errorMessage";
    public static final String uploadedToServerKey = "uploadedToServer";
    public static final String userIdKey = "userId";
    public static final String testTestIdKey = "testTestId";
    public static final String testSeriesIdKey = "testSeriesId";
    public static final String testTimestampKey = "testTimestamp";
    public static final String testDateKey = "testDate";
    public static final String testTimeKey = "testTime";
    public static final String appVersionCodeKey = "appVersionCode";
    public static final String appVersionKey = "appVersion";

    public static final String fctResultKey = "fctResult";
    public static final String fctLocationStartKey = "fctLocationStart";
    public static final String fctLocationEndKey = "fctLocationEnd";

    public static final String downloadAverageKey = "downloadAverage";
    public static final String downloadMaximumKey = "downloadMaximum";
    public static final String downloadStreamInfoKey = "downloadStreamInfo";
    public static final String downloadResultsKey = "downloadResults";
    public static final String downloadDurationKey = "downloadDuration";
    public static final String downloadLocationStartKey = "downloadLocationStart";
    public static final String downloadLocationEndKey = "downloadLocationEnd";

    public static final String uploadAverageKey = "uploadAverage";
    public static final String uploadMaximumKey = "uploadMaximum";
    public static final String uploadStreamInfoKey = "uploadStreamInfo";
    public static final String uploadResultsKey = "uploadResults";
    public static final String uploadDurationKey = "uploadDuration";
    public static final String uploadLocationStartKey = "uploadLocationStart";
    public static final String uploadLocationEndKey = "uploadLocationEnd";

    public static final String rttAverageKey = "rttAverage";
    public static final String rttMaximumKey = "rttMaximum";
    public static final String rttMinimumKey = "rttMinimum";
    public static final String rttLocationStartKey = "rttLocationStart";
    public static final String rttLocationEndKey = "rttLocationEnd";

    public static final String icmpAverageKey = "icmpAverage";
    public static final String icmpMaximumKey = "icmpMaximum";
    public static final String icmpMinimumKey = "icmpMinimum";
    public static final String icmpLocationStartKey = "icmpLocationStart";
    public static final String icmpLocationEndKey = "icmpLocationEnd";

    public static final String dnsTime1stKey = "dnsTime1st";
    public static final String dnsTime2ndKey = "dnsTime2nd";
    public static final String dnsLocationStartKey = "dnsLocationStart";
    public static final String dnsLocationEndKey = "dnsLocationEnd";


    public static final String downloadedBytesKey = "downloadedBytes";
    public static final String uploadedBytesKey = "uploadedBytes";
    public static final String totalBytesKey = "totalBytes";

    public static final String connectionTypeKey = "connectionType";
    public static final String operatorSimKey = "operatorSim";
    public static final String networkCellKey = "networkCell";
    public static final String gsmSignalStrengthKey = "gsmSignalStrength";
    public static final String networkTypeKey = "networkType";
    public static final String networkCellAsuKey = "networkCell.Asu";
    public static final String networkCellDbmKey = "networkCell.dBm";

    public static final String wifiSsidKey = "wifiSSID";
    public static final String wifiBssidKey = "wifiBSSID";
    public static final String wifiRssiKey = "wifiRssi";
    public static final String deviceIpKey = "deviceIP";
    public static final String externalIpKey = "externalIP";

    public static final String deviceLatitudeKey = "deviceLatitude";
    public static final String deviceLongitudeKey = "deviceLongitude";
    public static final String deviceAltitudeKey = "deviceAltitude";
    public static final String deviceVelocityKey = "deviceVelocity";
    public static final String deviceDistanceKey = "deviceDistance";
    public static final String deviceAccuracyKey = "deviceAccuracy";
    public static final String deviceDistanceDurationKey = "deviceDistanceDuration";

    public static final String testServerNameKey = "testServerName";
    public static final String testServerDomainKey = "testServerDomain";
    public static final String testServerIpKey = "testServerIP";
    public static final String testServerPortKey = "testServerPort";
    public static final String testServerCityKey = "testServerCity";
    public static final String testServerStateKey = "testServerState";
    public static final String testServerCountryKey = "testServerCountry";

    public static final String subscriptionStatusKey = "subscriptionStatus";
    public static final String subscriptionTypeKey = "subscriptionType";
    public static final String subscriptionProfileKey = "subscriptionProfile";
    public static final String subscriptionMaxDownloadKey = "subscriptionMaxDownload";
    public static final String subscriptionMaxUploadKey = "subscriptionMaxUpload";


    public static final String endOfMeasurementKey = "endOfMeasurement"; // not one of the data keys
    public static final String emptyLineKey = "emptyLine"; // not one of the data keys

    /**
     * Appended to a key to form a separate list entry. getFormattedValue has no branch for
     * suffixed names, so such an entry yields null unless data was stored under the suffixed name
     * itself.
     */
    public static final String markerSuffix = "_d";

    /**
     * This list defines the order of the entries. emptyLineKey and the suffixed endOfMeasurement
     * entry appear many times on purpose, so consumers must allow duplicates. networkTypeKey, the
     * two networkCell.* keys and deviceDistanceDurationKey are not listed; they are read only as
     * inputs when other keys are formatted.
     */
    private static List<String> fieldNames = new ArrayList<>();
    static {
        fieldNames.add(userIdKey);
        fieldNames.add(emptyLineKey);
        fieldNames.add(testTestIdKey);
        fieldNames.add(testSeriesIdKey);
        fieldNames.add(testTimestampKey);
        fieldNames.add(testDateKey);
        fieldNames.add(testTimeKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(appVersionCodeKey);
        fieldNames.add(appVersionKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(errorDuringTestKey);
        fieldNames.add(errorMessageKey);
        fieldNames.add(uploadedToServerKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(fctResultKey);
        fieldNames.add(fctLocationStartKey);
        fieldNames.add(fctLocationEndKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(downloadAverageKey);
        fieldNames.add(downloadMaximumKey + markerSuffix);
        fieldNames.add(downloadMaximumKey);
        fieldNames.add(downloadStreamInfoKey);
        fieldNames.add(downloadResultsKey);
        fieldNames.add(downloadDurationKey);
        fieldNames.add(downloadLocationStartKey);
        fieldNames.add(downloadLocationEndKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(uploadAverageKey);
        fieldNames.add(uploadMaximumKey + markerSuffix);
        fieldNames.add(uploadMaximumKey);
        fieldNames.add(uploadStreamInfoKey);
        fieldNames.add(uploadResultsKey);
        fieldNames.add(uploadDurationKey);
        fieldNames.add(uploadLocationStartKey);
        fieldNames.add(uploadLocationEndKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(rttAverageKey + markerSuffix);
        fieldNames.add(rttAverageKey);
        fieldNames.add(rttMinimumKey + markerSuffix);
        fieldNames.add(rttMinimumKey);
        fieldNames.add(rttLocationStartKey);
        fieldNames.add(rttLocationEndKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(icmpAverageKey + markerSuffix);
        fieldNames.add(icmpAverageKey);
        fieldNames.add(icmpMinimumKey + markerSuffix);
        fieldNames.add(icmpMinimumKey);
        fieldNames.add(icmpLocationStartKey);
        fieldNames.add(icmpLocationEndKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(downloadedBytesKey);
        fieldNames.add(downloadedBytesKey + markerSuffix);
        fieldNames.add(uploadedBytesKey);
        fieldNames.add(uploadedBytesKey + markerSuffix);
        fieldNames.add(totalBytesKey);
        fieldNames.add(totalBytesKey + markerSuffix);

        fieldNames.add(emptyLineKey);
        fieldNames.add(connectionTypeKey + markerSuffix);
        fieldNames.add(connectionTypeKey);
        fieldNames.add(operatorSimKey);
        fieldNames.add(endOfMeasurementKey + markerSuffix);
        fieldNames.add(networkCellKey);
        fieldNames.add(endOfMeasurementKey + markerSuffix);
        fieldNames.add(gsmSignalStrengthKey);
        fieldNames.add(endOfMeasurementKey + markerSuffix);
        fieldNames.add(wifiSsidKey);
        fieldNames.add(endOfMeasurementKey + markerSuffix);
        fieldNames.add(wifiBssidKey);
        fieldNames.add(endOfMeasurementKey + markerSuffix);
        fieldNames.add(wifiRssiKey);
        fieldNames.add(deviceIpKey);
        fieldNames.add(externalIpKey);
        fieldNames.add(endOfMeasurementKey + markerSuffix);
        fieldNames.add(deviceLatitudeKey);
        fieldNames.add(endOfMeasurementKey + markerSuffix);
        fieldNames.add(deviceLongitudeKey);
        fieldNames.add(endOfMeasurementKey + markerSuffix);
        fieldNames.add(deviceAltitudeKey);
        fieldNames.add(deviceVelocityKey);
        fieldNames.add(deviceDistanceKey);
        fieldNames.add(deviceAccuracyKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(testServerNameKey);
        fieldNames.add(testServerDomainKey);
        fieldNames.add(testServerIpKey);
        fieldNames.add(testServerPortKey);
        fieldNames.add(testServerCityKey);
        fieldNames.add(testServerStateKey);
        fieldNames.add(testServerCountryKey);

        fieldNames.add(emptyLineKey);
        fieldNames.add(subscriptionStatusKey);
        fieldNames.add(subscriptionTypeKey);
        fieldNames.add(subscriptionProfileKey);
        fieldNames.add(subscriptionMaxDownloadKey);
        fieldNames.add(subscriptionMaxUploadKey);
    }

    /**
     * Values are String, Long or Double. The typed getters cast without checking, so a key must
     * always be read with the getter matching the type it was stored with; reading a Long with
     * getDouble throws ClassCastException.
     */
    private final Map<Object, Object> data = new HashMap<>();

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private long testId;

    public TestDetails() {
    }

    /**
     * Creates a Detail object for the test with specified id.
     *
     * @param myTestId The test id.
     */
    public TestDetails(long myTestId) {
        this.testId = myTestId;
    }

    /**
     * Returns the names of the fields in the data Map.
     *
     * @return List<String> of keys in the data Map.
     */
    public static List<String> getFieldNames() {
        // Returns the shared static list itself, so a change made by one caller is seen by every
        // later caller.
        return fieldNames;
    }

    public Map<Object, Object> getData() {
        // Returns the live map; changes through it change this object.
        return data;
    }


    /** Gets the id associated with the details.
     *
     * @return long id.
     */
    public long getTestId() {
        return testId;
    }

    /** Sets the id associated with the details.
     *
     * @param myTestId The test id.
     */
    public void setTestId(long myTestId) {
        this.testId = myTestId;
    }


    /**
     * Stores a String value with the specified key.
     *
     * @param key         The key.
     * @param stringValue The value to store.
     */
    public void putString(String key, String stringValue) {
        data.put(key, stringValue);
    }

    /**
     * Retrieves the String value stored in the data with the specified key.
     *
     * @param key   Key related to the value.
     * @return The string value.
     */
    public String getString(String key) {
        return (String) data.get(key);
    }

    /**
     * Stores a long value with the specified key.
     *
     * @param key       The key.
     * @param longValue The value to store.
     */
    public void putLong(String key, long longValue) {
        data.put(key, longValue);
    }

    /**
     * Stores a double value with the specified key.
     *
     * @param key         The key.
     * @param doubleValue The value to store.
     */
    public void putDouble(String key, double doubleValue) {
        data.put(key, doubleValue);
    }

    /**
     * Retrieves the double value stored in the data with the specified key.
     *
     * @param key   Key related to the value.
     * @return The double value, or 0 if it does not exist.
     */
    public double getDouble(String key) {
        // A missing key yields 0, which cannot be told apart from a stored 0.
        if (((Double)data.get(key)) != null) return (Double) data.get(key);
        return 0;
    }

    /**
     * Retrieves the double value stored in the data with the specified key.
     *
     * @param key   Key related to the value.
     * @param defaultValue  The value returned if no value exists.
     * @return The double value.
     */
    public double getDouble(String key, double defaultValue) {
        if (((Double)data.get(key)) != null) return (Double) data.get(key);
        return defaultValue;
    }

    /**
     * Retrieves the long value stored in the data with the specified key.
     *
     * @param key   Key related to the value.
     * @return The long value, or 0 if it does not exist.
     */
    public long getLong(String key) {
        // A missing key yields 0L, which cannot be told apart from a stored 0.
        if (((Long)data.get(key)) != null) return (Long) data.get(key);
        return 0L;
    }

    /**
     * Retrieves the long value stored in the data with the specified key.
     *
     * @param key   Key related to the value.
     * @param defaultValue  The value returned if no value exists.
     * @return The long value.
     */
    public long getLong(String key, long defaultValue) {
        if (((Long)data.get(key)) != null) return (Long) data.get(key);
        return defaultValue;
    }

    /**
     * Formats an object as number.
     *
     * @param object  The object with the number as value.
     * @return the formatted number, or null, if the object is not a number.
     */
    public String formatNumber(Object object) {
        if (object instanceof Number) {
            Number number = (Number) object;
            // "%f" always prints six decimals with the default locale's separator, e.g. 47.5
            // becomes "47.500000" in an English locale.
            return String.format( Locale.getDefault(), "%f", number);
        }
        return null;
    }

    /**
     * Formats an object as number and converts it from bytes to Megabytes.
     *
     * @param object  The object with the number as value.
     * @return the formatted number with " MB" attached.
     */
    public String formatMegabytes(Object object) {
        if (object instanceof Number) {
            Number number = (Number) object;
            // Fractional bytes are dropped before dividing. The units are 1024-based, e.g. 1572864
            // bytes gives "1.50 MB".
            long bytes = number.longValue();
            double mbytes = (double) bytes / 1024.0 / 1024.0;
            return String.format( Locale.getDefault(),"%.2f MB", mbytes);
        }
        return "Format Error";
    }

    /** Retrieves the formatted value associated with the specified key.
     *  Note: not all cases are covered, if not then the plain value
     *  is returned. If no value for the key is found, the method returns null.
     *
     * @param key   Key related to the value.
     * @return The formatted value as String if found in the data Map, or null if not.
     */
    public String getFormattedValue(String key) {
        Object obj = data.get(key);
        // A missing key returns null here before any branch runs. The "-" fallbacks further down
        // therefore apply only to stored empty strings.
        if (obj == null) return null;

        if (key.equalsIgnoreCase(userIdKey)) {
            return String.format( Locale.getDefault(), "%d",  getLong(key));
        }
        if (key.equalsIgnoreCase(testTestIdKey)) {
            return String.format( Locale.getDefault(), "%d",  getLong(key));
        }
        if (key.equalsIgnoreCase(testSeriesIdKey)) {
            return String.format( Locale.getDefault(), "%d",  getLong(key));
        }
        if (key.equalsIgnoreCase(testTimestampKey)) {
            return Long.toString(getLong(key));
        }
        if (key.equalsIgnoreCase(testDateKey)) {
            // Date and time are derived from the timestamp when it is positive, formatted in the
            // JVM default time zone. Otherwise the stored string is returned as it stands.
            long ts = getLong(testTimestampKey);
            if (ts > 0) {
                 SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.ENGLISH);
                return simpleDateFormat.format(new Date(ts));
            } else {
                return (String) obj;
            }
        }
        if (key.equalsIgnoreCase(testTimeKey)) {
            long ts = getLong(testTimestampKey);
            if (ts > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "HH:mm:ss", Locale.ENGLISH);
                return simpleDateFormat.format(new Date(ts));
            } else {
                return (String) obj;
            }
        }
        if (key.equalsIgnoreCase(appVersionCodeKey)) {
            // Throws ClassCastException if the version code was stored as anything other than a
            // Long.
            return ((Long) obj).toString();
        }
        if (key.equalsIgnoreCase(appVersionKey)) {
            return (String) obj;
        } else if (key.equalsIgnoreCase(fctLocationStartKey) || key.equalsIgnoreCase(fctLocationEndKey)
                || key.equalsIgnoreCase(downloadLocationStartKey) || key.equalsIgnoreCase(downloadLocationEndKey)
                || key.equalsIgnoreCase(uploadLocationStartKey) ||  key.equalsIgnoreCase(uploadLocationEndKey)
                || key.equalsIgnoreCase(rttLocationStartKey) ||  key.equalsIgnoreCase(rttLocationEndKey)
                || key.equalsIgnoreCase(icmpLocationStartKey) ||  key.equalsIgnoreCase(icmpLocationEndKey)
        ) {
            // Pipe-separated location values are shown with commas instead.
            return ((String) obj).replace("|", ",");
        } else if (key.equalsIgnoreCase(fctResultKey)) {
            return TimeFormatter.formatMillis(getLong(key));
        } else if (key.equalsIgnoreCase(downloadedBytesKey) || key.equalsIgnoreCase(uploadedBytesKey)
            || key.equalsIgnoreCase(totalBytesKey)) {
            return formatMegabytes(obj);
        } else if ("downloadAverage".equalsIgnoreCase(key) || "downloadMaximum".equalsIgnoreCase(key)) {
            return BitRateFormatter.formatBitRate(getLong(key));
        } else if ("downloadResults".equalsIgnoreCase(key)) {
            // Turn pipe separated values into comma separated values
            return ((String) obj).replace("|", ",");
        } else if ("uploadAverage".equalsIgnoreCase(key) || "uploadMaximum".equalsIgnoreCase(key)) {
            return BitRateFormatter.formatBitRate(getLong(key));
        } else if ("uploadResults".equalsIgnoreCase(key)) {
            return ((String) obj).replace("|", ",");
        } else if ("rttMinimum".equalsIgnoreCase(key)
                || "rttAverage".equalsIgnoreCase(key)
                || "rttMaximum".equalsIgnoreCase(key)
                || "icmpMinimum".equalsIgnoreCase(key)
                || "icmpAverage".equalsIgnoreCase(key)
                || "icmpMaximum".equalsIgnoreCase(key)
        ) {
            // Zero or negative round-trip times count as no measurement.
            if (getLong(key) > 0) {
                return TimeFormatter.formatMillis(getLong(key));
            } else {
                return "n/a";
            }
        } else if (key.equals(operatorSimKey)) {
            // Branches from here on match keys case-sensitively with equals. The branches above
            // match ignoring case.
            return (String) obj;
        } else if (key.equals(networkCellKey)) {
            String networkType = this.getString(TestDetails.networkTypeKey);
            // The cell value must be a Number; zero or negative is shown as "n/a". A positive
            // value looks like "12345" or, with a network type, "12345 (type)".
            if (((Number) obj).longValue()>0) {
                if (networkType == null) {
                    return String.format(Locale.getDefault(), "%d", ((Number) obj).longValue());
                } else {
                    return String.format(Locale.getDefault(), "%d (%s)", ((Number) obj).longValue(), networkType);
                }
            } else
                return "n/a";
        } else if (key.equals(gsmSignalStrengthKey)) {
            String format = "%d dBm, %d asu";
            String formatNetworkType =  "%d dBm, %d asu (%s)";
            long signalStrength = ((Number) obj).longValue();
            String networkType = this.getString(TestDetails.networkTypeKey);
            // Both default to -1 when absent, so the fallback runs only if an ASU other than -1
            // and 99 was stored. A dBm that was never stored is then printed as -1. The network
            // type is appended only on this path.
            long asu = this.getLong(TestDetails.networkCellAsuKey, -1);
            long dbm =  this.getLong(TestDetails.networkCellDbmKey, -1);
            // An ASU of 99 or a negative value means no usable reading, so the separately stored
            // ASU and dBm are tried next. Example: ASU 20 gives 2*20 - 113 = -73 dBm, shown as
            // "-73 dBm, 20 asu".
            if (signalStrength>=0 && signalStrength!=99) {
                long dbmValue =  ((2 * signalStrength) - 113);  // ASU converted to dBm
                return String.format(Locale.getDefault(), format, dbmValue, signalStrength);
            } else if (-1!=asu && asu!=99) {
                if (networkType != null) {
                    return String.format(Locale.getDefault(), formatNetworkType, dbm, asu, networkType);
                } else {
                    return String.format(Locale.getDefault(), format, dbm, asu);
                }
            }
            return "n/a";
        }  else if (key.equals(wifiSsidKey)) {
            String s = (String) obj;
            if (!s.isEmpty()) {
                // Quote characters are removed anywhere in the name, not only at the ends, so
                // "\"Net's\"" becomes "Nets".
                s = s.replace("\"", "").replace("'", "");
            }
            return s;
        } else if (key.equals(wifiBssidKey)) {
            return (String) obj;
        } else if (key.equals(wifiRssiKey)) {
            long rssi = this.getLong(key);
            return String.format("%d dBm", rssi);
        } else if (key.equals(deviceLongitudeKey) || key.equals(deviceLatitudeKey)) {
            if (((Number) obj).doubleValue() != 0.0) {
                return formatNumber(obj);
            } else {
                return "n/a";
            }
        } else if (key.equals(deviceAltitudeKey)){
            double altitude = this.getDouble(TestDetails.deviceAltitudeKey);
            // altitude=-1 means no value
            if (altitude == -1) {
                return "n/a";
            } else {
                return String.format(Locale.getDefault(), "%.0f m",getDouble(key));
            }
        } else if (key.equals(deviceAccuracyKey)){
            double accuracy = this.getDouble(TestDetails.deviceAccuracyKey);
            // Zero or negative accuracy means no fix quality is known, so it is shown as "n/a".
            if (accuracy<=0.0) {
                return "n/a";
            } else {
                return String.format(Locale.getDefault(), "%.0f m",getDouble(key));
            }
        } else if (key.equals(deviceVelocityKey)){
            double velocity = this.getDouble(TestDetails.deviceVelocityKey);
            // velocity=-1 means no value
            if (velocity == -1) {
                return "n/a";
            } else {
                // check distance and resolution to determine velocity processing
                double accuracy = this.getDouble(TestDetails.deviceAccuracyKey);
                // Without a positive accuracy the measured velocity cannot be judged, so it is not
                // shown.
                if (accuracy <= 0.0) {
                    return "n/a";
                }
                double distance = this.getDouble(TestDetails.deviceDistanceKey);
                double time = this.getDouble(TestDetails.deviceDistanceDurationKey);
                // The velocity is shown as measured only when the distance exceeds five times the
                // accuracy. Otherwise an upper bound is shown, with the duration taken as seconds.
                // Example: accuracy 10 m over 60 s gives 0.05 km / (60/3600 h) = 3 km/h, raised to
                // "< 5 km/h". A zero or missing duration makes the bound infinite.
                if (accuracy*5 < distance) {
                    return String.format(Locale.getDefault(), "%.0f km/h", velocity);
                } else {
                    // upper bound from five times the accuracy over the duration, at least 5 km/h
                    velocity = (((accuracy*5)/1000)/(time/3600.0));
                    if (velocity<5.0)
                        velocity=5.0;
                    return String.format(Locale.getDefault(), "< %.0f km/h", velocity);
                }
            }
        } else if (key.equals(deviceDistanceKey)){
            double distance = this.getDouble(TestDetails.deviceDistanceKey);
            // distance=-1 means no value
            if (distance == -1) {
                return "n/a";
            } else {
                double accuracy = this.getDouble(TestDetails.deviceAccuracyKey);
                // Without a positive accuracy the distance cannot be judged, so it is not shown.
                if (accuracy<=0.0) {
                    return "n/a";
                } else {
                    // decide if scaled resolution is needed, e.g. multiplicator 5
                    if ((accuracy * 5) < distance) {
                        distance = (long)(distance/10.0);
                        distance = distance*10.0;    // round down to whole tens
                        return String.format(Locale.getDefault(), "%.0f m", distance);
                    } else {
                        distance = accuracy*5;
                        distance = (long)(distance/10.0);
                        distance = distance*10.0;    // round down to whole tens
                        if (distance < 10.0)
                            distance = 10.0;
                        return String.format(Locale.getDefault(), "< %.0f m", distance);
                    }

                }
            }
        } else if (key.equals(subscriptionStatusKey)
                || key.equals(subscriptionTypeKey)
                || key.equals(subscriptionProfileKey)
                || key.equals(subscriptionMaxDownloadKey)
                || key.equals(subscriptionMaxUploadKey)
        ) {
            String s = this.getString(key);
            if (s != null && !s.isEmpty())
                return s;
            else return "-";
        } else if (key.equals(downloadStreamInfoKey) || key.equals(uploadStreamInfoKey)) {
            String s = this.getString(key);
            if (s != null && !s.isEmpty())
                return s;
            else return "-";
        } else {
            // no special handling for given key, use plain data
            if (obj instanceof String) {
                return (String) obj;
            } else {
                // Any other value must be a Number, else ClassCastException. Fractions are dropped
                // by longValue.
                return String.format( Locale.getDefault(), "%d", ((Number) obj).longValue());
            }
        }
    }

    /**
     * Utility method to check if a result row in the measurement table has a location
     * (latitude, longitude) other than (0, 0). Checking for being between +/-180 degrees
     * would be more accurate but, well ...
     *
     * @return Boolean for location (latitude, longitude) available in the row.
     */
    public boolean hasDeviceLocation() {
        Number longitude = getDouble(deviceLongitudeKey);
        Number latitude = getDouble(deviceLatitudeKey);
        // Double.equals compares exactly and tells -0.0 apart from 0.0, so only positive zero on
        // both axes counts as no location. Missing keys read as 0, so a row without coordinates
        // returns false.
        if (longitude.equals(0.0) && latitude.equals(0.0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Provides String with all details.
     *
     * @return String repr
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
             for (Object key:this.data.keySet()) {
                 Object o = this.data.get(key);
                 // Entries are joined without any separator in HashMap iteration order, e.g.
                 // "a=1b=2". A null value prints as "[null]".
                 sb.append(key.toString()).append("=").append((o != null) ? o.toString():"[null]");
             }
        }
        return sb.toString();
    }
}
