/*
 * Keeps process-wide preferences in five static maps, one per value kind, and fires a typed event
 * whenever a value is stored. It also maps document-open event names to URIs, and hands a subset
 * of the preferences to the host through "js.appletSetPreference" events. The nested
 * SpeedTestSettings singleton loads a properties resource once and parses comma-separated option
 * lists and their defaults for a measurement. The maps exist only after init(). setPreference and
 * getPreference both call init() first, and init() in turn creates the SpeedTestSettings instance,
 * so the first access to any preference also loads the measurement defaults.
 */
package ch.dorlavo.performanceapplet.fx.util;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.Main;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.IpVersion;

public final class Preferences {
	private static final Logger LOGGER = LogManager.getLogger(Preferences.class.getName());

	private Preferences() {
	}

	/**
	 * Event name constants fired for preferences and documents
	 *
	 */
	public static final class EventKeys {
		/**
		 * setPreference builds change-event names by putting this prefix before the preference
		 * name, so setting "UserId" fires "preference.UserId". The other keys here share the same
		 * prefix.
		 */
		public static final String PREFIX = "preference.";

		public static final String LANGUAGE_CHANGED = EventKeys.PREFIX + "language.changed";

		public static final String SETTINGS_READ_DONE = EventKeys.PREFIX + "settings.read.done";
		public static final String PREFERENCES_READ_DONE = EventKeys.PREFIX + "preferences.read.done";
		public static final String HISTORY_READ_DONE = EventKeys.PREFIX + "history.read.done";

		public static final String SETTINGS_WRITE_DONE = EventKeys.PREFIX + "settings.write.done";
		public static final String PREFERENCES_WRITE_DONE = EventKeys.PREFIX + "preferences.write.done";
		public static final String HISTORY_WRITE_DONE = EventKeys.PREFIX + "history.write.done";

		public static final String OPEN_MY_RESULTS = EventKeys.PREFIX + "openDocument.myResults";
		public static final String OPEN_SPECIFIC_RESULTS = EventKeys.PREFIX + "openDocument.specificResults";
		public static final String OPEN_PUBLIC_STATS = EventKeys.PREFIX + "openDocument.publicStats";
		public static final String OPEN_PUBLIC_GEO_WIRELINE_STATS = EventKeys.PREFIX
				+ "openDocument.publicGeoWirelineStats";
		public static final String OPEN_PUBLIC_GEO_MOBILE_STATS = EventKeys.PREFIX + "openDocument.publicGeoMobileStats";

		public static final String OPEN_VENDOR = EventKeys.PREFIX + "openDocument.dorlavo";
		public static final String OPEN_SPEEDTEST = EventKeys.PREFIX + "openDocument.speedtest";

		public static final String OPEN_QA = EventKeys.PREFIX + "openDocument.qa";
		public static final String OPEN_ABOUT = EventKeys.PREFIX + "openDocument.about";
		public static final String OPEN_ABOUT_SPEEDTEST = EventKeys.PREFIX + "openDocument.about.speedtest";
		public static final String OPEN_LICENSE = EventKeys.PREFIX + "openDocument.license";
		public static final String OPEN_FEEDBACK_VENDOR = EventKeys.PREFIX + "openDocument.feedback.dorlavo";
		public static final String OPEN_FEEDBACK_ISP = EventKeys.PREFIX + "openDocument.feedback.isp";
		public static final String OPEN_APP_DL = EventKeys.PREFIX + "openDocument.app.dl";

		public static final String OPEN_JAVA = EventKeys.PREFIX + "openDocument.java";

		public static final String JAVASCRIPT_READY = EventKeys.PREFIX + "javascript.ready";

		private EventKeys() {
		} // prevent instantiation
	}

	/**
	 * Key constants for user settings
	 *
	 */
	public static final class SettingKeys {
		/**
		 * These names are used as map keys by setPreference and getPreference. commit reads a
		 * fixed set of them to pass on to the host environment.
		 */
		public static final String USER_ID = "UserId";
		public static final String SERIES_ID = "SeriesId";
		public static final String TEST_ID = "TestId";

		public static final String CONNECTION_TYPE = "ConnectionType";
		public static final String CONNECTION_SPEED = "ConnectionSpeed";
		public static final String CONNECTION_VIA = "ConnectionVia";

		public static final String CONNECTION_TYPE_CONFIRMED = "ConnectionTypeConfirmed";

		public static final String SETTINGS_DOWN = "settings.down";
		public static final String SETTINGS_UP = "settings.up";
		public static final String SETTINGS_BUFFERSIZE = "settings.buffersize";
		public static final String SETTINGS_DURATION = "settings.duration";
		public static final String SETTINGS_MULTI_BOOL = "settings.multi.bool";
		public static final String SETTINGS_MULTI_VALUE = "settings.multi.value";

