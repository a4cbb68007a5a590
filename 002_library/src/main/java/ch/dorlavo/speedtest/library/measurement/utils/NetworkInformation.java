package ch.dorlavo.speedtest.library.measurement.utils;

/**
 * Each constant's informationCode repeats the constant's own name, and description holds a short
 * label.
 */
public enum NetworkInformation {
    NI001("NI001","SatelliteConnection"),
    NI002("NI002","NoOsAccess"),
    NI003("NI003","OsVersionTooOld");

    public final String informationCode;
    public final String description;

    private NetworkInformation(String informationCode, String description) {
        this.informationCode = informationCode;
        this.description = description;
    }

}
