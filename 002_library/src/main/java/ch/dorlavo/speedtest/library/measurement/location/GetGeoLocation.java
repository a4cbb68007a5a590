/*
 * Estimates the device position from nearby Wi-Fi access points. Every BSSID of the WLAN list
 * given to the constructor becomes one WifiAccessPoint in a GeoLocationRequest. The request is
 * serialized to JSON with Jackson, POSTed with OkHttp to the Google Geolocation API, and the JSON
 * reply is mapped back to a GeoLocation. Failures in serialization, transport, HTTP status or
 * parsing end in null, and a reply that does not parse as a GeoLocation is read as a
 * GeoLocationError so its code and message can be logged.
 */
package ch.dorlavo.speedtest.library.measurement.location;

import ch.dorlavo.speedtest.library.measurement.utils.os.BssidInformation;
import ch.dorlavo.speedtest.library.measurement.utils.os.WlanInformation;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.codehaus.jackson.map.ObjectMapper;

public class GetGeoLocation {
	
	private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(GetGeoLocation.class.getName());
	
	public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Scan results read on every call; it must be non-null because it is iterated directly.
	 */
	private List<WlanInformation> wlanList = null;

	public GetGeoLocation(List<WlanInformation> wlanList) {
		this.wlanList = wlanList;
	}
	
	public GeoLocation getGeoLocation(boolean forceUpdate) {
		StringBuilder response = null;
		logger.debug("Generate POST request from Client information.");
		
		List<WifiAccessPoint> wifiAccessPoints = new ArrayList<>();
		// Flattens all networks into one list, one entry per BSSID: two WLANs with 3 and 1 BSSIDs
		// give 4 access points. Only MAC address and channel are filled, so the other
		// WifiAccessPoint fields stay null and are left out of the JSON by its NON_NULL rule.
		for (WlanInformation wlanInformation : wlanList) {
			for (BssidInformation bssidInformation : wlanInformation.getBssidList()) {
				WifiAccessPoint accessPoint = new WifiAccessPoint();
				accessPoint.setMacAddress(bssidInformation.getBssid());
				accessPoint.setChannel(Long.valueOf(bssidInformation.getChannel()));
				wifiAccessPoints.add(accessPoint);
			}
		}
		
		GeoLocationRequest geoLocationRequest = new GeoLocationRequest();
		// Passed as the string "true", so the JSON carries a string value rather than a boolean.
		geoLocationRequest.setConsiderIp("true");
		geoLocationRequest.setWifiAccessPoints(wifiAccessPoints);
		
		ObjectMapper mapper = new ObjectMapper();
		String postMessage;
		try {
			postMessage = mapper.writeValueAsString(geoLocationRequest);
		} catch (IOException e) {
			logger.error("Could not create POST message from client information", e);
			return null;
		}
		
		logger.debug("JSON from Client Information: " + postMessage);
		
		// Only connect (2 s) and write (5 s) timeouts are set; the read timeout is left at the
		// client default.
		OkHttpClient httpClient = new OkHttpClient().newBuilder()
				.connectTimeout(2000, TimeUnit.MILLISECONDS)
				.writeTimeout(5000, TimeUnit.MILLISECONDS)
				.build();
		
		logger.debug("Fetch the geo location from URL: https://www.googleapis.com/geolocation/v1/geolocate");
		
		RequestBody body = RequestBody.create(JSON, postMessage);
		Request request = new Request.Builder()
					      .url("https://www.googleapis.com/geolocation/v1/geolocate?key=YOUR_API_KEY")
					      .post(body)
					      .build();		
		Response acResponse;
		
		try {
			acResponse = httpClient.newCall(request).execute();
		} catch (IOException e) {
			logger.error("Problem during fetching the geo location.", e);
			return null;
		}
		
		// The body is closed before the early return so the underlying connection is released.
		if (!acResponse.isSuccessful()) {
			logger.error("Problem during fetching the geo location, request not successful");
			acResponse.body().close();
			return null;
		}
		
		try {
			response = new StringBuilder();
			// Lines are appended without separators, which is harmless for JSON because line
			// breaks there are only whitespace.
			try (ResponseBody responseBody = acResponse.body();
					BufferedReader in = new BufferedReader(new InputStreamReader(responseBody.byteStream()), 4096)) {
				
				String line;
				while ((line = in.readLine()) != null) {
					response.append(line);
				}
			}
		} catch (Exception e) {
			logger.error("Problem during fetching the geo location.", e);
		} finally {
			acResponse.body().close();
		}

		logger.debug("Generate Java Object from JSON response: " + response.toString());
		
		GeoLocation geoLocation = null;
		try {
			// If this mapping fails, the error shape is tried next. When that succeeds, it is only
			// logged, and the method still returns null because geoLocation is never assigned.
			geoLocation =  mapper.readValue(response.toString(), GeoLocation.class);
		} catch (IOException e) {
			logger.error("Could not create Java object from JSON response, try to get error meassage.", e);
			
			try {
				GeoLocationError geoLocationError = mapper
						.readValue(response.toString(), GeoLocationError.class);
				logger.debug("Could not get geo location. Reported Error.");
				logger.debug(geoLocationError.getError().getCode() + " / " 
						+ geoLocationError.getError().getMessage());
			} catch (IOException eError) {
				logger.error("Could not create Java object from JSON error response", eError);
				return null;
			}
		}
		
		return geoLocation;
	}
}
