/*
 * Shared constant paths and names: the data directory under the user's home, the database file and
 * its JDBC URL template, log and temp directories, and logging configuration keys.
 */
package unnamed;

public class AppConstants {

    public static final String APP_DIR = "/.dorlavo/performance/";
    public static final String DB_FILE_NAME = "performance.db";
    public static final String DATABASE_NAME = "perf";

    /**
     * The %s slot takes the user's home directory; APP_DIR starts and ends with a slash, so the
     * pieces join without extra separators.
     */
    public static final String JDBC_URL_FORMAT = "jdbc:sqlite:%s" + APP_DIR + DB_FILE_NAME;

    public static final String LOG_DIR = APP_DIR + "log";
    public static final String LOG_DIR_PROPERTY = "dorlavo.log.dir";

    public static final String LOG4J_CONFIG_FILE = "./log4j.properties";
    public static final String LOG4J_CATEGORY = "log4j.category.ch.dorlavo";

    public static final String LOG_LEVEL_OVERRIDE_PROPERTY = "override.log.level";
    public static final String CONSOLE_APPENDER = "stdout";

    public static final String MANIFEST_NAME = "manifest.json";

    public static final String TEMP_DIR_NAME = "temp";
    /**
     * Evaluates to "/.dorlavo/performance/temp".
     */
    public static final String TEMP_DIR = APP_DIR + TEMP_DIR_NAME;

    public static final String APP_PATH = "/app";

    private AppConstants() {
    }

}
