package ch.dorlavo.performanceapplet.fx.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import ch.dorlavo.performanceapplet.fx.model.json.ClientAddressInfo;
import ch.dorlavo.performanceapplet.fx.model.json.ClientAddressInfoRoot;
import ch.dorlavo.performanceapplet.fx.model.json.CookieSettingsRoot;
import ch.dorlavo.performanceapplet.fx.model.json.HSIServerList;
import ch.dorlavo.performanceapplet.fx.model.json.Manifest;
import ch.dorlavo.performanceapplet.fx.model.json.ManifestEntry;
import ch.dorlavo.performanceapplet.fx.test.TestDetails;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkUtils;
import ch.dorlavo.speedtest.library.utils.RemoteValueStringParser;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The program's own network work: reachability checks, the requests to its servers, and the JSON
 * of server list, settings, history and update manifest.
 */
public final class NetworkInfo {

	private static final Logger LOGGER = LogManager.getLogger(NetworkInfo.class.getName());

	private static final String CLIENT_ADDRESS_INFO_PAGE = "getClientAddressInfo.php";
	private static final String INIT_ACCESS_DATA_PAGE = "getInitAccessData.php";
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int HTTP_TIMEOUT = 15;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static OkHttpClient httpClient;

	/**
	 * What the server last told about this client's address.
	 */
	private static volatile ClientAddressInfo clientAddressInfo;

	/**
	 * Results of the last reachability checks: performance host, google, reference server, macOS
	 * WLAN issue. Unchecked counts as reachable.
	 */
	private static volatile boolean performanceHostReachable = true;
	private static volatile boolean googleReachable = true;
	private static volatile boolean serverReachable = true;
	private static volatile boolean macWlanIssue = false;

	private NetworkInfo() {
		/* static helper only */
	}

	/*
	 * HTTP
	 */

	/**
	 * @return a new client that does not follow redirects, so callers see 3xx answers
	 */
	public static OkHttpClient createHttpClient() {
		return new OkHttpClient.Builder()
				.followRedirects(false)
				.connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
				.build();
	}

