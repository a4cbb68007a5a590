/*
 * Collects everything one speed-test run produced: ids, connection and server labels, the TCP,
 * ICMP, DNS, traceroute and first-connect results, and a start and end location for each phase,
 * all filled in through setters by the measuring code. After the measurements, finish() folds the
 * gathered connection types into one label and calls calculateVelocity(). calculateVelocity()
 * turns two stored locations into distance, duration, mean accuracy and speed, using the private
 * great-circle helper distance(). The strings start as "n/a" and the derived numbers as 0, so
 * anything read before finish() sees those defaults.
 */
package ch.dorlavo.performanceapplet.fx.test;

import ch.dorlavo.performanceapplet.fx.util.AppConstants;
import ch.dorlavo.speedtest.library.data.dns.DnsResult;
import ch.dorlavo.speedtest.library.data.icmp.IcmpResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpFirstConnectResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadResult;
import ch.dorlavo.speedtest.library.data.traceroute.TraceRouteResult;
import ch.dorlavo.speedtest.library.data.utils.DoubleLocation;

import java.util.ArrayList;
import java.util.List;

public class TestResults {

	private long timestamp;
	private long testId = 0L;
	private long seriesId = 0L;
	/**
	 * Types seen during the run; finish() turns them into connectionType, so a type added after
	 * finish() is not reflected there.
	 */
	private List<String> connectionTypeList = new ArrayList<String>();
	private String connectionType = "n/a";
	private String userLocation = "n/a";
	private String testServer = "n/a";
	/**
	 * The four derived values are set only by calculateVelocity and stay 0 while it has not run or
	 * returned early for a missing location.
	 */
	private double velocity;
	private double distanceMeters;
	private double accuracy;
	private double durationSeconds;
	private boolean success;
	private String errorMessage;
	
	private TcpDownloadResult downloadResult;
	private TcpUploadResult uploadResult;
	private TcpRttResult rttResult;
	private IcmpResult icmpResult;
	
	private DnsResult dnsResult;
	private TraceRouteResult traceRouteResult;
	private TcpFirstConnectResult fctResult;
	
	/**
	 * Start and end positions for each phase; calculateVelocity reads only downloadLocationStart
	 * and rttLocationEnd.
	 */
	private DoubleLocation downloadLocationStart;
	private DoubleLocation downloadLocationEnd;
	private DoubleLocation uploadLocationStart;
	private DoubleLocation uploadLocationEnd;
	private DoubleLocation rttLocationStart;
	private DoubleLocation rttLocationEnd;
	private DoubleLocation fctLocationStart;
	private DoubleLocation fctLocationEnd;
	
	public TestResults (long testId, long seriesId) {
		this.testId = testId;
		this.seriesId = seriesId;
	}

	public long getTestId () {
		return this.testId;
	}
	
	public long getSeriesId () {
		return this.seriesId;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}
	
	public String getConnectionType() {
		return this.connectionType;
	}
	
	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	public String getUserLocation() {
		return this.userLocation;
	}
	
	public void setTestServer(String testServer) {
		this.testServer = testServer;
	}

	public String getTestServer() {
		return this.testServer;
	}
		
	public void setDownloadResult(TcpDownloadResult results) {
		this.downloadResult = results;
	}
	
	public TcpDownloadResult getDownloadResult() {
		return this.downloadResult;
	}
	
	public void setUploadResult(TcpUploadResult results) {
		this.uploadResult = results;
	}
	
	public TcpUploadResult getUploadResult() {
		return this.uploadResult;
	}
	
	public void setRttResult(TcpRttResult results) {
		this.rttResult = results;
	}
	
	public TcpRttResult getRttResult() {
		return this.rttResult;
	}

	public IcmpResult getIcmpResult() {
		return icmpResult;
	}

	public void setIcmpResult(IcmpResult icmpResult) {
		this.icmpResult = icmpResult;
	}

	public DnsResult getDnsResult() {
		return dnsResult;
	}

	public void setDnsResult(DnsResult results) {
		this.dnsResult = results;
	}

	public TraceRouteResult getTraceRouteResult() {
		return this.traceRouteResult;
	}
	
	public void setTraceRouteResult(TraceRouteResult results) {
		this.traceRouteResult = results;
	}
	
	public void setFctResult(TcpFirstConnectResult fctResult) {
		this.fctResult = fctResult;
	}
	
	public TcpFirstConnectResult getFctResult() {
		return this.fctResult;
	}
	
	public void setDownloadLocationStart(DoubleLocation loc) {
		this.downloadLocationStart = loc;
	}
	
	public DoubleLocation getDownloadLocationStart() {
		return this.downloadLocationStart;
	}
	
	public void setDownloadLocationEnd(DoubleLocation loc) {
		this.downloadLocationEnd = loc;
	}
	
	public DoubleLocation getDownloadLocationEnd() {
		return this.downloadLocationEnd;
	}
	
	public void setUploadLocationStart(DoubleLocation loc) {
		this.uploadLocationStart = loc;
	}
	
	public DoubleLocation getUploadLocationStart() {
		return this.uploadLocationStart;
	}
	
