/*
 * Builds JavaScript call strings from a function name and Java arguments turned into literals. The
 * public constants name functions with a "js." prefix, which buildJsCall strips before writing the
 * call, so JS_ALERT becomes a call to alert. The class only holds static members and cannot be
 * instantiated.
 */
package ch.dorlavo.performanceapplet.fx.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class JsBridge {

    private static final Logger LOGGER = LogManager.getLogger(JsBridge.class.getName());

    private static final String JS_PREFIX = "js.";
    public static final String JS_APPLET_READY = JS_PREFIX + "appletReady";
    public static final String JS_APPLET_SET_PREFERENCE = JS_PREFIX + "appletSetPreference";
    public static final String JS_ALERT = JS_PREFIX + "alert";
    public static final String JS_APPLET_WRITE_HISTORY = JS_PREFIX + "appletWriteHistory";
    public static final String JS_APPLET_READ_HISTORY = JS_PREFIX + "appletReadHistory";
    public static final String JS_APPLET_WRITE_SETTINGS = JS_PREFIX + "appletWriteSettings";
    public static final String JS_APPLET_READ_SETTINGS = JS_PREFIX + "appletReadSettings";

    public static final String RESPONSE = ".response";



    private JsBridge() {
    }

    /**
     * Example: buildJsCall(JS_ALERT, "it's", 3) returns alert('it\'s', 3); with the arguments
     * joined by a comma and a space. An argument of any other type, null included, is logged at
     * debug level and makes the method return null, so callers must check the result.
     */
    public static String buildJsCall(String jsMethodName, Object... params) {
        StringBuilder sbParams = new StringBuilder();
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param instanceof Long) {
                    sbParams.append(((Long) param).longValue());
                } else if (param instanceof Integer) {
                    sbParams.append(((Integer) param).intValue());
                } else if (param instanceof Double) {
                    sbParams.append(((Double) param).doubleValue());
                } else if (param instanceof String) {
                    sbParams.append("'").append(escapeJs((String) param)).append("'");
                } else if (param instanceof Boolean) {
                    // Booleans are written quoted, so the script receives the string 'true' or
                    // 'false', not a boolean.
                    sbParams.append("'").append((Boolean) param).append("'");
                } else {
                    LOGGER.debug("Invalid parameter for js method " + jsMethodName + ": " + param);
                    return null;
                }
                if (i + 1 < params.length) {
                    sbParams.append(", ");
                }
            }
        }
        // Names without the prefix pass through unchanged.
        if (jsMethodName.startsWith(JS_PREFIX)) jsMethodName = jsMethodName.substring(JS_PREFIX.length());
        return String.format("%s(%s);", jsMethodName, sbParams.toString());
    };

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first; doing it later would also double the backslashes added
        // for quotes and line breaks.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

}
