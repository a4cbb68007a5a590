/*
 * Lists the network limitation codes, and each constant pairs a code string equal to its own name
 * with a short description. Both values are exposed as public final fields.
 */
package ch.dorlavo.speedtest.library.measurement.utils;

public enum NetworkLimitations {
    NL000("NL000","NoLimitation."),
    NL001("NL001","100MLimitation"),
    NL002("NL002","10MLimitation"),
    NL003("NL003","SubscriptionLimitedBy100MConnection"),
    NL004("NL004","SubscriptionLimitedBy10MConnection"),
    NL005("NL005","WlanDataRateLimitation"),
    NL006("NL006","WlanSignalPegelWeak50"),
    NL007("NL007","WlanSignalPegelWeak20"),
    NL008("NL008","WlanSignalPegelWeak10");

    /**
     * Matches the constant's name, so NL005.limitationCode is "NL005"; description holds the text
     * given beside it.
     */
    public final String limitationCode;
    public final String description;

    private NetworkLimitations(String limitationCode, String description) {
        this.limitationCode = limitationCode;
        this.description = description;
    }

}