	public void setUploadLocationEnd(DoubleLocation loc) {
		this.uploadLocationEnd = loc;
	}
	
	public DoubleLocation getUploadLocationEnd() {
		return this.uploadLocationEnd;
	}
	
	public void setRttLocationStart(DoubleLocation loc) {
		this.rttLocationStart = loc;
	}
	
	public DoubleLocation getRttLocationStart() {
		return this.rttLocationStart;
	}
	
	public void setRttLocationEnd(DoubleLocation loc) {
		this.rttLocationEnd = loc;
	}
	
	public DoubleLocation getRttLocationEnd() {
		return this.rttLocationEnd;
	}
	
	public void setFctLocationStart(DoubleLocation loc) {
		this.fctLocationStart = loc;
	}
	
	public DoubleLocation getFctLocationEnd() {
		return this.fctLocationEnd;
	}
	
	public void setFctLocationEnd(DoubleLocation loc) {
		this.fctLocationEnd = loc;
	}
	
	public DoubleLocation getFctLocationStart() {
		return this.fctLocationStart;
	}
	
	public double getVelocity() {
		return velocity;
	}

	public double getDistanceMeters() {
		return distanceMeters;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public double getDurationSeconds() {
		return durationSeconds;
	}
	
	/**
	 * Spans from the download start position to the RTT end position. If either is missing, all
	 * four derived fields keep their values.
	 */
	public void calculateVelocity() {
		DoubleLocation dl_start = this.downloadLocationStart;
		DoubleLocation dl_end = this.rttLocationEnd;
		
		if(dl_start == null || dl_end == null) return;
		// An altitude of -1 on either end sets distance, duration and velocity all to -1, yet
		// still averages the two accuracies.
		if(dl_start.getAltitude() == -1 || dl_end.getAltitude() == -1) {
			this.distanceMeters = -1;
			this.durationSeconds = -1;
			this.velocity = -1;
			this.accuracy = (dl_start.getAccuracy() + dl_end.getAccuracy()) / 2.0;
			return;
		}
		// A non-positive accuracy on either end sets only velocity to -1001; distance, duration
		// and accuracy keep their earlier values.
		if(dl_start.getAccuracy() <= 0 || dl_end.getAccuracy() <= 0) {
			this.velocity = -1001;
			return;
		}

        // Times are divided by 3,600,000 here and by 1,000 for durationSeconds, which fits
        // millisecond timestamps: 1,800,000 ms gives 0.5 h and 1,800 s.
        double timeInHours = ((double)(dl_end.getTime() - dl_start.getTime())) / 3600000;
		double mds = distance(dl_start, dl_end);
        // distance() returns kilometres, so this is km/h, then cut down to a multiple of 5 by
        // truncating velocity/5 to a long. Example: 12 km in 0.5 h gives 24, 24/5 = 4.8 truncates
        // to 4, stored as 20.
        double velocity = mds / timeInHours;
        long velocityFiveKph = Double.valueOf(velocity / 5).longValue();

        // Kilometres to metres: 12 km is stored as 12000.
        this.distanceMeters = mds * 1000;
        this.durationSeconds = (double)(dl_end.getTime() - dl_start.getTime())/1000;
        this.accuracy = (dl_start.getAccuracy() + dl_end.getAccuracy()) / 2.0;
        this.velocity = velocityFiveKph * 5;
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371; altitude plays no
     * part. The order of each subtraction does not matter, because each difference is only used
     * inside a squared sine.
     */
    private double distance(DoubleLocation fromLocation,
    		DoubleLocation toLocation) {
        final double R = 6371;

        double dLong = toRadians(fromLocation.getLongitude() - toLocation.getLongitude());
        double dLat = toRadians(fromLocation.getLatitude() - toLocation.getLatitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(toRadians(fromLocation.getLatitude()))
                * Math.cos(toRadians(toLocation.getLatitude())) * Math.sin(dLong / 2) * Math.sin(dLong / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }
    
    private double toRadians(double deg) {
        return deg * (Math.PI / 180);
    }
    
    /**
     * Completes the results once all measurements ran: the connection type from the types seen
     * (the one type, or "Mixed(a,b)" for several) and the velocity from the locations.
     */
    public void finish() {
        // An empty list leaves connectionType as it was ("n/a" unless set). Duplicates are not
        // removed, so ["WLAN","WLAN"] gives a mixed label listing WLAN twice.
        if (connectionTypeList.size() == 1) {
            connectionType = connectionTypeList.get(0);
        } else if (connectionTypeList.size() > 1) {
            connectionType = AppConstants.NETWORK_MIXED + "(" + String.join(",", connectionTypeList) + ")";
        }
        calculateVelocity();
    }

    /**
     * Hands out the live list, so callers can add types to it directly. setConnectionTypeList
     * replaces it, and a null list would make finish() throw on size().
     */
    public List<String> getConnectionTypeList() {
		return connectionTypeList;
	}

	public void setConnectionTypeList(List<String> connectionTypeList) {
		this.connectionTypeList = connectionTypeList;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public boolean isSuccess() {
		return this.success;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
}