		public static final String SETTINGS_AUTOSTART = "settings.autostart";
		public static final String SETTINGS_LOCATION = "settings.location";
		public static final String SETTINGS_HTTPS = "settings.https";

		public static final String OPEN_LINK_IN_EXTERNAL_BROWSER = "desktop.bool.openLinkInExternalBrowser";

		public static final String SETTINGS_AUTOMATIC_SERVER = "settings.automatic.server";

		public static final String SETTINGS_TOGGLE_SERVER = "settings.toggle.server";

		private SettingKeys() {
		} // prevent instantiation
	}

	/**
	 * Key constants for server related preferences
	 *
	 */
	public static final class ServerKeys {
		public static final String USER_AGENT = "UserAgent";

		public static final String SERVER_NAME = "ServerName";
		public static final String SERVER_PORT = "ServerPort";
		public static final String TEST_PORTS = "TestPorts";
		public static final String TEST_PORTS_HTTPS = "TestPortsHttps";
		public static final String CGI_PATH = "CgiPath";
		public static final String COUNTRY_ISO = "CountryISO";
		public static final String COUNTRY = "Country";
		public static final String SERVER_SPEED = "ServerSpeed";
		public static final String SERVER_SPEED_THRESHOLD = "ServerSpeedThreashold";
		public static final String LANGUAGE = "Language";
		public static final String HOST_JS = "HostJS";
		public static final String HOST = "Host";
		public static final String PROVIDER = "Provider";
		public static final String GEO_LATITUDE = "GeoLatitude";
		public static final String GEO_LONGITUDE = "GeoLongitude";
		public static final String GEO_ACCURACY = "GeoAccuracy";
		public static final String APP_UPDATE = "AppUpdate";
		/**
		 * getDocumentUri puts this preference's value in as the host part of most document URIs.
		 */
		public static final String HOME_URL = "HomeUrl";
		public static final String CONNECTION_SPEED_DOWN = "ConnectionSpeedDown";
		public static final String CONNECTION_SPEED_UP = "ConnectionSpeedUp";

		public static final String JFX_SCENE_FILL = "JFXSceneFill";

		private ServerKeys() {
		} // prevent instantiation
	}

	/**
	 * Key constants for system properties
	 *
	 */
	public static final class SystemPropertyKeys {
		public static final String JAVA_RUNTIME_VERSION = "java.runtime.version";
		public static final String JAVA_VM_VENDOR = "java.vm.vendor";
		public static final String OS_NAME = "os.name";

		public static final String FIND_BEST_SETTINGS = "settings.findBestSettings";

		private SystemPropertyKeys() {
		} // prevent instantiation
	}

	/**
	 * This flag keeps init() from replacing the maps once they exist, so values already stored are
	 * not lost on later calls.
	 */
	private static boolean initialized = false;

