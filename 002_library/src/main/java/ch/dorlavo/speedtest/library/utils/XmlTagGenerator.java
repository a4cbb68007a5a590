/*
 * Builds XML fragments as strings, each ending in a newline. Start and end tags wrap nested
 * fragments, while the value methods emit one element whose text is escaped. Tag names are
 * concatenated as given.
 */
package ch.dorlavo.speedtest.library.utils;

public class XmlTagGenerator {
    private XmlTagGenerator() {
    }

    /**
     * A null value yields an empty element, such as "<x></x>".
     */
    private static String escapeXml(String text) {
        if (text == null) return "";
        // & must be replaced first; otherwise "a<b" would become "a&lt;b" and then "a&amp;lt;b".
        return text.replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("'", "&apos;")
                .replaceAll("\"", "&quot;");
    }

    /**
     * The caller must emit the matching end tag after the nested fragments.
     */
    public static String generateXMLStartTag(String tag) {
        return "<" + tag + ">\n";
    }

    public static String generateXMLEndTag(String tag) {
        return "</" + tag + ">\n";
    }

    public static String generateXMLTagFromString(String tag, String value) {
        return "<" + tag + ">" + escapeXml(value) + "</" + tag + ">\n";
    }

    public static String generateXMLTagFromInt(String tag, int value) {
        return "<" + tag + ">" + escapeXml(String.valueOf(value)) + "</" + tag + ">\n";
    }

    public static String generateXMLTagFromLong(String tag, long value) {
        return "<" + tag + ">" + escapeXml(String.valueOf(value)) + "</" + tag + ">\n";
    }

    public static String generateXMLTagFromDouble(String tag, double value) {
        // String.valueOf may give forms such as "1.5E7" or "NaN", which pass through escaping
        // unchanged.
        return "<" + tag + ">" + escapeXml(String.valueOf(value)) + "</" + tag + ">\n";
    }
}