	/**
	 * @return the client shared by the program's requests
	 */
	public static synchronized OkHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = createHttpClient();
		}
		return httpClient;
	}

	private static String get(final HttpUrl url) throws IOException {
		try (Response response = getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " for " + url);
			}
			return response.body().string();
		}
	}

	private static HttpUrl speedtestUrl(final String host, final String page) {
		return new HttpUrl.Builder().scheme("http").host(host)
				.addPathSegment(AppConstants.SPEEDTEST_PATH_SEGMENT).addPathSegment(page).build();
	}

	/**
	 * Saves the answer to a GET of the URL in the target file.
	 */
	public static void downloadFile(final String url, final File target) throws IOException {
		try (Response response = getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " for " + url);
			}
			final File dir = target.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			try (InputStream in = response.body().byteStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * POSTs the result XML to http://host:port/path/page?ip=ip.
	 *
	 * @return true if the server accepted it (2xx)
	 */
	public static boolean uploadResult(final String xml, final String host, final int port, final String path,
			final String page, final String ip) throws IOException {
		final HttpUrl.Builder url = new HttpUrl.Builder().scheme("http").host(host).port(port)
				.addPathSegment(path).addPathSegment(page);
		if (ip != null) {
			url.addQueryParameter("ip", ip);
		}
		final Request request = new Request.Builder().url(url.build())
				.post(RequestBody.create(MediaType.get("text/xml; charset=utf-8"), xml)).build();
		try (Response response = getHttpClient().newCall(request).execute()) {
			return response.isSuccessful();
		}
	}

	/**
	 * @return a new user id from the server for a random UUID, or 0 if none could be had
	 */
	public static Long generateUserId() {
		final HttpUrl url = speedtestUrl(AppConstants.UX_HOST, AppConstants.GET_ID_WITH_UUID_PAGE).newBuilder()
				.addQueryParameter("UUID", UUID.randomUUID().toString()).build();
		try {
			return Long.valueOf(get(url).trim());
		} catch (IOException | NumberFormatException e) {
			LOGGER.error("Could not get a user id from " + url, e);
			return 0L;
		}
	}

	/*
	 * Client address and access data
	 */

	/**
	 * Asks the server for this client's address info and keeps it.
	 *
	 * @return the external address, or null if unknown
	 */
	public static String getExternalIP() {
		try {
			final ClientAddressInfoRoot root = MAPPER.readValue(
					get(speedtestUrl(AppConstants.PERFORMANCE_HOST, CLIENT_ADDRESS_INFO_PAGE)),
					ClientAddressInfoRoot.class);
			if (root.getClientAddressInfo() != null) {
				clientAddressInfo = root.getClientAddressInfo();
			}
		} catch (IOException e) {
			LOGGER.error("Could not get the client address info", e);
		}
		return clientAddressInfo != null ? clientAddressInfo.getExternalIp() : null;
	}

	/**
	 * @param cached true: the address last known, without asking the server
	 */
	public static String getExternalIp(final boolean cached) {
		if (cached) {
			return clientAddressInfo != null ? clientAddressInfo.getExternalIp() : null;
		}
		return getExternalIP();
	}

	/**
	 * @return the name of the external address: as the server tells it, else by reverse lookup
	 * @throws UnknownHostException if the external address is unknown
	 */
	public static String getExternalHostname() throws UnknownHostException {
		final String ip = getExternalIP();
		if (ip == null) {
			throw new UnknownHostException("The external address is unknown");
		}
		final ClientAddressInfo info = clientAddressInfo;
		if (info.getExternalHostname() != null && !info.getExternalHostname().isEmpty()) {
			return info.getExternalHostname();
		}
		return InetAddress.getByName(ip).getCanonicalHostName();
	}

	/**
	 * @param cached true: the name last known, if there is one, without asking the server
	 */
	public static String getExternalHostname(final boolean cached) throws UnknownHostException {
		final ClientAddressInfo info = clientAddressInfo;
		if (cached && info != null && info.getExternalHostname() != null && !info.getExternalHostname().isEmpty()) {
			return info.getExternalHostname();
		}
		return getExternalHostname();
	}

	/**
	 * @return the AS of the external address last known, may be null
	 */
	public static String getAs() {
		final ClientAddressInfo info = clientAddressInfo;
		return info != null ? info.getAs() : null;
	}

	/**
	 * @return the last label of the host name ("ch" for "a.b.ch"), "" if there is none
	 */
	public static String getTopLevelDomain(final String host) {
		if (host == null || isValidIpv4(host) || isValidIpv6(host)) {
			return "";
		}
		final int dot = host.lastIndexOf('.');
		return dot < 0 ? "" : host.substring(dot + 1);
	}

	/**
	 * @return the "Name:value;" access data the server has for this client, "" if none
	 */
	public static String getInitAccessData() {
		try {
			return get(speedtestUrl(AppConstants.PERFORMANCE_HOST, INIT_ACCESS_DATA_PAGE)).trim();
		} catch (IOException e) {
			LOGGER.error("Could not get the init access data", e);
			return "";
		}
	}

	public static String getAccessValue(final String data, final String key, final String defaultValue) {
		return RemoteValueStringParser.getParameterAsStringWithDefault(data, key, defaultValue);
	}

	/*
	 * JSON
	 */

	/**
	 * Parses the server list and keeps the client address info it carries.
	 */
	public static HSIServerList parseServerList(final String json) throws IOException {
		final HSIServerList list = MAPPER.readValue(json, HSIServerList.class);
		if (list.getClientAddressInfo() != null) {
			clientAddressInfo = list.getClientAddressInfo();
		}
		return list;
	}

	/**
	 * @return the settings, or null if the text is not such JSON
	 */
	public static CookieSettingsRoot parseCookieSettings(final String json) {
		try {
			return MAPPER.readValue(json, CookieSettingsRoot.class);
		} catch (IOException | RuntimeException e) {
			LOGGER.error("Could not parse the settings: " + json, e);
			return null;
		}
	}

	/**
	 * @return the settings as JSON, or null if they cannot be written
	 */
	public static String toJson(final CookieSettingsRoot settings) {
		try {
			return MAPPER.writeValueAsString(settings);
		} catch (IOException e) {
			LOGGER.error("Could not write the settings", e);
			return null;
		}
	}

	/**
	 * @return the tests of the history string (JSON), a mutable list, empty if there are none
	 */
	public static List<TestDetails> parseTestDetails(final String json) {
		final List<TestDetails> result = new ArrayList<TestDetails>();
		if (json == null || json.trim().isEmpty()) {
			return result;
		}
		try {
			result.addAll(MAPPER.<List<TestDetails>>readValue(json, new TypeReference<List<TestDetails>>() {
			}));
		} catch (IOException | RuntimeException e) {
			LOGGER.error("Could not parse the test history: " + json, e);
		}
		// JSON gives small whole numbers back as Integer; TestDetails keeps them as Long
		for (TestDetails details : result) {
			details.getData().replaceAll((key, value) -> value instanceof Integer ? Long.valueOf((Integer) value) : value);
		}
		return result;
	}

	/**
	 * @return the first limit tests as the history string (JSON), or null if it cannot be written
	 */
	public static String toTestDetailsString(final List<TestDetails> tests, final int limit) {
		try {
			return MAPPER.writeValueAsString(tests.subList(0, Math.min(limit, tests.size())));
		} catch (IOException e) {
			LOGGER.error("Could not write the test history", e);
			return null;
		}
	}

	/*
	 * Update
	 */

	/**
	 * @return the program's data directory in the user's home
	 */
	public static File getDataDir() {
		return new File(System.getProperty("user.home") + unnamed.AppConstants.APP_DIR);
	}

	/**
	 * @return the directory of the updated content
	 */
	public static File getContentDir() {
		return new File(getDataDir(), unnamed.AppConstants.APP_PATH);
	}

	public static void deleteRecursively(final File file) {
		final File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		if (!file.delete()) {
			LOGGER.warn("Could not delete " + file);
		}
	}

	public static Manifest readManifest(final File file) throws IOException {
		return MAPPER.readValue(file, Manifest.class);
	}

	public static Manifest fetchManifest(final String url) throws IOException {
		return MAPPER.readValue(get(HttpUrl.get(url)), Manifest.class);
	}

	public static void saveManifest(final File file, final Manifest manifest) throws IOException {
		MAPPER.writeValue(file, manifest);
	}

	/**
	 * Puts every file below dir into the map, keyed by prefix + "/" + its relative path.
	 */
	public static void collectFiles(final Map<String, File> files, final String prefix, final File dir) {
		final File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			final String key = prefix + "/" + child.getName();
			if (child.isDirectory()) {
				collectFiles(files, key, child);
			} else {
				files.put(key, child);
			}
		}
	}

	/**
	 * @return the manifest's entries by path, empty for no manifest
	 */
	public static Map<String, ManifestEntry> toManifestMap(final Manifest manifest) {
		if (manifest == null) {
			return Collections.emptyMap();
		}
		final Map<String, ManifestEntry> map = new HashMap<String, ManifestEntry>();
		for (ManifestEntry entry : manifest.getEntries()) {
			map.put(entry.getPath(), entry);
		}
		return map;
	}

	/*
	 * Reachability
	 */

	private static boolean canConnect(final String host, final int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			LOGGER.warn("Could not connect to " + host + ":" + port + ", " + e.getMessage());
			return false;
		}
	}

	/**
	 * @return true if the performance host can be reached
	 */
	public static boolean hasNetworkConnection() {
		performanceHostReachable = canConnect(AppConstants.PERFORMANCE_HOST, AppConstants.HTTP_PORT);
		return performanceHostReachable;
	}

	/**
	 * @return true if google can be reached
	 */
	public static boolean isInternetReachable() {
		googleReachable = canConnect(AppConstants.GOOGLE_HOST, AppConstants.HTTP_PORT);
		return googleReachable;
	}

	/**
	 * @return true if the chosen reference server can be reached
	 */
	public static boolean isServerReachable() {
		final String server = (String) Preferences.getPreference("ServerName");
		final Long port = (Long) Preferences.getPreference("ServerPort");
		serverReachable = server != null && canConnect(server, port != null ? port.intValue() : AppConstants.HTTP_PORT);
		return serverReachable;
	}

	/**
	 * @return true if google has an IPv6 address that cannot be reached (the macOS WLAN issue)
	 */
	public static boolean isIpv6UnreachableOverWifi() {
		boolean unreachable = false;
		try {
			for (InetAddress address : InetAddress.getAllByName(AppConstants.GOOGLE_HOST)) {
				if (address instanceof Inet6Address) {
					unreachable = !canConnect(address.getHostAddress(), AppConstants.HTTP_PORT);
					break;
				}
			}
		} catch (UnknownHostException e) {
			LOGGER.warn("Could not resolve " + AppConstants.GOOGLE_HOST);
		}
		macWlanIssue = unreachable;
		return unreachable;
	}

	/**
	 * @return true if no interface of this computer has an IPv6 address beyond loopback and link local
	 */
	public static boolean isIpv4Only() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
						return false;
					}
				}
			}
		} catch (SocketException e) {
			LOGGER.warn("Could not list the network interfaces", e);
		}
		return true;
	}

	/**
	 * @return the last check of the performance host
	 */
	public static boolean getProvider() {
		return performanceHostReachable;
	}

	/**
	 * @return the last check of google
	 */
	public static boolean getIspName() {
		return googleReachable;
	}

	/**
	 * @return the last check of the reference server
	 */
	public static boolean getClientIp() {
		return serverReachable;
	}

	/**
	 * @return the last check for the macOS WLAN issue
	 */
	public static boolean getCountry() {
		return macWlanIssue;
	}

	/**
	 * @return the last check of the performance host
	 */
	public static boolean getDialogTitle() {
		return performanceHostReachable;
	}

	/**
	 * @return the last check of google
	 */
	public static boolean getDialogMessage() {
		return googleReachable;
	}

	/**
	 * @return the last check of the reference server
	 */
	public static boolean getDialogDetails() {
		return serverReachable;
	}

	/*
	 * Location and addresses
	 */

	/**
	 * @return the location last found, as JSON, or null if there is none
	 */
	public static String getBrowserGeoLocationData() {
		final Object latitude = Preferences.getPreference("GeoLatitude");
		final Object longitude = Preferences.getPreference("GeoLongitude");
		final Object accuracy = Preferences.getPreference("GeoAccuracy");
		if (latitude == null || longitude == null) {
			return null;
		}
		return String.format(Locale.ENGLISH, "{\"latitude\":%s,\"longitude\":%s,\"accuracy\":%s}",
				latitude, longitude, accuracy != null ? accuracy : 0);
	}

	/**
	 * @return true for a dotted IPv4 address such as 192.0.2.1
	 */
	public static boolean isValidIpv4(final String ip) {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		for (String part : ip.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true for an IPv6 address, with or without a scope
	 */
	public static boolean isValidIpv6(final String ip) {
		return NetworkUtils.isValidIpv6(ip);
	}

	/**
	 * @return the address for display: IPv6 without its scope and with its first run of zero
	 *         groups shortened to "::"; other text unchanged
	 */
	public static String formatIp(final String ip) {
		if (!isValidIpv6(ip)) {
			return ip;
		}
		return ip.split("%", 2)[0].replaceFirst("(^|:)(0+(:|$)){2,8}", "::");
	}
}
