/*
 * Gathers the constants shared across the application: host, page and port pieces for the
 * speed-test requests, preference keys, export and SQL file names, SQL fragments, log tags,
 * numeric codes, separators and network labels. Many keys are built by joining a base string and a
 * dotted suffix, so renaming a base such as PREF_APP_UI renames every key derived from it.
 * BitRateFormatter returns EMPTY_STRING and TimeFormatter returns SEPARATOR_DOUBLE_DASH for
 * non-positive input, so changing either changes what those formatters print. The two enums each
 * keep their string in a field that getValue() returns.
 */
package ch.dorlavo.performanceapplet.fx.util;

import java.util.Locale;

/**
 * Final with a private constructor, so it cannot be subclassed or instantiated and is reached only
 * through its static members.
 */
public final class AppConstants {

	public static final int TRANSFER_BYTES_LIMIT = 160000;

	/*
	 * Default URL and paths
	 */
	public static final String PERFORMANCE_HOST = "perf.example";
	public static final String GOOGLE_HOST = "google.com";
	/**
	 * 80 is the standard HTTP port.
	 */
	public static final int HTTP_PORT = 80;
	
	/**
	 * The host, path segment and page names carry no slashes, so code that joins them into a URL
	 * must insert the separators itself.
	 */
	public static final String UX_HOST = "ux.example";
	public static final String SPEEDTEST_PATH_SEGMENT = "speedtest";
	public static final String GET_ID_WITH_UUID_PAGE = "getIDwithUUID.jsp";
	
	/**
	 * Starts with a question mark and ends with an equals sign, so it goes straight after a page
	 * name and before the value: GET_ID_WITH_UUID_PAGE + UUID_QUERY_PARAM + id gives
	 * getIDwithUUID.jsp?UUID=id.
	 */
	public static final String UUID_QUERY_PARAM = "?UUID=";
	public static final String INITIALISE_PAGE = "initialise.php";
	public static final String DOWNLOAD_TEST_PAGE = "downloadtest.php";
	public static final String UPLOAD_TEST_PAGE = "uploadtest.php";
	public static final String GET_UPLOAD_RESULT_PAGE = "getuploadresult.php";
	public static final String REDIRECT_PAGE = "redirect.php";

	/**
	 * -1 is the invalid-value marker for int and long. BitRateFormatter.getBitRateUnitIndex also
	 * returns -1 for a non-positive rate, but it uses a literal rather than this field.
	 */
	public static final int INVALID_INT = -1;
	public static final long INVALID_LONG = -1;

	public static final int SAMPLE_INTERVAL = 250;
	public static final long ZERO_LONG = 0L;

	/*
	 * Preference keys
	 */

	public static final String PREFS_FILE_SUFFIX = ".prefs";

	public static final String PREF_APP_VERSION = "AppVersion";
	/**
	 * Evaluates to AppVersion.code.
	 */
	public static final String PREF_APP_VERSION_CODE = PREF_APP_VERSION + ".code";

	public static final String PREF_APP_UI = "AppUI";
	/**
	 * Keys under the AppUI prefix, giving AppUI.showOptions and AppUI.showMeasurementOption.
	 */
	public static final String PREF_APP_UI_SHOW_OPTIONS = PREF_APP_UI + ".showOptions";
	public static final String PREF_APP_UI_SHOW_MEASUREMENT_OPTION = PREF_APP_UI + ".showMeasurementOption";
	/**
	 * Its values are written out in full rather than built from PREF_APP_UI, so renaming that base
	 * leaves these keys unchanged.
	 */
	public static enum UiPreference {
		PREF_DEFAULT_UI_PHONE             ("AppUI.phone"),
		PREF_DEFAULT_UI_TABLET            ("AppUI.tablet"),
		/**
		 * Reads the already created PREF_DEFAULT_UI_TABLET, giving AppUI.tablet.port. Enum
		 * constants are created in declaration order, and referring to a later constant here would
		 * be an illegal forward reference.
		 */
		PREF_DEFAULT_UI_TABLET_PORT       (PREF_DEFAULT_UI_TABLET.getValue() + ".port");

