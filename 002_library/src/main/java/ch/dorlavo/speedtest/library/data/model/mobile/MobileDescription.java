/*
 * Holds a flat, mutable set of app, device, network, SIM, cell, location and scheduling values for
 * one mobile test run, each read and written through a plain getter and setter with no checks.
 * Nothing is computed or validated: a field stays null, zero or false until its setter is called,
 * and setters may run in any order or repeatedly, the last call winning. Eight DoubleLocation
 * fields form start and end pairs for the download, upload, RTT and FCT phases. Unlike Mobile, the
 * class carries no Simple XML annotations, so its fields bind to no XML element name or order.
 */
package ch.dorlavo.speedtest.library.data.model.mobile;

import ch.dorlavo.speedtest.library.data.utils.DoubleLocation;

public class MobileDescription {
    /**
     * The app version, app revision and Android version have no matching field in Mobile.
     */
    private String appVersion;
    private String appRevision;
    private String androidVersion;
    private String uuid;
    private String connectionType;

    private String platform;
    private String model;
    private String manufacturer;
    private String location;

    /**
     * network, mnc, mcc and countyIso carry the same kind of values as Mobile's Network, MNC, MCC
     * and NetworkCountryISO, kept as strings with no format check.
     */
    private String network;
    private String mnc;
    private String mcc;
    private String countyIso;

    /**
     * The SIM values are kept flat here as four strings, where Mobile holds them in one nested Sim
     * object.
     */
    private String simOperator;
    private String simMnc;
    private String simMcc;
    private String simCountyIso;

    /**
     * lac is a String here and in Mobile, while NeighboringCell holds its LAC as an int.
     */
    private String lac;

    /**
     * cellIds is one string; nothing in this class splits it into separate IDs.
     */
    private String cellIds;
    private String locationPath;
    /**
     * The interval log is plain text here, whereas Mobile holds a Log object with a list of
     * LogEntry items; no parsing happens in this class.
     */
    private String mobileIntervalLog;

    /**
     * Each test phase has a start and an end location; a phase whose setters were never called
     * leaves both null, so readers must allow for a missing pair.
     */
    private DoubleLocation downloadLocationStart;
    private DoubleLocation downloadLocationEnd;
    private DoubleLocation uploadLocationStart;
    private DoubleLocation uploadLocationEnd;
    private DoubleLocation rttLocationStart;
    private DoubleLocation rttLocationEnd;
    private DoubleLocation fctLocationStart;
    private DoubleLocation fctLocationEnd;

    /**
     * scheduleMode, numberOfLoops, currentLoop and schedulerDuration are stored independently; no
     * check links them, so currentLoop 5 with numberOfLoops 3 is accepted as set.
     */
    private boolean scheduleMode;

    private int numberOfLoops;
    private int currentLoop;
    private long schedulerDuration;

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppRevision() {
        return appRevision;
    }

    public void setAppRevision(String appRevision) {
        this.appRevision = appRevision;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public int getNumberOfLoops() {
        return numberOfLoops;
    }

    public void setNumberOfLoops(int numberOfLoops) {
        this.numberOfLoops = numberOfLoops;
    }

    public int getCurrentLoop() {
        return currentLoop;
    }

    public void setCurrentLoop(int currentLoop) {
        this.currentLoop = currentLoop;
    }

    public long getSchedulerDuration() {
        return schedulerDuration;
    }

    public void setSchedulerDuration(long schedulerDuration) {
        this.schedulerDuration = schedulerDuration;
    }

    public boolean isScheduleMode() {
        return scheduleMode;
    }

    public void setScheduleMode(boolean scheduleMode) {
        this.scheduleMode = scheduleMode;
    }

    /**
     * The accessor names differ from Mobile's (getUuid and getUUID, getMnc and getMNC,
     * getCountyIso and getNetworkCountryISO), so code that copies between the two classes has to
     * pair the names by hand.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getCountyIso() {
        return countyIso;
    }

    public void setCountyIso(String countyIso) {
        this.countyIso = countyIso;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    public String getSimMnc() {
        return simMnc;
    }

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public String getSimMcc() {
        return simMcc;
    }

    public void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    public String getSimCountyIso() {
        return simCountyIso;
    }

    public void setSimCountyIso(String simCountyIso) {
        this.simCountyIso = simCountyIso;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCellIds() {
        return cellIds;
    }

    public void setCellIds(String cellIds) {
        this.cellIds = cellIds;
    }

    /**
     * Returns the stored reference itself, not a copy, so the same DoubleLocation object is shared
     * with the caller that set it.
     */
    public DoubleLocation getDownloadLocationStart() {
        return downloadLocationStart;
    }

    public void setDownloadLocationStart(DoubleLocation downloadLocationStart) {
        this.downloadLocationStart = downloadLocationStart;
    }

    public DoubleLocation getDownloadLocationEnd() {
        return downloadLocationEnd;
    }

    public void setDownloadLocationEnd(DoubleLocation downloadLocationEnd) {
        this.downloadLocationEnd = downloadLocationEnd;
    }

    public DoubleLocation getUploadLocationStart() {
        return uploadLocationStart;
    }

    public void setUploadLocationStart(DoubleLocation uploadLocationStart) {
        this.uploadLocationStart = uploadLocationStart;
    }

    public DoubleLocation getUploadLocationEnd() {
        return uploadLocationEnd;
    }

    public void setUploadLocationEnd(DoubleLocation uploadLocationEnd) {
        this.uploadLocationEnd = uploadLocationEnd;
    }

    public DoubleLocation getRttLocationStart() {
        return rttLocationStart;
    }

    public void setRttLocationStart(DoubleLocation rttLocationStart) {
        this.rttLocationStart = rttLocationStart;
    }

    public DoubleLocation getRttLocationEnd() {
        return rttLocationEnd;
    }

    public void setRttLocationEnd(DoubleLocation rttLocationEnd) {
        this.rttLocationEnd = rttLocationEnd;
    }

    public DoubleLocation getFctLocationStart() {
        return fctLocationStart;
    }

    public void setFctLocationStart(DoubleLocation fctLocationStart) {
        this.fctLocationStart = fctLocationStart;
    }

    public DoubleLocation getFctLocationEnd() {
        return fctLocationEnd;
    }

    public void setFctLocationEnd(DoubleLocation fctLocationEnd) {
        this.fctLocationEnd = fctLocationEnd;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }

    public String getMobileIntervalLog() {
        return mobileIntervalLog;
    }

    /**
     * Stores the log text exactly as given; passing null clears it.
     */
    public void setMobileIntervalLog(String mobileIntervalLog) {
        this.mobileIntervalLog = mobileIntervalLog;
    }
}