	/**
	 * Creates the five maps and then the SpeedTestSettings singleton, which reads its properties
	 * file at that point. Later calls do nothing.
	 */
	public static void init() {
		if (!initialized) {
			boolPreferences = new HashMap<>();
			stringPreferences = new HashMap<>();
			doublePreferences = new HashMap<>();
			longPreferences = new HashMap<>();
			objectPreferences = new HashMap<>();

			Preferences.SpeedTestSettings.getInstance();

			initialized = true;
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Each value lives in the map for its kind. A name stored under two kinds stays in both maps,
	 * because nothing removes the older entry.
	 */
	private static Map<String, Boolean> boolPreferences;
	private static Map<String, String> stringPreferences;
	private static Map<String, Double> doublePreferences;
	private static Map<String, Long> longPreferences;
	private static Map<String, IpVersion> objectPreferences;

	/**
	 * Stores a value in the map that matches its runtime class and fires PREFIX + name with the
	 * value as it was passed. Types that are not matched are only logged.
	 */
	public static <T> void setPreference(String name, T pref) {
		// A null value returns at once, before init(). It neither stores nor removes anything, so
		// an earlier value for the name stays readable.
		if (pref == null) {
			LOGGER.debug("Set preference: " + name + " >> null");
			return;
		}
		LOGGER.trace("Set preference: " + name + " >> " + pref.toString() + " (class: " + pref.getClass().getName()
				+ ")");

		Preferences.init();
		final TypedEventDispatcher dispatcher = TypedEventDispatcher.getInstance();

		// Integer and Short are widened into the long map and Float into the double map. The event
		// still carries the original object, for example Integer 5, while the stored value is 5L.
		if (pref instanceof Boolean) {
			Preferences.boolPreferences.put(name, (Boolean) pref);
			dispatcher.fireEvent(Preferences.EventKeys.PREFIX + name, pref);
		} else if (pref instanceof String) {
			Preferences.stringPreferences.put(name, (String) pref);
			dispatcher.fireEvent(Preferences.EventKeys.PREFIX + name, pref);
		} else if (pref instanceof Long) {
			Preferences.longPreferences.put(name, (Long) pref);
			dispatcher.fireEvent(Preferences.EventKeys.PREFIX + name, pref);
		} else if (pref instanceof Integer) {
			Integer value = (Integer) pref;
			Preferences.longPreferences.put(name, value.longValue());
			dispatcher.fireEvent(Preferences.EventKeys.PREFIX + name, pref);
		} else if (pref instanceof Short) {
			Short value = (Short) pref;
			Preferences.longPreferences.put(name, value.longValue());
			dispatcher.fireEvent(Preferences.EventKeys.PREFIX + name, pref);
		} else if (pref instanceof Double) {
			Preferences.doublePreferences.put(name, (Double) pref);
			dispatcher.fireEvent(Preferences.EventKeys.PREFIX + name, pref);
		} else if (pref instanceof Float) {
			Float value = (Float) pref;
			Preferences.doublePreferences.put(name, value.doubleValue());
			dispatcher.fireEvent(Preferences.EventKeys.PREFIX + name, pref);
		} else if (pref instanceof IpVersion) {
			IpVersion value = (IpVersion) pref;
			Preferences.objectPreferences.put(name, value);
			dispatcher.fireEvent(Preferences.EventKeys.PREFIX + name, pref);
		} else {
			// Any other type is neither stored nor announced.
			LOGGER.info("Unknown preference: " + name + " >> " + pref);
		}
	}

	/**
	 * Returns whatever the first map holding the name contains, cast without a check to the
	 * caller's type. The cast fails only where the caller uses the result as a different class.
	 * For example, a value set as Integer 5 comes back as Long 5, so assigning it to an Integer
	 * throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getPreference(String prefName) {
		Preferences.init();
		// The lookup order is boolean, string, double, long, object. If "x" was set to true and
		// later to "a", this still returns true.
		if (Preferences.boolPreferences.containsKey(prefName)) {
			return (T) Preferences.boolPreferences.get(prefName);
		} else if (Preferences.stringPreferences.containsKey(prefName)) {
			return (T) Preferences.stringPreferences.get(prefName);
		} else if (Preferences.doublePreferences.containsKey(prefName)) {
			return (T) Preferences.doublePreferences.get(prefName);
		} else if (Preferences.longPreferences.containsKey(prefName)) {
			return (T) Preferences.longPreferences.get(prefName);
		} else if (Preferences.objectPreferences.containsKey(prefName)) {
			return (T) Preferences.objectPreferences.get(prefName);
		} else {
			// A name that was never stored, or was only ever set to null, gives null.
			return null;
		}
	}

	/**
	 * Pushes the identity and connection preferences to the host as "js.appletSetPreference"
	 * events. How they are packed depends on AppState's environment.
	 */
	@SuppressWarnings("unchecked")
	public static void commit() {
		final TypedEventDispatcher dispatcher = TypedEventDispatcher.getInstance();
		switch (AppState.getEnvironment()) {
		// In the applet case each of the six keys goes out as its own event, with a two-element
		// array of key and value. The value may be null.
		case APPLET:
			dispatcher.fireEvent("js.appletSetPreference",
					new Object[] { SettingKeys.USER_ID, Preferences.getPreference(SettingKeys.USER_ID) });
			dispatcher.fireEvent("js.appletSetPreference",
					new Object[] { SettingKeys.SERIES_ID, Preferences.getPreference(SettingKeys.SERIES_ID) });
			dispatcher.fireEvent("js.appletSetPreference",
					new Object[] { SettingKeys.TEST_ID, Preferences.getPreference(SettingKeys.TEST_ID) });
			dispatcher.fireEvent("js.appletSetPreference",
					new Object[] { SettingKeys.CONNECTION_TYPE, Preferences.getPreference(SettingKeys.CONNECTION_TYPE) });
			dispatcher.fireEvent("js.appletSetPreference", new Object[] { SettingKeys.CONNECTION_SPEED,
					Preferences.getPreference(SettingKeys.CONNECTION_SPEED) });
			dispatcher.fireEvent("js.appletSetPreference",
					new Object[] { SettingKeys.CONNECTION_VIA, Preferences.getPreference(SettingKeys.CONNECTION_VIA) });
			break;
		// In the desktop case all keys travel in a single event whose argument array holds one
		// map.
		case DESKTOP:
			// A TreeMap sends the keys in sorted order. It accepts the null values that
			// getPreference returns for unset names.
			final Map<String, Object> preferencesToSet = new TreeMap<>();
			preferencesToSet.put(SettingKeys.USER_ID, Preferences.getPreference(SettingKeys.USER_ID));
			preferencesToSet.put(SettingKeys.SERIES_ID, Preferences.getPreference(SettingKeys.SERIES_ID));
			preferencesToSet.put(SettingKeys.TEST_ID, Preferences.getPreference(SettingKeys.TEST_ID));
			preferencesToSet.put(SettingKeys.CONNECTION_TYPE, Preferences.getPreference(SettingKeys.CONNECTION_TYPE));
			preferencesToSet.put(SettingKeys.CONNECTION_SPEED, Preferences.getPreference(SettingKeys.CONNECTION_SPEED));
			preferencesToSet.put(SettingKeys.CONNECTION_VIA, Preferences.getPreference(SettingKeys.CONNECTION_VIA));
			preferencesToSet.put(SettingKeys.SETTINGS_AUTOMATIC_SERVER,
					Preferences.getPreference(SettingKeys.SETTINGS_AUTOMATIC_SERVER));
			preferencesToSet.put(SettingKeys.SETTINGS_TOGGLE_SERVER,
					Preferences.getPreference(SettingKeys.SETTINGS_TOGGLE_SERVER));
			// only overwrite the LOCATION Key if there is one set
			if (Preferences.getPreference(SettingKeys.SETTINGS_LOCATION) != null) {
				preferencesToSet.put(SettingKeys.SETTINGS_LOCATION,
						Preferences.getPreference(SettingKeys.SETTINGS_LOCATION));
			}
			dispatcher.fireEvent("js.appletSetPreference",
					new Object[] { preferencesToSet });
			break;
		// Any other environment sends nothing and only logs.
		default:
			LOGGER.debug("Unknown Environment Type: " + AppState.getEnvironment());
			break;
		}
	}

	/**
	 * Turns one of the OPEN_* event names into a web address or a classpath resource path, usually
	 * built from the HOME_URL preference and the language of the current string bundle.
	 */
	public static String getDocumentUri(String eventName) {
		// A null or empty name returns null before the resource bundle is touched.
		if (eventName == null || eventName.isEmpty()) {
			return null;
		}
		// Only the vendor and speedtest cases use this cached locale. The other cases read the
		// bundle's locale again.
		final Locale locale = StringResource.getResourceBundle().getLocale();
		String uri = null;
		// Names without a matching case fall through with uri still null. This includes both
		// OPEN_PUBLIC_GEO_* keys and any preference name. An unset HOME_URL or USER_ID is
		// formatted as the text "null".
		switch (eventName) {
		case Preferences.EventKeys.OPEN_MY_RESULTS:
			uri = String.format("http://%s/speedtest/Controller?page=UserReport&language=%s&userid=%s",
					Preferences.getPreference(Preferences.ServerKeys.HOME_URL),
					StringResource.getResourceBundle().getLocale().getLanguage(),
					Preferences.getPreference(Preferences.SettingKeys.USER_ID));
			break;
		case Preferences.EventKeys.OPEN_SPECIFIC_RESULTS:
			uri = String.format("http://%s/speedtest/Controller?page=UserReport&language=%s&userid=%s#ui-tabs-5",
					Preferences.getPreference(Preferences.ServerKeys.HOME_URL),
					StringResource.getResourceBundle().getLocale().getLanguage(),
					Preferences.getPreference(Preferences.SettingKeys.USER_ID));
			break;
		case Preferences.EventKeys.OPEN_PUBLIC_STATS:
			// Only German gets the German page. Any other language, including a locale with no
			// language, gets the English one.
			if ("de".equalsIgnoreCase(StringResource.getResourceBundle().getLocale().getLanguage())) {
				uri = "https://www.vendor.example/de/performance/speedtest-statistiken";
			} else {
				uri = "https://www.vendor.example/en/performance/speedtest-statistics";
			}
			break;
		case Preferences.EventKeys.OPEN_VENDOR:
			if (Locale.GERMAN.getLanguage().equals(locale.getLanguage())) {
				// DE
				uri = String.format("https://%s/%s", Preferences.getPreference(Preferences.ServerKeys.HOME_URL),
						StringResource.getResourceBundle().getLocale().getLanguage());
			} else {
				// EN
				uri = String.format("https://%s/%s", Preferences.getPreference(Preferences.ServerKeys.HOME_URL),
						Locale.ENGLISH.getLanguage());
			}
			break;
		case Preferences.EventKeys.OPEN_SPEEDTEST:
			if (Locale.GERMAN.getLanguage().equals(locale.getLanguage())) {
				// DE
				uri = String.format("https://%s/%s/performance/speedtest",
						Preferences.getPreference(Preferences.ServerKeys.HOME_URL),
						StringResource.getResourceBundle().getLocale().getLanguage());
			} else {
				// EN
				uri = String.format("https://%s/%s/performance/speedtest",
						Preferences.getPreference(Preferences.ServerKeys.HOME_URL),
						Locale.ENGLISH.getLanguage());
			}
			break;
		case Preferences.EventKeys.OPEN_QA:
			uri = String.format("http://%s/speedtest/faq.jsp?language=%s",
					Preferences.getPreference(Preferences.ServerKeys.HOME_URL),
					StringResource.getResourceBundle().getLocale().getLanguage());
			break;
		case Preferences.EventKeys.OPEN_ABOUT:
			uri = "https://www.vendor.example/itr/about";
			break;
		case Preferences.EventKeys.OPEN_ABOUT_SPEEDTEST:
			// Unlike the other cases, this gives a resource path inside the application, not a
			// URL. Language "de" yields about_speedtest_de.html.
			uri = String.format("/ch/dorlavo/performanceapplet/fx/res/about_speedtest_%s.html",
					StringResource.getResourceBundle().getLocale().getLanguage());
			break;
		case Preferences.EventKeys.OPEN_LICENSE:
			uri = "/ch/dorlavo/performanceapplet/fx/res/license.html";
			break;
		case Preferences.EventKeys.OPEN_FEEDBACK_VENDOR:
			String lang = StringResource.getResourceBundle().getLocale().getLanguage();
			// Any language other than "de" or "en" falls back to "en", so "it" gives
			// ".../en/contact".
			if (!lang.equals(new Locale("de").getLanguage()) && !lang.equals(new Locale("en").getLanguage())) {
				lang = new Locale("en").getLanguage();
			}
			uri = String.format("https://%s/%s/contact",
					Preferences.getPreference(Preferences.ServerKeys.HOME_URL), lang);
			break;
		case Preferences.EventKeys.OPEN_FEEDBACK_ISP:
			uri = String.format("https://%s/speedtest/Controller?page=feedback&language=%s&userid=%s",
					Preferences.getPreference(Preferences.ServerKeys.HOME_URL),
					StringResource.getResourceBundle().getLocale().getLanguage(),
					Preferences.getPreference(Preferences.SettingKeys.USER_ID));
			break;
		case Preferences.EventKeys.OPEN_APP_DL:
			// Formatting with the English locale keeps the three string-resource parts from being
			// changed by locale-specific formatting.
			uri = String.format(Locale.ENGLISH, "%s://%s%s", StringResource.getString("download.protocol"),
					StringResource.getString("download.url"), StringResource.getString("download.path"));
			break;
		case Preferences.EventKeys.OPEN_JAVA:
			uri = "https://www.vendor.example/de/performance/speedtest-apps";
			break;
		}

		// null means no document is known for the given name.
		return uri;
	}

	/**
	 * Lazily created holder for the measurement options read from the defaults properties
	 * resource. Callers read its lists and defaults through getters.
	 */
	public static class SpeedTestSettings {

		/**
		 * Set once by getInstance. Only reset() re-runs init() afterwards.
		 */
		private static SpeedTestSettings instance = null;

		private static final String STREAMS_DOWN_KEY = "streams.down";
		private static final String STREAMS_DOWN_DEFAULT_KEY = "streams.down.default";
		private static final String STREAMS_UP_KEY = "streams.up";
		private static final String STREAMS_UP_DEFAULT_KEY = "streams.up.default";
		private static final String BUFFERSIZE_KEY = "buffersize";
		private static final String BUFFERSIZE_DEFAULT_KEY = "buffersize.default";
		private static final String MEASUREMENT_DURATION_KEY = "measurement.duration";
		private static final String MEASUREMENT_DURATION_DEFAULT_KEY = "measurement.duration.default";
		private static final String MEASUREMENT_MULTI_KEY = "measurement.multi";
		private static final String MEASUREMENT_MULTI_DEFAULT_KEY = "measurement.multi.default";
		private static final String MEASUREMENT_AUTOSTART_DEFAULT_KEY = "measurement.autostart.default";

		private static final String DEFAULT_SERVER_KEY = "measurement.default.server";
		private static final String DEFAULT_SERVER_IPV6_KEY = "measurement.default.server.ipv6";
		private static final String DEFAULT_SERVER_CH_KEY = "measurement.default.server.ch";
		private static final String DEFAULT_SERVER_CH_IPV6_KEY = "measurement.default.server.ch.ipv6";
		private static final String DEFAULT_SERVER_DE_KEY = "measurement.default.server.de";
		private static final String DEFAULT_SERVER_DE_IPV6_KEY = "measurement.default.server.de.ipv6";
		private static final String DEFAULT_SERVER_IT_KEY = "measurement.default.server.it";
		private static final String DEFAULT_SERVER_IT_IPV6_KEY = "measurement.default.server.it.ipv6";
		private static final String DEFAULT_SERVER_US_KEY = "measurement.default.server.us";
		private static final String DEFAULT_SERVER_US_IPV6_KEY = "measurement.default.server.us.ipv6";
		private static final String DEFAULT_SERVER_LI_KEY = "measurement.default.server.li";
		private static final String DEFAULT_SERVER_LI_IPV6_KEY = "measurement.default.server.li.ipv6";

		/**
		 * The first call constructs the instance and runs init() before returning it, so callers
		 * never see unloaded state.
		 */
		public static SpeedTestSettings getInstance() {
			if (instance == null) {
				instance = new SpeedTestSettings();
				instance.init();
			}
			return instance;
		}

		/**
		 * The lists are cleared first because init() only appends to them. Without that, every
		 * reset would duplicate all entries. The default values and server names are not cleared.
		 * init() overwrites them only where it finds a value it can parse or a non-empty one, so
		 * otherwise the earlier values stay.
		 */
		public void reset() {
			getInstance();
			this.downStreams.clear();
			this.upStreams.clear();
			this.bufferSizes.clear();
			this.bufferSizeStrings.clear();
			this.durations.clear();
			this.multiStreams.clear();
			instance.init();
		}

		private SpeedTestSettings() {
		}

		/**
		 * Remains null when reading the resource fails with IOException. In that case every list
		 * stays empty and every default keeps its initial value.
		 */
		private Properties properties = null;

		public Properties getProperties() {
			return this.properties;
		}

		private List<Integer> downStreams = new ArrayList<>();
		/**
		 * -1 stays here until init() finds a single list entry or a default that parses. The same
		 * holds for the up, buffer size and duration defaults.
		 */
		private Integer defaultDownStreams = -1;

		/**
		 * These getters hand out the live lists, so changes made by a caller alter the shared
		 * singleton state.
		 */
		public List<Integer> getDownStreams() {
			return this.downStreams;
		}

		public Integer getDefaultDownStreams() {
			return this.defaultDownStreams;
		}

		private List<Integer> upStreams = new ArrayList<>();
		private Integer defaultUpStreams = -1;

		public List<Integer> getUpStreams() {
			return this.upStreams;
		}

		public Integer getDefaultUpStreams() {
			return this.defaultUpStreams;
		}

		private List<Integer> bufferSizes = new ArrayList<>();
		private List<String> bufferSizeStrings = new ArrayList<>();
		private Integer defaultBufferSize = -1;

		public List<Integer> getBufferSizes() {
			return this.bufferSizes;
		}

		public List<String> getBufferSizeStrings() {
			return this.bufferSizeStrings;
		}

		public Integer getDefaultBufferSize() {
			return this.defaultBufferSize;
		}

		private List<Integer> durations = new ArrayList<>();
		private Integer defaultDuration = -1;

		public List<Integer> getDurations() {
			return this.durations;
		}

		public Integer getDefaultDuration() {
			return this.defaultDuration;
		}

		/**
		 * The key is the raw "a:b" entry text and the value is its two parsed integers.
		 * LinkedHashMap keeps the file order, which the single-entry default depends on.
		 */
		private Map<String, Integer[]> multiStreams = new LinkedHashMap<>();
		private String defaultMultiString = "";
		/**
		 * Stays an empty array, with defaultMultiString "", when no default entry parses.
		 */
		private Integer[] defaultMultiValues = new Integer[0];

		public Map<String, Integer[]> getMultiStreams() {
			return this.multiStreams;
		}

		public String getDefaultMultiString() {
			return this.defaultMultiString;
		}

		public Integer[] getDefaultMultiValues() {
			return this.defaultMultiValues;
		}

		/**
		 * Set from the autostart default property. It stays 1 if the property does not parse as a
		 * long.
		 */
		private Long autostartDefault = 1L;

		public Long getAutostartDefault() {
			return this.autostartDefault;
		}

		/**
		 * Empty strings mean no server is configured for that variant. init() replaces them only
		 * with non-empty property values.
		 */
		private String defaultServer = "";
		private String defaultServerIpv6 = "";
		private String defaultServerCh = "";
		private String defaultServerChIpv6 = "";
		private String defaultServerDe = "";
		private String defaultServerDeIpv6 = "";
		private String defaultServerIt = "";
		private String defaultServerItIpv6 = "";
		private String defaultServerUs = "";
		private String defaultServerUsIpv6 = "";
		private String defaultServerLi = "";
		private String defaultServerLiIpv6 = "";
		/**
		 * The argument is unboxed, so passing null throws NullPointerException. The same holds for
		 * each country variant below.
		 */
		public String getDefaultServer(Boolean ipv6) {
			if (ipv6) {
				return this.defaultServerIpv6;
			}
			return this.defaultServer;
		}
		public String getDefaultServerCh(Boolean ipv6) {
			if (ipv6) {
				return this.defaultServerChIpv6;
			}
			return this.defaultServerCh;
		}
		public String getDefaultServerDe(Boolean ipv6) {
			if (ipv6) {
				return this.defaultServerDeIpv6;
			}
			return this.defaultServerDe;
		}
		public String getDefaultServerIt(Boolean ipv6) {
			if (ipv6) {
				return this.defaultServerItIpv6;
			}
			return this.defaultServerIt;
		}
		public String getDefaultServerUs(Boolean ipv6) {
			if (ipv6) {
				return this.defaultServerUsIpv6;
			}
			return this.defaultServerUs;
		}
		public String getDefaultServerLi(Boolean ipv6) {
			if (ipv6) {
				return this.defaultServerLiIpv6;
			}
			return this.defaultServerLi;
		}

		/**
		 * Loads the properties resource named by two string resources. Each option list is then
		 * parsed by the same rule: split on commas, skip empty or non-integer entries, and take
		 * the only entry as the default when exactly one remains, or else the separate default
		 * key.
		 */
		private void init() {
			try (InputStream in = Main.class.getResourceAsStream(
					StringResource.getString("settings.defaults.path") + "/"
							+ StringResource.getString("settings.default.file"))) {
				this.properties = new Properties();
				this.properties.load(in);
			} catch (IOException e1) {
				this.properties = null;
			}

			if (this.properties != null) {
				{
					String downStreamString = this.properties.getProperty(
							SpeedTestSettings.STREAMS_DOWN_KEY,
							"4");
					// Integer.parseInt does not trim, so "2, 4,x,,8" gives [2, 8]. The " 4" and
					// "x" entries are dropped silently.
					for (String s : downStreamString.split("[,]")) {
						if (s != null && !s.isEmpty()) {
							Integer parsed = null;
							try {
								parsed = Integer.parseInt(s);
							} catch (NumberFormatException e1) { // NOSONAR
							}
							if (parsed != null) {
								this.downStreams.add(parsed);
							}
						}
					}
					// A single surviving entry becomes the default even if the default key says
					// otherwise. With zero entries or several, the default key is parsed, falling
					// back to 4. The default is not checked against the list.
					if (this.downStreams.size() == 1) {
						this.defaultDownStreams = this.downStreams.get(0);
					} else {
						Integer parsed = null;
						try {
							parsed = Integer
									.parseInt(this.properties.getProperty(SpeedTestSettings.STREAMS_DOWN_DEFAULT_KEY,
											"4"));
						} catch (NumberFormatException e1) { // NOSONAR
						}
						if (parsed != null) {
							this.defaultDownStreams = parsed;
						}
					}
				}

				{
					String upStreamString = this.properties.getProperty(SpeedTestSettings.STREAMS_UP_KEY, "4");
					for (String s : upStreamString.split("[,]")) {
						if (s != null && !s.isEmpty()) {
							Integer parsed = null;
							try {
								parsed = Integer.parseInt(s);
							} catch (NumberFormatException e1) { // NOSONAR
							}
							if (parsed != null) {
								this.upStreams.add(parsed);
							}
						}
					}
					if (this.upStreams.size() == 1) {
						this.defaultUpStreams = this.upStreams.get(0);
					} else {
						Integer parsed = null;
						try {
							parsed = Integer
									.parseInt(this.properties.getProperty(SpeedTestSettings.STREAMS_UP_DEFAULT_KEY,
											"4"));
						} catch (NumberFormatException e1) { // NOSONAR
						}
						if (parsed != null) {
							this.defaultUpStreams = parsed;
						}
					}
				}
				{
					String buffersizeString = this.properties.getProperty(SpeedTestSettings.BUFFERSIZE_KEY,
							"4");
					for (String s : buffersizeString.split("[,]")) {
						if (s != null && !s.isEmpty()) {
							Integer parsed = null;
							try {
								parsed = Integer.parseInt(s);
							} catch (NumberFormatException e1) { // NOSONAR
							}
							if (parsed != null) {
								this.bufferSizes.add(parsed);
							}
						}
					}
					if (this.bufferSizes.size() == 1) {
						this.defaultBufferSize = this.bufferSizes.get(0);
					} else {
						Integer parsed = null;
						try {
							parsed = Integer
									.parseInt(this.properties.getProperty(SpeedTestSettings.BUFFERSIZE_DEFAULT_KEY,
											"4"));
						} catch (NumberFormatException e1) { // NOSONAR
						}
						if (parsed != null) {
							this.defaultBufferSize = parsed;
						}
					}
				}
				{
					// The buffer size labels come from string resources, not the properties file.
					// Only empty entries are skipped, so this list may differ in length from
					// bufferSizes.
					String buffersizeString = StringResource
							.getString("settings.default.buffersize.string");
					for (String s : buffersizeString.split("[,]")) {
						if (s != null && !s.isEmpty()) {
							this.bufferSizeStrings.add(s);
						}
					}
				}

				{
					// Durations follow the same rule as the stream counts, but the fallback for
					// both the list and the default is 10.
					String measurementDurationString = this.properties.getProperty(
							MEASUREMENT_DURATION_KEY, "10");

					for (String s : measurementDurationString.split("[,]")) {
						if (s != null && !s.isEmpty()) {
							Integer parsed = null;
							try {
								parsed = Integer.parseInt(s);
							} catch (NumberFormatException e1) { // NOSONAR
							}
							if (parsed != null) {
								this.durations.add(parsed);
							}
						}
					}
					if (this.durations.size() == 1) {
						this.defaultDuration = this.durations.get(0);
					} else {
						Integer parsed = null;
						try {
							parsed = Integer.parseInt(
									this.properties.getProperty(MEASUREMENT_DURATION_DEFAULT_KEY, "10"));
						} catch (NumberFormatException e1) { // NOSONAR
						}
						if (parsed != null) {
							this.defaultDuration = parsed;
						}
					}
				}

				{
					Long autostart = null;
					try {
						// A value that does not parse as a long leaves autostartDefault at its
						// earlier value.
						autostart = Long.parseLong(this.properties.getProperty(MEASUREMENT_AUTOSTART_DEFAULT_KEY, "1"));
					} catch (NumberFormatException e1) { // NOSONAR
					}
					if (autostart != null) {
						this.autostartDefault = autostart;
					}
					if (this.autostartDefault == 1L) {

					}
				}

				{
					// Each entry must be exactly two integers joined by a colon. "1:6,2:x,4:8"
					// keeps "1:6" and "4:8", and drops "2:x".
					String measurementMultiString = this.properties.getProperty(SpeedTestSettings.MEASUREMENT_MULTI_KEY,
							"1:6");
					for (String s : measurementMultiString.split("[,]")) {
						if (s != null && !s.isEmpty()) {
							// split drops trailing empty strings, so an entry like "3:" has length
							// 1 and is skipped.
							String[] split = s.split("[:]");
							if (split.length == 2) {
								Integer[] value = new Integer[2];
								try {
									value[0] = Integer.parseInt(split[0]);
								} catch (NumberFormatException e1) { // NOSONAR
								}
								try {
									value[1] = Integer.parseInt(split[1]);
								} catch (NumberFormatException e1) { // NOSONAR
								}
								if (value[0] != null && value[1] != null) {
									this.multiStreams.put(s, value);
								}
							}
						}
					}
					// With exactly one valid pair, that pair becomes the default. Otherwise the
					// default key, falling back to "1:6", is parsed by the same two-integer rule.
					if (this.multiStreams.size() == 1) {
						this.defaultMultiString = this.multiStreams.keySet().iterator().next();
						this.defaultMultiValues = this.multiStreams.values().iterator().next();
					} else {
						String s = this.properties.getProperty(SpeedTestSettings.MEASUREMENT_MULTI_DEFAULT_KEY, "1:6");
						if (s != null && !s.isEmpty()) {
							String[] split = s.split("[:]");
							if (split.length == 2) {
								Integer[] value = new Integer[2];
								try {
									value[0] = Integer.parseInt(split[0]);
								} catch (NumberFormatException e1) { // NOSONAR
								}
								try {
									value[1] = Integer.parseInt(split[1]);
								} catch (NumberFormatException e1) { // NOSONAR
								}
								if (value[0] != null && value[1] != null) {
									this.defaultMultiString = s;
									this.defaultMultiValues = value;
								}
							}
						}
					}
				}

				{
					// Each server property is taken only when non-empty. A missing key leaves the
					// field at "".
					String s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServer = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_IPV6_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerIpv6 = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_CH_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerCh = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_CH_IPV6_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerChIpv6 = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_DE_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerDe = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_DE_IPV6_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerDeIpv6 = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_IT_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerIt = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_IT_IPV6_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerItIpv6 = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_US_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerUs = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_US_IPV6_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerUsIpv6 = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_LI_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerLi = s;
					}
					s = this.properties.getProperty(SpeedTestSettings.DEFAULT_SERVER_LI_IPV6_KEY, "");
					if (s != null && !s.isEmpty()) {
						this.defaultServerLiIpv6 = s;
					}
				}
			}
		}
	}
}