		private final String value;
		private UiPreference(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * Unlike UiPreference, its values are short words without any AppUI prefix, and the third,
	 * dialog.map, extends the first with a dotted suffix.
	 */
	public static enum TabletDetailsPreference {
		PREF_DEFAULT_UI_TABLET_DETAILS_DIALOG ("dialog"),
		PREF_DEFAULT_UI_TABLET_DETAILS_INTEGRATED ("integrated"),
		PREF_DEFAULT_UI_TABLET_DETAILS_DIALOG_MAP ("dialog.map");

		private final String value;
		private TabletDetailsPreference(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * Built from the enum value, giving AppUI.tablet.details, so it follows any change to
	 * PREF_DEFAULT_UI_TABLET.
	 */
	public static final String PREF_TABLET_DETAILS = UiPreference.PREF_DEFAULT_UI_TABLET.getValue() + ".details";

	public static final String PREF_APP_UI_SHOW_GRAPH = PREF_APP_UI + ".showGraph";

	public static final String PREF_MAP_OPTION = "mapOption";
	/**
	 * These evaluate to mapOption.showTraffic, mapOption.showIndoor and mapOption.type.
	 */
	public static final String PREF_MAP_OPTION_SHOW_TRAFFIC = PREF_MAP_OPTION + ".showTraffic";
	public static final String PREF_MAP_OPTION_SHOW_INDOOR = PREF_MAP_OPTION + ".showIndoor";
	public static final String PREF_MAP_OPTION_TYPE = PREF_MAP_OPTION + ".type";

	/**
	 * The keys from here down to PREF_SUBSCRIPTION_DATA_VOLUME are flat names with no dotted
	 * prefix.
	 */
	public static final String PREF_USER_LOCATION = "UserLocation";
	public static final String PREF_USER_ID = "UserId";
	public static final String PREF_DEVICE_ID = "DeviceId";
	public static final String PREF_TEST_ID = "TestId";
	public static final String PREF_SERIES_ID = "SeriesId";
	public static final String PREF_SERVER_ID = "ServerId";
	public static final String PREF_SERVER = "Server";
	public static final String PREF_SERVER_PORT = "ServerPort";
	public static final String PREF_ADVANCED_MODE = "AdvancedMode";
	public static final String PREF_AVERAGE_MODE = "AverageMode";
	public static final String PREF_SHOW_RUN_DIALOG = "ShowRunDialog";
	public static final String PREF_MARKER_LIMIT = "MarkerLimit";
	public static final String PREF_COST_ALERT_SHOWN = "CostAlertShown";

	public static final String PREF_DOWNLOAD_DURATION = "DownloadDuration";
	public static final String PREF_UPLOAD_DURATION = "UploadDuration";
	public static final String PREF_STREAM_COUNT_DOWN = "StreamCountDown";
	public static final String PREF_STREAM_COUNT_UP = "StreamCountUp";

	public static final String PREF_SCHEDULER_MODE = "SchedulerMode";
	public static final String PREF_SCHEDULER_INTERVAL = "SchedulerInterval";
	public static final String PREF_SCHEDULER_DURATION = "SchedulerDuration";

	public static final String PREF_SUBSCRIPTION_MODE_INITIALIZED = "SubscriptionModeInitialized";
	public static final String PREF_SUBSCRIPTION_MODE = "SubscriptionMode";
	public static final String PREF_SUBSCRIPTION_STATUS = "SubscriptionStatus";
	public static final String PREF_SUBSCRIPTION_MSISDN = "SubscriptionMSISDN";
	public static final String PREF_SUBSCRIPTION_TYPE = "SubscriptionType";
	public static final String PREF_SUBSCRIPTION_PROFILE = "SubscriptionProfile";
	public static final String PREF_SUBSCRIPTION_QOS = "SubscriptionQos";
	public static final String PREF_SUBSCRIPTION_MAX_DOWNLOAD = "SubscriptionMaxDownload";
	public static final String PREF_SUBSCRIPTION_MAX_UPLOAD = "SubscriptionMaxUpload";
	public static final String PREF_SUBSCRIPTION_DATA_VOLUME = "SubscriptionDataVolume";

	public static final String MODE_MANUAL = "manual";
	public static final String STATUS_ACTIVE = "active";

	/**
	 * A fully qualified class name kept as a plain string, so the compiler neither checks that
	 * such a class exists nor follows a rename of it.
	 */
	public static final String CONTENT_PROVIDER_CLASS = "ch.dorlavo.speedtest2.db.SpeedTestDBContentProvider";
	public static final String DATABASE_NAME = "speedtest2.db";
	public static final String MANIFEST_FILE_NAME = "manifest.xml";
	public static final String EXPORT_XML_SUFFIX = ".export.xml";
	public static final String EXPORT_SQLITE_SUFFIX = ".export.sqlite";
	public static final String ZIP_SUFFIX = ".zip";
	public static final String XML_GZ_SUFFIX = ".xml.gz";
	/**
	 * Evaluates to speedtest2.db.xml.gz.
	 */
	public static final String DATABASE_XML_GZ_NAME = DATABASE_NAME + XML_GZ_SUFFIX;
	public static final String EXPORT_BASE_NAME = "exampleSpeedTest";

	public static final String SERVER_SQL_FILE = "server.sql";
	public static final String SERVER_DEFAULT_SQL_FILE = "server_default.sql";
	public static final String TEST_RESULT_SQL_FILE = "test_result.sql";
	public static final String TEST_RESULT_DETAIL_SQL_FILE = "test_result_detail.sql";
	public static final String SUBSCRIPTION_SQL_FILE = "subscription.sql";
	public static final String SUBSCRIPTION_DEFAULT_SQL_FILE = "subscription_default.sql";

	/**
	 * String constants for single characters
	 */
	public static final String SINGLE_CHAR_S = "s";
	public static final String SINGLE_CHAR_L= "l";
	public static final String SINGLE_CHAR_F = "f";

	/**
	 * SQL literals and operators used in SQL code and prepared statements
	 */
	public static final String SQL_COMMENT = "--";
	/**
	 * Each fragment carries its own spacing so that clauses can be joined directly: a +
	 * SQL_PARAM_EQUALS + SQL_AND + b + SQL_PARAM_NOT_EQUALS gives a=? AND b!=?, where each ? is a
	 * prepared-statement parameter.
	 */
	public static final String SQL_NOT = "NOT ";
	public static final String SQL_AND = " AND ";
	public static final String SQL_OR = " OR ";
	public static final String SQL_EQUALS = "=";
	public static final String SQL_NOT_EQUALS = "!=";
	public static final String SQL_PARAM_EQUALS = "=?";
	public static final String SQL_PARAM_NOT_EQUALS = "!=?";
	/**
	 * ASC, DESC and LIMIT start with a space so they can follow a column name, and the LIMIT
	 * fragment also ends with one so the row count can follow it.
	 */
	public static final String SQL_ASC = " ASC";
	public static final String SQL_DESC = " DESC";
	public static final String SQL_LIMIT = " LIMIT ";

	/**
	 * Log tags
	 */
	public static final String LOG_TAG = "SpeedTest";
	/**
	 * Every tag is LOG_TAG plus a colon and a section name, as in SpeedTest:DbAdapter. TAG_RESULT
	 * follows the same scheme despite its shorter name.
	 */
	public static final String LOG_TAG_DB_ADAPTER = LOG_TAG + ":DbAdapter";
	public static final String LOG_TAG_INIT = LOG_TAG + ":Init";
	public static final String LOG_TAG_DOWN = LOG_TAG + ":Down";
	public static final String LOG_TAG_UP = LOG_TAG + ":Up";
	public static final String LOG_TAG_RTT = LOG_TAG + ":RTT";
	public static final String LOG_TAG_ICMP = LOG_TAG + ":ICMP";
	public static final String LOG_TAG_RESULT_LOG = LOG_TAG + ":ResultLog";
	public static final String TAG_RESULT = LOG_TAG + ":Result";

	public static final String LOG_TAG_SETTINGS = LOG_TAG + ":Settings";
	public static final String LOG_TAG_UTILS = LOG_TAG + ":Utils";

	/**
	 * Numeric codes
	 */
	public static final int CODE_1337 = 1337;
	/**
	 * Each name spells out its own value, so changing a value without renaming the constant leaves
	 * the name misleading.
	 */
	public static final int CODE_1347 = 1347;
	public static final int CODE_1348 = 1348;
	public static final int CODE_1349 = 1349;
	public static final int CODE_1350 = 1350;
	public static final int CODE_14 = 14;
	public static final int CODE_15 = 15;
	public static final int CODE_16 = 16;
	public static final int CODE_1357 = 1357;
	public static final int CODE_1358 = 1358;
	public static final int CODE_1366 = 1366;
	public static final int CODE_1367 = 1367;
	public static final int CODE_1368 = 1368;
	public static final int CODE_1369 = 1369;
	public static final int CODE_1370 = 1370;
	public static final int CODE_1371 = 1371;
	public static final int CODE_1372 = 1372;
	public static final int CODE_1373 = 1373;
	public static final int CODE_1374 = 1374;
	public static final int CODE_1376 = 1376;
	public static final int CODE_1377 = 1377;
	public static final int CODE_1378 = 1378;
	public static final int CODE_1379 = 1379;
	public static final int CODE_1380 = 1380;
	public static final int CODE_1436 = 1436;
	public static final int CODE_2003 = 2003;
	public static final int CODE_2004 = 2004;
	public static final int CODE_2005 = 2005;
	public static final int CODE_2006 = 2006;
	public static final int CODE_2037 = 2037;
	public static final int CODE_2038 = 2038;
	public static final int CODE_2039 = 2039;
	public static final int CODE_2040 = 2040;
	public static final int CODE_2137 = 2137;
	public static final int CODE_2138 = 2138;
	public static final int CODE_2139 = 2139;
	public static final int CODE_2140 = 2140;
	public static final int CODE_2147 = 2147;
	public static final int CODE_2148 = 2148;
	public static final int CODE_2149 = 2149;

	/**
	 * Breakers and dividers
	 */
	public static final String EMPTY_STRING = "";
	public static final String SEPARATOR_DASH = "-";
	/**
	 * TimeFormatter.dashPlaceholder returns this as the text for a non-positive time.
	 */
	public static final String SEPARATOR_DOUBLE_DASH = "--";
	public static final String SEPARATOR_PIPE = "|";
	public static final String SEPARATOR_SPACE = " ";
	/**
	 * A bare line feed, not the platform line separator.
	 */
	public static final String NEWLINE = "\n";
	public static final String SEPARATOR_COMMA = ",";
	public static final String SEPARATOR_UNDERSCORE = "_";

	/**
	 * Common terms and expressions
	 */
	public static final String NOT_AVAILABLE = "n/a";

	/**
	 * Network definitions
	 */
	public static final String NETWORK_WIFI = "WIFI";
	public static final String NETWORK_LTE = "LTE";
	public static final String NETWORK_GPRS = "GPRS";
	public static final String NETWORK_HSPA = "HSPA";
	public static final String NETWORK_HSDPA = "HSDPA";
	public static final String NETWORK_UMTS = "UMTS";
	public static final String NETWORK_EDGE = "EDGE";
	public static final String NETWORK_OTHER = "Other";

	/**
	 * Mobile network providers
	 */
	public static final String PROVIDER_SWISSCOM = "Swisscom";
	public static final String PROVIDER_SUNRISE = "Sunrise";
	public static final String PROVIDER_ORANGE = "Orange";


	/**
	 * Internal constants for network values
	 */
	public static final String NETWORK_WIFI_LABEL = NETWORK_WIFI;
	public static final String NETWORK_MOBILE = "Mobile";
	/**
	 * A format pattern with one %s slot, which MOBILE_MIXED_LABEL fills.
	 */
	public static final String NETWORK_MOBILE_FORMAT = NETWORK_MOBILE + "(%s)";
	public static final String NETWORK_MIXED = "Mixed";
	/**
	 * Gives Mobile(mixed). Locale.ENGLISH fixes both the formatting and the lower-casing, so the
	 * label does not vary with the default locale. String.format is not a constant expression, so
	 * this label and the next are computed when the class initialises. The literal-valued
	 * constants are inlined into the classes that use them, and those classes must be recompiled
	 * after a change.
	 */
	public static final String MOBILE_MIXED_LABEL = String.format(Locale.ENGLISH, NETWORK_MOBILE_FORMAT, NETWORK_MIXED.toLowerCase(Locale.ENGLISH));
	/**
	 * Gives Mixed(WIFI,Mobile).
	 */
	public static final String MIXED_WIFI_MOBILE_LABEL = String.format(Locale.ENGLISH, NETWORK_MIXED + "(%s,%s)", NETWORK_WIFI, NETWORK_MOBILE);

	/**
	 * Default constructor is disabled to ensure static attribute usage only
	 */
	private AppConstants() {
		/* empty constructor */
	}
}
