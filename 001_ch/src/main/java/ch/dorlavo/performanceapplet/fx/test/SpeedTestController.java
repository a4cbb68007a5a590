/*
 * Runs a network speed test on a background thread. Settings are read from Preferences into
 * fields, and start() launches an inner MeasurementThread. That thread runs one test or a timed
 * series of tests; each test measures first connect, download, upload, RTT, ICMP, DNS and trace
 * route in that order. Progress and results go out only through TypedEventDispatcher, keyed by
 * integer ids turned into strings. Static fields hold the running flag, a volatile stop request,
 * the loop number and the active instance, so other code can poll or stop a run. Each test ends by
 * writing XML, uploading it, publishing TestDetails and saving the test id.
 */
package ch.dorlavo.performanceapplet.fx.test;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.Server;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.BitRateFormatter;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import ch.dorlavo.performanceapplet.fx.util.TimeFormatter;
import ch.dorlavo.speedtest.library.data.dns.DnsResult;
import ch.dorlavo.speedtest.library.data.icmp.IcmpResult;
import ch.dorlavo.speedtest.library.data.model.builder.WirelineResult;
import ch.dorlavo.speedtest.library.data.model.wireline.PerformanceApplet;
import ch.dorlavo.speedtest.library.data.model.wireline.WirelineDescription;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpFirstConnectResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadResult;
import ch.dorlavo.speedtest.library.data.traceroute.TraceRouteResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.MeasurementListener;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.dns.DnsMeasurement;
import ch.dorlavo.speedtest.library.measurement.icmp.IcmpMeasurement;
import ch.dorlavo.speedtest.library.measurement.location.GeoLocation;
import ch.dorlavo.speedtest.library.measurement.location.GetGeoLocation;
import ch.dorlavo.speedtest.library.measurement.tcp.TcpDownloadMeasurement;
import ch.dorlavo.speedtest.library.measurement.tcp.TcpFirstConnectMeasurement;
import ch.dorlavo.speedtest.library.measurement.tcp.TcpResponseTimeMeasurement;
import ch.dorlavo.speedtest.library.measurement.tcp.TcpUploadMeasurement;
import ch.dorlavo.speedtest.library.measurement.traceroute.TraceRouteMeasurement;
import ch.dorlavo.speedtest.library.measurement.utils.MeasurementByType;
import ch.dorlavo.speedtest.library.measurement.utils.os.CheckOsAccess;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;
import ch.dorlavo.speedtest.library.measurement.utils.os.SystemDetection;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class SpeedTestController is responsible for creating and starting a new MeasurementThread. It also loads
 * the settings for each measurement from the preferences.
 */
public class SpeedTestController
{
	private static final Logger LOGGER = LogManager.getLogger( SpeedTestController.class.getName() );

	/**
	 * Reads all settings at construction, so getters such as getDownloadDuration already return
	 * checked values before start(); start() reads them again each time it is called.
	 */
	public SpeedTestController() {
		prepare( );
		loadSettings( );
	}

	/**
	 * Only run() registers an instance, and it clears it again at its end, so getInstance()
	 * returns non-null only while a worker thread is inside run(); loadSettings and a positive
	 * isInterrupted() check also clear it.
	 */
	private static SpeedTestController instance = null;

	public static SpeedTestController getInstance ()
	{
		return instance;
	}

	private static void clearInstance()
	{
		SpeedTestController.instance = null;
	}

	private static void setInstance ( SpeedTestController service )
	{
		instance = service;
	}

	/**
	 * Has no body; the constructor and start() call it before loadSettings.
	 */
	private void prepare()
	{
	}

	/**
	 * NOT_STARTED until a worker begins, NOT_FINISHED while it measures, then STOPPED or DONE once
	 * the network checks passed and the tests ended; when the network checks fail, the state stays
	 * NOT_FINISHED.
	 */
	public static enum MeasurementState {
		NOT_STARTED, NOT_FINISHED, STOPPED, DONE;
	}

	private MeasurementState state = MeasurementState.NOT_STARTED;

	public MeasurementState getState ()
	{
		return state;
	}

	/**
	 * Re-reads the settings, which also resets the static running and stop flags and clears
	 * instance, then creates and starts a new MeasurementThread on every call.
	 */
	public void start ()
	{
		prepare();
		loadSettings();

		// Create and start the worker thread
		workerThread = new MeasurementThread( this );
		workerThread.start();
	}

	/**
	 * Trace-route cache kept across tests on this controller: the last result, the configuration
	 * stored with it and the ICMP TTL average seen then. runSpeedTest skips a new trace route when
	 * none of these inputs changed, and loadSettings does not reset them.
	 */
	private TraceRouteResult traceRouteResult = null;
	private MeasurementConfiguration lastConfig = null;
	/**
	 * Rebuilt by reportConnection for each test; if construction throws, the field keeps its
	 * earlier value, which may be null.
	 */
	private NetworkInformationTask networkInfoTask = null;
	private long lastTtlAvg = 0;
	/**
	 * Creates the NetworkInformationTask for this test from the subscribed speeds, connection type
	 * and server. Interface events go out only when CheckOsAccess reports OS access: 2137 carries
	 * isWlanMeasurement(), 2139 whether getWlanInfo() is non-empty, and 2140 carries the task
	 * itself.
	 */
	public void reportConnection ( final String connectionType, final String refServer )
	{
		// Stored speeds are divided by 1000 with integer division, e.g. 100500 becomes 100; a
		// missing preference leaves 0. The casts expect the stored values to be Longs.
		Long tmpSubDown = 0L, tmpSubUp = 0L;

		if ( Preferences.getPreference( "ConnectionSpeedDown" ) != null ) {
			tmpSubDown = ((Long)Preferences.getPreference( "ConnectionSpeedDown" ))/1000;
		}

		if ( Preferences.getPreference( "ConnectionSpeedUp" ) != null ) {
			tmpSubUp = ((Long)Preferences.getPreference( "ConnectionSpeedUp" ))/1000;
		}

		// Any exception is only logged, so the task used below may be one from an earlier test, or
		// null.
		try {
			networkInfoTask = new NetworkInformationTask( tmpSubDown, tmpSubUp, connectionType, refServer );
		} catch (Exception e1) {
			LOGGER.error( "Error in Network Information Task, ... ", e1 );
		}
		final CheckOsAccess access = new CheckOsAccess();
		if (access.haveOsAccess()) {
			// With a null task or no interface information, the last branch still fires 2140 with
			// networkInfoTask, which may be null, and sets both flags false.
			if ((networkInfoTask != null) && (networkInfoTask.getInterfaceInformation() != null)) {
				// In the WLAN case 2140 goes out only when WLAN details exist; in both non-WLAN
				// branches it goes out unconditionally.
				if (networkInfoTask.getInterfaceInformation().isWlanMeasurement()) {
					fireBooleanEvent(2137, true);
					if (!networkInfoTask.getInterfaceInformation().getWlanInfo().isEmpty()) {
						fireNetInfoEvent(2140, networkInfoTask);
						fireBooleanEvent(2139, true);
					} else {
						fireBooleanEvent(2139, false);
					}
				} else {
					fireNetInfoEvent(2140, networkInfoTask);
					fireBooleanEvent(2137, false);
					fireBooleanEvent(2139, false);
				}
			} else {
				fireNetInfoEvent(2140, networkInfoTask);
				fireBooleanEvent(2137, false);
				fireBooleanEvent(2139, false);
			}
		}
	}

	// State variables - application state on one side and user commands on the other

	// State: measurement running
	private static boolean running = false;

	public static boolean isRunning ()
	{
		return running;
	}

	/**
	 * Set true by the worker in run(), and false by loadSettings and at the end of run().
	 */
	private static void setRunning ( final boolean running )
	{
		SpeedTestController.running = running;
	}

	// Command: Stopping the current measurement as soon as possible
	private static volatile boolean stopRequested = false;

	public static boolean isStopRequested ()
	{
		return stopRequested;
	}

	/**
	 * Any thread may call this, and the worker checks the volatile flag between test phases and
	 * during waits. Event 2005 with the new value fires only while an instance is registered.
	 * loadSettings clears the instance before resetting the flag, so that reset fires nothing. The
	 * reset at the end of run() happens before the instance is cleared, so it does fire.
	 */
	public static void setStopRequested ( final boolean stopToken )
	{
		stopRequested = stopToken;
		if (instance != null) {
			instance.fireBooleanEvent( 2005, stopToken );
		}
	}

	/**
	 * A 1-based index of the test within a multi-run series, used in status messages. run() sets
	 * it for each loop and puts it back to 1 afterwards.
	 */
	private static int currentLoop = 1;

	public static int getCurrentLoop ()
	{
		return currentLoop;
	}

	public static void setCurrentLoop ( final int loop )
	{
		currentLoop = loop;
	}

	/**
	 * Called just before the wait for the next test, so the wait message already shows the
	 * upcoming loop, e.g. after loop 3 it shows loop 4.
	 */
	public static void incrementLoop()
	{
		currentLoop++;
	}

	/**
	 * Copied into each TestResults by runSpeedTest; it stays null until a caller sets it.
	 */
	private String userLocation;

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	/** The MeasurementThread to run. */
	private MeasurementThread workerThread = null;

	/** The User Id. */
	private long userId = 0;

	/** The Series Id. */
	private int seriesId = 0;

	/** The Test Id. */
	private int testId = 0;

	/** The Reference Server. */
	private Server referenceServer;

	/**
	 * In seconds. loadSettings replaces values below MIN_DOWNLOAD_DURATION_SEC with the default,
	 * and runSpeedTest multiplies by 1000 for the configuration.
	 */
	private int downloadDuration = 10;

	public int getDownloadDuration() {
		return this.downloadDuration;
	}

	private int uploadDuration = 10;

	public int getUploadDuration() {
		return this.uploadDuration;
	}

	/**
	 * run() recomputes this from the network checks before the tests start, and every test's
	 * configuration receives it.
	 */
	private boolean forceIpv4 = false;

	/**
	 * Set by runSpeedTest when the network task reports non-empty limit or info lists. When it is
	 * true, finishRun shows no success text, because runSpeedTest has already shown an update
	 * message.
	 */
	private boolean updateAvailable = false;

	/**
	 * Multi-run timing in minutes: a test starts every multiRunIntervalMin over multiRunTotalMin,
	 * e.g. 3 and 60 give 20 tests. When the preferences supply no valid pair, these fields keep
	 * their previous values.
	 */
	private boolean multiRun = false;
	private int multiRunIntervalMin = 3;
	private int multiRunTotalMin = 60;

	/**
	 * Lower bound and fallback that loadSettings applies to the shared duration preference for
	 * downloads.
	 */
	public static final int MIN_DOWNLOAD_DURATION_SEC = 5;
	public static final int DEFAULT_DOWNLOAD_DURATION_SEC = 10;
	public static final int DURATION_OPTION_15 = 15;
	public static final int DURATION_OPTION_20 = 20;
	public static final int DURATION_OPTION_30 = 30;

	public static final int MIN_STREAM_COUNT = 1;
	public static final int DEFAULT_UPLOAD_STREAMS = 2;
	public static final int DEFAULT_DOWNLOAD_STREAMS = 3;


	public static final int MIN_UPLOAD_DURATION_SEC = 5;
	public static final int DEFAULT_UPLOAD_DURATION_SEC = 10;
	public static final int DURATION_MINUTES_30 = 30;
	public static final int DURATION_MINUTES_60 = 60;

	public static final int DURATION_OPTION_60 = 60;
	/**
	 * Multiples of DURATION_OPTION_60, e.g. DURATION_OPTION_720 is 12 * 60 = 720.
	 */
	public static final int DURATION_OPTION_120 = 2*DURATION_OPTION_60;
	public static final int DURATION_OPTION_180 = 3*DURATION_OPTION_60;
	public static final int DURATION_OPTION_360 = 6*DURATION_OPTION_60;
	public static final int DURATION_OPTION_720 = 12*DURATION_OPTION_60;
	public static final int DURATION_OPTION_1440 = 24*DURATION_OPTION_60;

	/**
	 * These are -1 until loadSettings runs and at least 1 afterwards, since values below 1 fall
	 * back to 4 for download and 1 for upload.
	 */
	private int downStreams = -1;
	private int upStreams = -1;

	/**
	 * After loadSettings, 0 means no fixed socket buffer: runSpeedTest passes a size to the
	 * configuration only when it is positive.
	 */
	private int bufferSize = -1;
	/**
	 * The number of tests in a multi-run series, total divided by interval with integer division,
	 * e.g. 60 / 7 gives 8.
	 */
	private int loopCount = 0;

	// Characters not allowed in XML content
	private static final String INVALID_XML_CHARS = "[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\ud800\udc00-\udbff\udfff]";
	/**
	 * Delimiters that wrapInCdata places around the stripped text.
	 */
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";

	/**
	 * Load settings.
	 */
	private void loadSettings()
	{
		// Resets the static run state first; the instance is cleared before stopRequested is
		// reset, so that reset fires no 2005 event. Each setting falls back to a default from
		// Preferences.SpeedTestSettings when missing, then to a fixed value when out of range. The
		// casts expect Long, Boolean or String values and throw ClassCastException for other
		// types.
		clearInstance();
		setRunning( false );
		setStopRequested( false );

		final Object userIdObject = Preferences.getPreference( "UserId" );
		if (userIdObject != null){
			// A String id is parsed with Long.parseLong, so non-numeric text throws
			// NumberFormatException; a Long is unboxed, and any other type gives 0.
			userId = userIdObject instanceof String ? Long.parseLong((String)userIdObject) : userIdObject instanceof Long ? (Long)userIdObject : 0;
		}	else {
			userId = 0;
		}

		// Series ids start at 1: a zero or negative value becomes 1. Without a preference,
		// seriesId keeps its current value, which is 0 only before the first load and so also
		// becomes 1.
		if ( Preferences.getPreference( "SeriesId" ) != null) {
			seriesId = ( (Long) Preferences.getPreference( "SeriesId" ) ).intValue();
		}
		if ( seriesId <= 0 ) {
			// set global series id to 1
			seriesId = 1;
		}

		// Without a TestId preference, testId keeps its current value; runSpeedTest uses testId +
		// 1 for the next test.
		if ( Preferences.getPreference( "TestId" ) != null) {
			testId = ( (Long) Preferences.getPreference( "TestId" ) ).intValue();
		}

		setServer(buildServer());

		Long prefStreamDown = (Long) Preferences.getPreference( "settings.down" );
		if (prefStreamDown == null) downStreams = Preferences.SpeedTestSettings.getInstance().getDefaultDownStreams();
		else downStreams = prefStreamDown.intValue();
		// Any value below 1, including the -1 marker, falls back to 4 download streams; e.g. a
		// stored 0 gives 4.
		if ((downStreams == -1) || (downStreams < 1)) downStreams = 4;

		Long prefStreamUp = (Long) Preferences.getPreference( "settings.up" );
		if (prefStreamUp == null) upStreams = Preferences.SpeedTestSettings.getInstance().getDefaultUpStreams();
		else upStreams = prefStreamUp.intValue();
		if ((upStreams == -1) || (upStreams < 1)) upStreams = 1;

		Long prefBuffersize = (Long) Preferences.getPreference( "settings.buffersize" );
		if (prefBuffersize== null) bufferSize = Preferences.SpeedTestSettings.getInstance().getDefaultBufferSize();
		else bufferSize = prefBuffersize.intValue();
		// Values below 1 become 0, which runSpeedTest treats as no fixed buffer size.
		if ((bufferSize == -1) || (bufferSize < 1)) bufferSize = 0;

		// One duration preference drives both directions. E.g. a stored 20 gives 20 s each way,
		// while 3 is below the 5 s minimum and becomes 10.
		Long prefDuration = (Long) Preferences.getPreference( "settings.duration" );
		if (prefDuration == null) {
			downloadDuration = Preferences.SpeedTestSettings.getInstance().getDefaultDuration();
			uploadDuration = Preferences.SpeedTestSettings.getInstance().getDefaultDuration();
		}
		else {
			downloadDuration = prefDuration.intValue();
			uploadDuration = prefDuration.intValue();
		}
		if ((downloadDuration == -1) || (downloadDuration < MIN_DOWNLOAD_DURATION_SEC))
			downloadDuration = DEFAULT_DOWNLOAD_DURATION_SEC;
		if ((uploadDuration == -1) || (uploadDuration < MIN_UPLOAD_DURATION_SEC))
			uploadDuration = DEFAULT_UPLOAD_DURATION_SEC;


		// A missing Boolean counts as false. settings.multi.value is a key into getMultiStreams(),
		// whose values are two-element Integer arrays of interval and total minutes; a missing key
		// or an array of any other length leaves the earlier values.
		Boolean prefMultiEnabled = (Boolean) Preferences.getPreference( "settings.multi.bool" );
		multiRun = (prefMultiEnabled != null) && prefMultiEnabled;
		if (multiRun) {
			String prefMulti = (String) Preferences.getPreference( "settings.multi.value" );

			if (prefMulti == null) {
				Integer[] value = Preferences.SpeedTestSettings.getInstance().getDefaultMultiValues();
				if ((value != null) && (value.length == 2)) {
					multiRunIntervalMin = value[0];
					multiRunTotalMin = value[1];
				}

			} else {
				Integer[] value = (Integer[]) Preferences.SpeedTestSettings.getInstance().getMultiStreams().get(prefMulti);
				if ((value != null) && (value.length == 2)) {
					multiRunIntervalMin = value[0];
					multiRunTotalMin = value[1];
				}
			}
		}

		// Computed even when multiRun is false. multiRunIntervalMin is the divisor here and must
		// be non-zero; e.g. a total of 60 and an interval of 3 give 20 tests.
		loopCount = multiRunTotalMin / multiRunIntervalMin;

		// Fires event 1436 with an empty string. setServer, finishRun and each multi-run loop fire
		// the same id.
		fireEvent( 1436 );
	}

	/**
	 * The host comes straight from ServerName and may be null. The port defaults to 80; otherwise
	 * it is the stored Long narrowed to int.
	 */
	public Server buildServer() {
		final Server server = new Server();
		final String testServerHost = (String) Preferences.getPreference( "ServerName" );
		int testServerPort = 80;
		if ( Preferences.getPreference( "ServerPort" ) != null) {
			testServerPort = (int) ( (long) ( (Long) Preferences.getPreference( "ServerPort" ) ) );
		}
		server.setHostName( testServerHost );
		server.setPort( testServerPort );
		return server;
	}
	/**
	 * Sets the reference server.
	 *
	 * @param server the new reference server
	 */
	public void setServer(Server server)
	{
		// Server
		referenceServer = server;
		// Because loadSettings calls setServer, it fires 1436 twice: once here and once at its own
		// end.
		fireEvent( 1436 );
	}

	/**
	 * Only ids 2140 and 2148 are dispatched, and any other id is dropped. The id goes out as its
	 * decimal string, e.g. 2140 becomes "2140".
	 */
	private void fireNetInfoEvent( int what, NetworkInformationTask netInfo ) {
		TypedEventDispatcher dispatcher = TypedEventDispatcher.getInstance();

		switch( what ) {
			case 2140:
			case 2148:
				dispatcher.fireEvent( Integer.toString( what ), netInfo );
				break;
			default:
				break;
		}
	}

	/**
	 * Only id 2039 is dispatched; runSpeedTest uses it once per completed test to publish the
	 * details.
	 */
	private void fireDetailsEvent( int what, TestDetails details ) {
		TypedEventDispatcher dispatcher = TypedEventDispatcher.getInstance();

		switch ( what ) {
			case 2039:
				dispatcher.fireEvent( Integer.toString( what ), details );
				break;
			default:
				break;
		}
	}

	/**
	 * Both branches dispatch, so every id goes out whether or not it is listed; 2037, 2038, 2040
	 * and 2147, used below, reach listeners through the default branch.
	 */
	private void fireBooleanEvent( int what, boolean m1 ) {
		TypedEventDispatcher dispatcher = TypedEventDispatcher.getInstance();

		switch( what ) {
			case 16:
			case 1357:
			case 2003:
			case 2004:
			case 2005:
			case 2139:
			case 2149:
				dispatcher.fireEvent( Integer.toString( what ), m1 );
				break;
			default:
				dispatcher.fireEvent( Integer.toString( what ), m1 );
				break;
		}
	}

	/**
	 * Only 1350 is dispatched, with the two ints packed as an Integer array, e.g. finishRun sends
	 * {0, 1}.
	 */
	private void fireRangeEvent(int what, int m1, int m2) {
		TypedEventDispatcher dispatcher = TypedEventDispatcher.getInstance();

		switch ( what ) {
			case 1350:
				dispatcher.fireEvent( Integer.toString( what ), new Integer[]{ m1, m2 } );
				break;
			default:
				break;
		}
	}

	/**
	 * Routes through fireStringEvent, so only the ids whitelisted there reach listeners; every id
	 * this class passes here is on that list.
	 */
	private void fireEvent(int what) {
		// Use an empty string as value, not null
		this.fireStringEvent( what, "" );
	}

	/**
	 * Ids 14, 15 and 2006 are dispatched, and the varargs arrive as one long array. E.g. the
	 * collector sends {index, value} and runSpeedTest sends {downloadDuration, uploadDuration}.
	 */
	private void fireLongsEvent( int what, long... value ) {
		TypedEventDispatcher dispatcher = TypedEventDispatcher.getInstance();

		switch( what ) {
			case 14:
			case 15:
			case 2006:
				dispatcher.fireEvent( Integer.toString( what ), value );
				break;
			default:
				break;
		}
	}

	/**
	 * Only the listed ids are dispatched; others are dropped silently. 1347 carries the status-bar
	 * text; the other ids carry formatted results, "--" after a failure, or "" from fireEvent.
	 */
	private void fireStringEvent( int what, String value ) {
		final TypedEventDispatcher dispatcher = TypedEventDispatcher.getInstance();

		switch ( what ) {
			case 1347:
			case 1367:
			case 1368:
			case 1369:
			case 1370:
			case 1371:
			case 1372:
			case 1373:
			case 1374:
			case 1377:
			case 1378:
			case 1379:
			case 1436:
				dispatcher.fireEvent( Integer.toString( what ), value );
				break;

			default:
				break;
		}
	}

	/**
	 * Fire events values for display in menus.
	 */
	private void fireInitialEvents()
	{
		// Sends "" for each result id that runSpeedTest fills later, so listeners hold blanks
		// until new values arrive. run() calls this once, and runSpeedTest calls it again at the
		// start of every test.
		fireEvent( 1367 );
		fireEvent( 1371 );
		fireEvent( 1368 );
		fireEvent( 1372 );

		fireEvent( 1369 );
		fireEvent( 1373 );
		fireEvent( 1377 );
		fireEvent( 1378 );

		fireEvent( 1374 );
		fireEvent( 1379 );
		fireEvent( 1370 );
	}


	/**
	 * Finish run.
	 *
	 * @param success operation success
	 */
	private void finishRun( boolean success)
	{
		// Fires the end events, then chooses at most one status message. A stop request wins and
		// shows the canceled text. Otherwise the success text appears only when success is true
		// and no update notice is pending. In every other case the last status text stays, e.g.
		// the update message from runSpeedTest.
		fireRangeEvent( 1350, 0, 1);
		fireBooleanEvent( 1357, true );
		fireEvent( 1436 );

		if ( stopRequested ) {
			fireStringEvent( 1347, StringResource.getString("measurement.canceled") );
		} else if ( ! updateAvailable ) {
			if (success) {
				fireStringEvent( 1347, StringResource.getString("measurement.success") );
			}
		}
	}

	/**
	 * Wraps the input in a CDATA section after removing characters not allowed in XML.
	 */
	public static String wrapInCdata( String input )
	{
		// Removes every character outside the ranges in INVALID_XML_CHARS, then adds the CDATA
		// delimiters; a null input throws NullPointerException.
		return CDATA_START + input.replaceAll( INVALID_XML_CHARS, "" ) + CDATA_END;
	}

	/**
	 * Removes characters not allowed in XML.
	 */
	public static String stripInvalidXmlChars( String input )
	{
		// Performs the same removal as wrapInCdata, without the CDATA delimiters.
		return input.replaceAll( INVALID_XML_CHARS, "" );
	}

	/**
	 * The Class MeasurementThread. The main worker thread for performing measurements
	 */
	private class MeasurementThread extends Thread
	{
		/**
		 * The worker reads and writes the enclosing controller's fields directly; owner is used
		 * only to register the active instance when run() begins.
		 */
		public MeasurementThread ( final SpeedTestController parent )
		{
			owner = parent;
		}

		private SpeedTestController owner;

		/**
		 * Drops the owner after the standard interrupt; if this happens before run() starts, run()
		 * registers null as the instance.
		 */
		@Override
		public void interrupt()
		{
			super.interrupt();
			owner = null;
		}

		/**
		 * This query has a side effect: when it sees the flag set, it clears the active instance,
		 * so getInstance() returns null afterwards.
		 */
		@Override
		public boolean isInterrupted()
		{
			boolean i = super.isInterrupted();
			if ( i ) {
				SpeedTestController.clearInstance();
			}
			return i;
		}

		/**
		 * Publishes the initial events and checks connectivity, waits two seconds, then runs one
		 * test or a series. It then sets the final state, calls finishRun and resets the static
		 * flags and the instance.
		 */
		@Override
		public void run()
		{
			// Mark the current thread as the active/running service instance
			setInstance( owner );

			LOGGER.debug( "--> duration: " + multiRunTotalMin );

			fireInitialEvents();

			setRunning( true );
			state = MeasurementState.NOT_FINISHED;

			fireBooleanEvent( 1357, false);

			// Show a notification on the status bar
			fireStringEvent( 1347, StringResource.getString("measurement.init"));

			// All three checks must pass before anything is measured; otherwise the run ends
			// through finishRun(false) followed by event 16.
			if ( NetworkInfo.hasNetworkConnection() && NetworkInfo.isInternetReachable() && NetworkInfo.isServerReachable() ) {
				// On macOS, when IPv6 fails over WiFi, every test of this run is forced to IPv4.
				if (SystemDetection.isMac() && (NetworkInfo.isIpv6UnreachableOverWifi())) {
					forceIpv4 = true;
					LOGGER.warn("MacOS issue: Internet is not reachable over WiFi and IPv6! force IPv4");
				} else {
					forceIpv4 = false;
				}

				// Wait two seconds before starting
				for ( int i = 0; i < 2; ++i ) {
					try {
						// Stops the active thread execution for 1 sec
						Thread.sleep( 1000 );
					} catch ( InterruptedException e ) {
						LOGGER.warn( "Thread Sleep Interrupted!", e );

						// Set the interrupted flag (for ourself or some other handler)
						Thread.currentThread().interrupt();
					}
				}
				boolean success = true;

				// Multi-Run Preparation

				if (multiRun && !stopRequested) {
					// Milliseconds between test starts, e.g. a total of 60 with loopCount 20 gives
					// (60 / 20) * 60 * 1000 = 180000. With integer division, a total of 60 and
					// loopCount 8 give 7 minutes, or 420000.
					int interval = (multiRunTotalMin / loopCount) * 60 * 1000;
					long startTime;
					LOGGER.debug( "--> interval: " + interval );

					LOGGER.debug( "--> Multi-Run interval: " + interval );
					// Loop i is 1-based and ends early once stopRequested turns true. A failed
					// test does not end the series; it only adds a 1-second pause.
					for ( int i = 1; (i <= loopCount) && !stopRequested; ++i ) {

						startTime = System.currentTimeMillis();
						setCurrentLoop( i );
						LOGGER.debug( "--> Start Multi-Run at: " + startTime + " loop: " + currentLoop + " loop-count:" + loopCount );

						// Event 2003 brackets each test: true before runSpeedTest and false after
						// it, including after an exception.
						fireBooleanEvent( 2003, true );
						// Run measurements
						try {
							success = runSpeedTest();
						}
						catch ( final Exception e ) {
							// Something went wrong
							success = false;
							LOGGER.warn( "--> #runTest() returned with an exception!", e );
						}

						fireBooleanEvent( 2003, false );

						if ( !success ) {
							LOGGER.warn( "--> The last #runTest() call was not succesfull - waiting for one second..." );
							try {
								// Stops the active thread execution for 1 sec
								Thread.sleep( 1000 );
							} catch ( InterruptedException e ) {
								LOGGER.warn( "Thread Sleep Interrupted!", e );

								// Set the interrupted flag (for ourself or some other handler)
								Thread.currentThread().interrupt();
							}
						}

						// Stop the loop if we received a stop request
						if ( stopRequested ) {

							break;
						}

						// fire wait message, but do not increment loop for last execution
						if ( i != loopCount ) {
							incrementLoop();
							LOGGER.trace( "--> date: " + System.currentTimeMillis() + " start: " + startTime + " start + int: " + (startTime + interval) );
							// wait, but check in 1 sec intervals whether stop has been requested
							while ( (System.currentTimeMillis() < startTime + interval) && !stopRequested ) {
								// update wait message
								long val2 = (startTime + interval - System.currentTimeMillis()) / 1000;
								fireStringEvent( 1347,
										StringResource.getString( "measurement.init.wait", currentLoop, loopCount, val2 / 60, val2 % 60 ) );

								LOGGER.trace( "--> Multi-Run wait: " + val2 );
								try {
									// Stops the active thread execution for 1 sec
									Thread.sleep( 1000 );
								} catch ( InterruptedException e ) {
									LOGGER.warn( "Thread Sleep Interrupted!", e );

									// Set the interrupted flag (for ourself or some other handler)
									Thread.currentThread().interrupt();
								}
							}
						}
						// Fired after each completed loop; the break on a stop request skips it.
						fireEvent( 1436 );
					}
					// Puts the counter back to 1 so later runs and messages start from loop 1.
					setCurrentLoop( 1 );

				} else {
					// Single run execution
					LOGGER.debug( "--> Start Single-Run" );

					fireBooleanEvent( 2003, true );

					try {
						success = runSpeedTest();
					} catch ( final Exception e ) {
						success = false;
						LOGGER.error( "--> #runTest() returned with an exception!", e );
					}

					fireBooleanEvent( 2003, false );

					// runSpeedTest returns false only for an XML or upload error, and an exception
					// it throws also lands here as false; failed measurement phases alone do not.
					if ( !success ) {
						LOGGER.warn( "--> The last #runTest() call was not succesfull." );

						fireStringEvent( 1347, StringResource.getString("dialog.measurement.info.label.notsuccess") );
					}
				}

				// Set the final state
				if (stopRequested) {
					// A stop leads to event 2004 and STOPPED; without a stop the state is DONE,
					// whatever success says.
					fireBooleanEvent( 2004, true );

					state = MeasurementState.STOPPED;
				}
				else {
					state = MeasurementState.DONE;
				}

				// Clean up environment
				finishRun( success );

			} else {
				LOGGER.warn("Internet is not reachable!");
				// This finishes the run without a success message, since nothing was measured; the
				// no-connection event follows.
				finishRun( false );
				// No Internet - connection.
				fireBooleanEvent( 16, true );
			}

			// Reset the application state
			setRunning( false );
			// Order matters: the stop flag is reset while the instance is still registered, so
			// this fires 2005 with false before clearInstance runs.
			setStopRequested( false );
			clearInstance();
			owner = null;
		}

		/**
		 * Receives live values from the download and upload measurements. It forwards each value
		 * with a running index on id 14 (down) or 15 (up) and keeps the raw values for
		 * joinResults. One collector serves both directions, so setDirection must come before each
		 * measurement.
		 */
		private class ResultCollector implements MeasurementListener
		{
			/**
			 * DOWN and UP select the event id. With any other direction, such as the initial -1,
			 * values are stored but no event fires.
			 */
			public static final int DOWN = 1, UP = 2;

			private int direction = -1;
			private List< Long > results = new ArrayList< Long >();
			private long index = 0;

			/**
			 * Gets the connection types (if the connection change meantime).
			 *
			 * @return the connection types
			 */
			public Set< String > getConnectionTypes()
			{
				// Returns the field itself rather than a copy; runSpeedTest copies its entries
				// into the result list after the download.
				return connectionTypes;
			}

			/**
			 * The TreeSet keeps entries sorted and unique; setDirection empties it.
			 */
			private Set< String > connectionTypes = new TreeSet< String >();

			/**
			 * Clears the results, the index and the connection types, dropping the previous
			 * direction's data; joinResults must therefore be read before the next call.
			 */
			public void setDirection(final int direction)
			{
				this.direction = direction;
				this.results.clear();
				this.index = 0L;
				this.connectionTypes.clear();
			}

			/**
			 * Zero and negative values go to listeners as 0 but are stored unchanged, e.g. -5 at
			 * index 3 fires {3, 0} and stores -5.
			 */
			public void notifyListener(
					final long currentResult)
			{
				switch ( direction ) {
					case DOWN:
						fireLongsEvent( 14, index,
								( currentResult <= 0 ) ? 0 : currentResult );
						break;
					case UP:
						fireLongsEvent( 15, index,
								( currentResult <= 0 ) ? 0 : currentResult );
						break;
				}

				results.add( currentResult );

				index++;
			}

			/**
			 * Joins the stored values with "|", e.g. 10, 20 and 30 give "10|20|30"; with no values
			 * the result is "".
			 */
			public String joinResults()
			{
				final String separator = "|";
				StringBuilder sb = new StringBuilder( );
				for ( int i = 0; i < results.size( ); ++i ) {
					sb.append( results.get( i ) );
					if ( i + 1 < results.size( ) ) {
						sb.append( separator );
					}
				}
				return sb.toString( );
			}
		}
		/**
		 * Created once per thread and reused for every test and both directions.
		 */
		private final ResultCollector collector = new ResultCollector( );

		/**
		 * Loop speed test.
		 *
		 * @return true, if successful
		 */
		private boolean runSpeedTest()
		{
			// Runs one complete test. Each phase builds its measurement from the shared config,
			// runs it, stores the result, fires display events and fills in details. A failing
			// phase is logged, its fields mostly get "--", and the test moves on. A stop request
			// after any phase returns true at once, skipping the upload and the saving of the test
			// id. The return value is false only when writing or uploading the XML throws.
			final TestDetails details = new TestDetails( );

			// Increase series id?
			if ( testId + 1 >= Short.MAX_VALUE ) {
				seriesId = seriesId + 1;
				testId = 0;
				Preferences.setPreference( "SeriesId", seriesId );
				Preferences.setPreference( "TestId", testId );
				Preferences.commit( );
			}

			// Start time and preliminary success status
			boolean success = true;
			// The timestamp marks the test start for testResults. testId itself advances to
			// newTestId only at the end, so a stopped or throwing test leaves it unchanged and the
			// next test reuses the number.
			long timestamp = System.currentTimeMillis( );

			// Update test id
			int newTestId = testId + 1;

			// Data transfer counter
			long transferedBytes = 0;

			// transferedBytes feeds the MiB figure in the status text, and allBytesTransfered
			// becomes totalBytes in details. Both add the download and upload byte counts.
			long allBytesTransfered = 0;

			// Reset about fields
			fireInitialEvents();

			fireBooleanEvent( 1357, false );
			// Announces the planned durations in seconds as {down, up}.
			fireLongsEvent( 2006, downloadDuration, uploadDuration );
			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.init")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.init") );
			}

			LOGGER.trace( "--> Current Stream Count (Up/Down): " + downStreams + "/" + upStreams );

			LOGGER.trace( "streamCountDown=" + downStreams + "; streamCountUp=" + upStreams + "; buffersize=" + bufferSize );
			// Fetched once per test and used both for the configuration and for the result upload.
			final String ip = NetworkInfo.getExternalIP();

			// setup measurement configuration
			MeasurementConfiguration config = new MeasurementConfiguration( );
			config.setSubscriptionIp( ip );
			config.setForceIpv4( forceIpv4 );
			config.setImportInterval( 100 );
			config.setMeasurementServiceUpdates( 500 );
			config.setNumberOfParallelDownloadStreams( downStreams );
			config.setNumberOfParallelUploadStreams( upStreams );
			// Only a positive size is passed as a fixed socket buffer; with 0 the setter is not
			// called.
			if ( bufferSize > 0 ) {
				config.setFixSocketBufferSize( bufferSize ); // No auto-scale
			}
			config.setReferenceServer( referenceServer.getHostName( ) ); // <host name of the reference server>
			config.setDownloadDuration( downloadDuration * 1000 ); // measure time in milliseconds
			config.setUploadDuration( uploadDuration * 1000 ); // measure time in milliseconds
			config.setTestId( newTestId );
			config.setTestSeriesId( seriesId );
			config.setUserId( userId );
			config.setMeasurementByType( MeasurementByType.HOSTNAME ); // <measurement by hostname | measurement by ip>
			config.setServerMeasurement( true );
			// A missing https preference means the plain variant, and the port list comes from
			// TestPortsHttps or TestPorts to match. Entries are split on commas and trimmed, e.g.
			// "80, 8080," gives 80 and 8080. An entry made only of spaces passes isEmpty and makes
			// parseInt throw NumberFormatException, which leaves this method.
			final Boolean httpsEnabled = ( Boolean ) Preferences.getPreference( "settings.https" );
			final boolean httpsBool = ( httpsEnabled == null ) ? false : ( ( boolean ) httpsEnabled );
			ArrayList< Integer > testPorts = new ArrayList< Integer >( );
			if ( httpsBool ) {
				config.setHttps( true );
				String testPortsString = ( String ) Preferences.getPreference( "TestPortsHttps" );
				if ( ( testPortsString != null ) && ( !testPortsString.isEmpty( ) ) ) {
					final String[ ] split = testPortsString.split( "[,]" );
					for ( String s : split ) {
						if ( !s.isEmpty( ) ) {
							// remove whitespace and parse to int
							testPorts.add( Integer.parseInt( s.trim( ) ) );
						}
					}
				}
			} else {
				config.setHttps( false );
				String testPortsString = ( String ) Preferences.getPreference( "TestPorts" );
				if ( ( testPortsString != null ) && ( !testPortsString.isEmpty( ) ) ) {
					final String[ ] split = testPortsString.split( "[,]" );
					for ( String s : split ) {
						if ( !s.isEmpty( ) ) {
							// remove whitespace and parse to int
							testPorts.add( Integer.parseInt( s.trim( ) ) );
						}
					}
				}
			}
			// An empty list is passed on when the preference is missing or empty.
			config.setTestPortList( testPorts );

			// General test server and timestamp
			final TestResults testResults = new TestResults( newTestId, seriesId );
			testResults.setUserLocation( userLocation );
			testResults.setTestServer( referenceServer.getHostName( ) );
			testResults.setTimestamp( timestamp );

			// Add some basic information for publishing results in any case
			details.putString( "appVersion", "1.5.0" );
			details.putLong( "userId", userId );
			details.putString( "testServerName", config.getReferenceServer( ) );
			details.putString( "testServerDomain", config.getReferenceServer( ) );
			details.putLong( "testServerPort", config.getTestPort( ) );
			details.putLong( "testTestId", newTestId );
			details.putLong( "testSeriesId", seriesId );
			details.putLong( "downloadDuration", downloadDuration );
			details.putLong( "uploadDuration", uploadDuration );

			///////////////////////////////////////////////////////////////////////
			// FCT Measurement
			///////////////////////////////////////////////////////////////////////
			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.prepare")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.prepare") );
			}
			// A missing ConnectionType becomes "", which matches neither the Satellite test here
			// nor the Other and Satellite checks later.
			String connectionType = "";
			if (Preferences.getPreference( "ConnectionType" ) != null) {
				connectionType = (String) Preferences.getPreference( "ConnectionType" );
			}
			// Rebuilds networkInfoTask and fires the interface events before any measurement; the
			// same task receives this test's results near the end.
			reportConnection( connectionType, config.getReferenceServer() );
			// contains matches any type with Satellite in its text, whereas the later check needs
			// exactly "Satellite".
			if (connectionType.contains( "Satellite" ) ) {
				config.setSatConnection( true );
			} else {
				config.setSatConnection( false );
			}

			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.fct")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.fct") );
			}

			// The first-connect time is divided by 1,000,000 before formatMillis and before
			// storing, e.g. 45,300,000 gives 45. A failure sets success to false but fires no
			// "--", unlike the later phases.
			try {
				// The first connection time measurement object
				final TcpFirstConnectMeasurement measurement = new TcpFirstConnectMeasurement( config );
				measurement.prepareMeasurement( );

				// Run and measure
				measurement.runMeasurement( );

				// Retrieve the result container
				final TcpFirstConnectResult result = measurement.getResult( );

				// Assign measure result to general result
				testResults.setFctResult( result );
				fireStringEvent( 1374, TimeFormatter.formatMillis(result.getFirstConnectTime( ) / 1000000L ));
				details.putLong( "fctResult", result.getFirstConnectTime( ) / 1000000L );
			} catch ( final PerformanceException e ) {
				LOGGER.error( "FCT --> PerformanceException: " + e.getMessage(), e );
				success = false;
			} catch ( final Exception e ) {
				LOGGER.error( "FCT --> Other Exception: " + e.getMessage(), e );
				success = false;
			}

			// This early return reports true, so a stopped test does not count as a failure, and
			// the upload and id saving are skipped.
			if ( stopRequested ) {
				return true;
			}

			///////////////////////////////////////////////////////////////////////
			// Download Measurement
			///////////////////////////////////////////////////////////////////////
			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.down")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.down") );
			}

			// Event 2037 is true while the download runs; every path through the try and its
			// catches sets it back to false.
			fireBooleanEvent( 2037, true);
			try {
				// The download measurement object
				final TcpDownloadMeasurement measurement = new TcpDownloadMeasurement( config );

				// Set a listener for updates of the gauge
				collector.setDirection( ResultCollector.DOWN );
				measurement.setMeasurementListener( collector );

				measurement.prepareMeasurement( );

				// Run and measure
				measurement.runMeasurement( );

				// Merges the connection types seen by the collector into the result list, without
				// duplicates.
				for ( final String connType : collector.getConnectionTypes( ) ) {
					if ( !testResults.getConnectionTypeList( ).contains( connType ) ) {
						testResults.getConnectionTypeList( ).add( connType );
					}
				}

				// Retrieve the result container
				final TcpDownloadResult result = measurement.getResult( );

				// Assign measure result to general result
				testResults.setDownloadResult( result );

				transferedBytes += result.getAllTransferedBytes( );

				fireStringEvent( 1367,
						BitRateFormatter.formatBitRate( result.getDataRateAvg( ) ) );
				fireStringEvent( 1371,
						BitRateFormatter.formatBitRate( result.getDataRateMax( ) ) );

				fireBooleanEvent( 2037, false);

				details.putLong( "downloadAverage", result.getDataRateAvg( ) );
				details.putLong( "downloadMaximum", result.getDataRateMax( ) );
				details.putLong( "downloadedBytes", result.getAllTransferedBytes( ) );
				// The stream info reads as streams with results, "|", configured streams, e.g. 3
				// results from 3 configured streams give "3|3".
				details.putString( "downloadStreamInfo",
						String.format( Locale.ENGLISH, "%d%s%s", result.getStreamResults( ).size( ), "|",
								result.getConfig( ).getNumberOfParallelDownloadStreams( ) ) );
				// The same three address keys are put again after the upload phase.
				details.putString( "deviceIP", result.getConfig( ).getRemoteValues( ).getLocalIp4( ) );
				details.putString( "externalIP", result.getConfig( ).getRemoteValues( ).getPublicIp( ) );
				details.putString( "testServerIP", result.getConfig( ).getRemoteValues( ).getServerIp( ) );
				// Read right after the download, before setDirection(UP) clears the collector.
				details.putString( "downloadResults", collector.joinResults( ) );

				allBytesTransfered += result.getAllTransferedBytes();

			} catch ( final PerformanceException e ) {
				LOGGER.error( "DOWNLOAD --> PerformanceException: " + e.getMessage(), e );
				success = false;
				fireStringEvent( 1367, "--" );
				fireStringEvent( 1371, "--" );
				fireBooleanEvent( 2037, false);
			} catch ( final Exception e ) {
				LOGGER.error( "DOWNLOAD --> Other Exception: " + e.getMessage(), e );
				success = false;
				fireStringEvent( 1367, "--" );
				fireStringEvent( 1371, "--" );
				fireBooleanEvent( 2037, false);
			}

			if ( stopRequested ) {
				return true;
			}

			///////////////////////////////////////////////////////////////////////
			// Upload Measurement
			///////////////////////////////////////////////////////////////////////
			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.up")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.up") );
			}

			// Event 2038 is true while the upload runs and is set back to false on every path
			// through the try and its catches.
			fireBooleanEvent( 2038, true);
			try {
				// The upload measurement object
				final TcpUploadMeasurement measurement = new TcpUploadMeasurement( config );

				// Set a listener for updates of the gauge
				collector.setDirection( ResultCollector.UP );
				measurement.setMeasurementListener( collector );

				measurement.prepareMeasurement( );

				// Run and measure
				measurement.runMeasurement( );

				// Retrieve the result container
				final TcpUploadResult result = measurement.getResult( );

				// Assign measure result to general result
				testResults.setUploadResult( result );

				transferedBytes += result.getAllTransferedBytes( );

				// A non-zero server-side average is preferred, and then the average and the
				// maximum both come from the server; otherwise both come from the client-side
				// values.
				if ( result.getDataRateAvgServer( ) != 0 ) {
					fireStringEvent( 1368,
							BitRateFormatter.formatBitRate( result.getDataRateAvgServer( ) ) );
					fireStringEvent( 1372,
							BitRateFormatter.formatBitRate( result.getDataRateMaxServer( ) ) );

					details.putLong( "uploadAverage", result.getDataRateAvgServer( ) );
					details.putLong( "uploadMaximum", result.getDataRateMaxServer( ) );
				} else {
					fireStringEvent( 1368,
							BitRateFormatter.formatBitRate( result.getDataRateAvg( ) ) );
					fireStringEvent( 1372,
							BitRateFormatter.formatBitRate( result.getDataRateMax( ) ) );

					details.putLong( "uploadAverage", result.getDataRateAvg( ) );
					details.putLong( "uploadMaximum", result.getDataRateMax( ) );
				}
				fireBooleanEvent( 2038, false);

				details.putLong( "uploadedBytes", result.getAllTransferedBytes( ) );
				details.putString( "uploadStreamInfo",
						String.format( Locale.ENGLISH, "%d%s%s", result.getStreamResults( ).size( ), "|",
								result.getConfig( ).getNumberOfParallelUploadStreams( ) ) );

				details.putString( "deviceIP", result.getConfig( ).getRemoteValues( ).getLocalIp4( ) );
				details.putString( "externalIP", result.getConfig( ).getRemoteValues( ).getPublicIp( ) );
				details.putString( "testServerIP", result.getConfig( ).getRemoteValues( ).getServerIp( ) );
				details.putString( "uploadResults", collector.joinResults( ) );

				allBytesTransfered += result.getAllTransferedBytes();

			} catch ( final PerformanceException e ) {
				LOGGER.error( "UPLOAD --> PerformanceException: " + e.getMessage(), e );
				success = false;
				fireStringEvent( 1368, "--" );
				fireStringEvent( 1372, "--" );
				fireBooleanEvent( 2038, false);
			} catch ( final Exception e ) {
				LOGGER.error( "UPLOAD --> Other Exception: " + e.getMessage(), e );
				success = false;
				fireStringEvent( 1368, "--" );
				fireStringEvent( 1372, "--" );
				fireBooleanEvent( 2038, false);
			}

			if ( stopRequested ) {
				return true;
			}

			// Event 2040 stays true through RTT, ICMP, DNS and trace route; each early return from
			// here on fires false first.
			fireBooleanEvent( 2040, true);
			///////////////////////////////////////////////////////////////////////
			// RTT Measurement
			///////////////////////////////////////////////////////////////////////

			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.rtt")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.rtt") );
			}

			// The original port is saved so that the finally block can restore it for ICMP, DNS
			// and trace route, which reuse this config.
			final int tmpPort = config.getTestPort( );
			try {
				// The RTT measurement runs with test port -1. The original port is put back
				// afterwards, also after an exception.
				config.setTestPort( -1 );
				// The response time measurement object
				final TcpResponseTimeMeasurement measurement = new TcpResponseTimeMeasurement( config );
				measurement.prepareMeasurement( );

				// Run and measure
				measurement.runMeasurement( );

				// Retrieve the result container
				final TcpRttResult result = measurement.getResult( );

				// Assign measure result to general result
				testResults.setRttResult( result );
				fireStringEvent( 1369,
						TimeFormatter.formatNanos( result.getRttAvg( ) ) );
				fireStringEvent( 1373,
						TimeFormatter.formatNanos( result.getRttMin( ) ) );

				// Details store the values that formatNanos displayed, divided by 1,000,000, e.g.
				// 23,400,000 becomes 23.
				details.putLong( "rttAverage", result.getRttAvg( ) / 1000000L );
				details.putLong( "rttMinimum", result.getRttMin( ) / 1000000L );
			} catch ( final PerformanceException e ) {
				LOGGER.error( "RTT --> PerformanceException: " + e.getMessage(), e );
				success = false;
				fireStringEvent( 1369, "--" );
				fireStringEvent( 1373, "--" );
			} catch ( final Exception e ) {
				LOGGER.error( "RTT --> Other Exception: " + e.getMessage(), e );
				success = false;
				fireStringEvent( 1369, "--" );
				fireStringEvent( 1373, "--" );
			} finally {
				config.setTestPort( tmpPort );
			}

			if ( stopRequested ) {
				fireBooleanEvent( 2040, false);
				return true;
			}

			///////////////////////////////////////////////////////////////////////
			// IpIcmpPing Measurement
			///////////////////////////////////////////////////////////////////////
			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.icmp")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.icmp") );
			}
			// An ICMP failure leaves success unchanged; the result is set to null, which later
			// skips the TTL comparison and both connection-type checks.
			try {
				// The ICMP measurement object
				final IcmpMeasurement measurement = new IcmpMeasurement( config );
				measurement.prepareMeasurement( );

				// Run and measure
				measurement.runMeasurement( );

				// Retrieve the result container
				final IcmpResult result = measurement.getResult( );

				// Assign measure result to general result
				testResults.setIcmpResult( result );
				fireStringEvent( 1377,
						TimeFormatter.formatNanos( result.getIcmpAvg( ).longValue( ) ) );
				fireStringEvent( 1378,
						TimeFormatter.formatNanos( result.getIcmpMin( ).longValue( ) ) );

				details.putDouble( "icmpAverage", result.getIcmpAvg( ) / 1000000L );
				details.putDouble( "icmpMinimum", result.getIcmpMin( ) / 1000000L );
			} catch ( final PerformanceException e ) {
				LOGGER.error( "ICMP --> PerformanceException: " + e.getMessage(), e );
				testResults.setIcmpResult( null );
				fireStringEvent( 1377, "--" );
				fireStringEvent( 1378, "--" );
			} catch ( final Exception e ) {
				LOGGER.error( "ICMP --> Other Exception: " + e.getMessage(), e );
				testResults.setIcmpResult( null );
				fireStringEvent( 1377, "--" );
				fireStringEvent( 1378, "--" );
			}

			if ( stopRequested ) {
				fireBooleanEvent( 2040, false);
				return true;
			}

			///////////////////////////////////////////////////////////////////////
			// Domain Name Services Measurement
			///////////////////////////////////////////////////////////////////////
			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.dns")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.dns") );
			}
			// A DNS failure sets success to false but fires no display events; only details
			// receive the two times.
			try {
				// The DNS measurement object
				final DnsMeasurement measurement = new DnsMeasurement( config );
				measurement.prepareMeasurement( );

				// Run and measure
				measurement.runMeasurement( );

				// Retrieve the result container
				final DnsResult result = measurement.getResult( );

				// Assign measure result to general result
				testResults.setDnsResult( result );

				details.putDouble( "dnsTime1st", result.getDnsTime1st( ) / 1000000L );
				details.putDouble( "dnsTime2nd", result.getDnsTime2nd( ) / 1000000L );
			} catch ( final PerformanceException e ) {
				LOGGER.error( "DNS --> PerformanceException: " + e.getMessage(), e );
				success = false;
			} catch ( final Exception e ) {
				LOGGER.error( "DNS --> Other Exception: " + e.getMessage(), e );
				success = false;
			}

			if ( stopRequested ) {
				fireBooleanEvent( 2040, false);
				return true;
			}

			///////////////////////////////////////////////////////////////////////
			// TraceRoute Measurement
			///////////////////////////////////////////////////////////////////////

			boolean runAdditionalTests = false;
			// A trace route runs on this controller's first test, or when the local IPv4, the
			// public IP, the reference server or the ICMP TTL average differs from the values
			// stored with lastConfig. Otherwise the cached result is reused. A null ICMP result
			// skips the TTL comparison.
			if (traceRouteResult != null && lastConfig != null) {
				if (! config.getRemoteValues( ).getLocalIp4( ).equalsIgnoreCase(lastConfig.getRemoteValues( ).getLocalIp4( )) ) {
					LOGGER.trace( "Run TraceRoute - local IP changed ..." );
					runAdditionalTests = true;
				} else if ( ! config.getRemoteValues( ).getPublicIp( ).equalsIgnoreCase(lastConfig.getRemoteValues( ).getPublicIp( )) ) {
					LOGGER.trace( "Run TraceRoute - public IP changed ..." );
					runAdditionalTests = true;
				} else if ( ! config.getReferenceServer().equals( lastConfig.getReferenceServer() ) ) {
					LOGGER.trace( "Run TraceRoute - reference system changed ..." );
					runAdditionalTests = true;
				} else if ( testResults.getIcmpResult() != null && testResults.getIcmpResult().getTtlAvg( ) != lastTtlAvg ) {
					LOGGER.trace( "Run TraceRoute - ICMP TTL changed ..." );
					runAdditionalTests = true;
				} else {
					LOGGER.trace( "Do not run TraceRoute - no changes ..." );
				}
			} else {
				LOGGER.trace( "Run TraceRoute - first run ..." );
				runAdditionalTests = true;
			}

			if (runAdditionalTests) {
				fireEvent( 1379 );

				if ( multiRun ) {
					fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.traceroute")) );
				} else {
					fireStringEvent( 1347, StringResource.getString("measurement.traceroute") );
				}
				try {
					final TraceRouteMeasurement measurement = new TraceRouteMeasurement( config );
					measurement.prepareMeasurement( );

					// Run and measure
					measurement.runMeasurement( );

					traceRouteResult = measurement.getResult( );

					// Assign measure result to general result
					testResults.setTraceRouteResult( traceRouteResult );

					// Each test builds a new config object, so the one kept here stays as this
					// test left it.
					lastConfig = config;
					lastTtlAvg = testResults.getIcmpResult().getTtlAvg( );

					fireStringEvent( 1379,
									 String.valueOf( traceRouteResult.getHopCount() ) );
				} catch ( final PerformanceException e ) {
					LOGGER.error( "Traceroute --> PerformanceException: " + e.getMessage(), e );
					testResults.setTraceRouteResult( null );
					fireStringEvent( 1379, "--" );
				} catch ( final Exception e ) {
					LOGGER.error( "Traceroute --> Other Exception: " + e.getMessage(), e );
					testResults.setTraceRouteResult( null );
					fireStringEvent( 1379, "--" );
				}
			}
			else {
				// traceRouteResult is non-null here, because this branch is reached only when the
				// cache check found it set.
				testResults.setTraceRouteResult( traceRouteResult );
				fireStringEvent( 1379, String.valueOf( traceRouteResult.getHopCount() ) );
			}

			fireBooleanEvent( 2040, false);

			// Test has been stopped
			if ( stopRequested ) {
				return true;
			}

			// Event 2149 flags: in the units handed to formatNanos, 600,000,000 is 600 ms,
			// 20,000,000 is 20 ms and 100,000,000 is 100 ms. An Other line with slow ICMP but fast
			// TCP RTT fires true; a Satellite line under both limits fires false. Without an ICMP
			// result, neither check fires.
			if ((connectionType.equals( "Other" )) && (testResults.getIcmpResult( ) != null)
					&& (testResults.getIcmpResult( ).getIcmpAvg( ) > 600000000L )
					&& (testResults.getRttResult( ).getRttAvg( ) < 20000000L) ) {
				fireBooleanEvent( 2149, true);
			}

			if ((connectionType.equals( "Satellite" )) && (testResults.getIcmpResult( ) != null)
					&& (testResults.getIcmpResult( ).getIcmpAvg( ) < 600000000L )
					&& (testResults.getRttResult( ).getRttAvg( ) < 100000000L) ) {
				fireBooleanEvent( 2149, false);
			}

			///////////////////////////////////////////////////////////
			// Collect WLAN info
			///////////////////////////////////////////////////////////
			if (networkInfoTask != null) {
				networkInfoTask.setTestDownResult( testResults.getDownloadResult( ) );
				networkInfoTask.setTestUpResult( testResults.getUploadResult( ) );
				networkInfoTask.setTestRttResult( testResults.getRttResult( ) );

				networkInfoTask.prepareInformation( );
				if (networkInfoTask.getInterfaceInformation( ) != null &&
					(!networkInfoTask.getInterfaceInformation( ).getLimit( ).isEmpty( ) || !networkInfoTask.getInterfaceInformation( ).getInfo( ).isEmpty( )) ) {
					// firing event that there is an update available
					fireNetInfoEvent( 2148, networkInfoTask );
					fireBooleanEvent( 2147, true);
					updateAvailable = true;
				} else {
					fireBooleanEvent( 2147, false);
					updateAvailable = false;
				}
				if (networkInfoTask.getInterfaceInformation( ) != null && networkInfoTask.getInterfaceInformation( ).isWlanMeasurement( ) ) {
					fireBooleanEvent( 2137, true);

					if ( !networkInfoTask.getInterfaceInformation( ).getWlanInfo( ).isEmpty( ) ) {
						fireNetInfoEvent( 2140, networkInfoTask );
						fireBooleanEvent( 2139 , true );
					} else {
						fireBooleanEvent( 2139, false );
					}
				} else {
					fireBooleanEvent( 2137, false );
					fireNetInfoEvent( 2140, networkInfoTask );
					fireBooleanEvent( 2139, false );
				}

				// Runs only when the location preference is on and the environment is the desktop;
				// in a multi-run it also requires that a trace route was due in this test. multi
				// is read from the preference again, not from the multiRun field. Latitude,
				// longitude and the rounded accuracy go to Preferences.
				Boolean locationRec = (Boolean) Preferences.getPreference( "settings.location" );
				if ((locationRec != null) && locationRec) {
					// Set the location via WiFi if it is the desktop application:
					// for a multi-run only if the additional tests were run
					final Boolean multi = ((Boolean) Preferences.getPreference( "settings.multi.bool" ));
					final Boolean desktop = (AppState.getEnvironment( ) == AppState.Environment.DESKTOP);

					if ( networkInfoTask.getInterfaceInformation( ) != null
							&& ( ( desktop && !Boolean.TRUE.equals( multi ) )
									|| ( desktop && Boolean.TRUE.equals( multi ) && runAdditionalTests ) ) ){
						final GetGeoLocation locationRequest = new GetGeoLocation(
								networkInfoTask.getInterfaceInformation( ).getWlanInfo( ) );
						final GeoLocation location = locationRequest.getGeoLocation( true );
						Preferences.setPreference( "GeoLatitude", location.getLocation( ).getLat( ) );
						Preferences.setPreference( "GeoLongitude", location.getLocation( ).getLng( ) );
						Preferences.setPreference( "GeoAccuracy", Math.round( location.getAccuracy( ).doubleValue( ) ) );
					}
				}
			} else {
				// Without a task, no update notice is given and updateAvailable is reset.
				fireBooleanEvent( 2147, false );
				updateAvailable = false;
			}

			testResults.finish( );

			if ( multiRun ) {
				fireStringEvent( 1347, StringResource.getString("measurement.multirun", currentLoop, loopCount).concat( StringResource.getString ("measurement.send")) );
			} else {
				fireStringEvent( 1347, StringResource.getString("measurement.send") );
			}
			// The transferred volume in MiB, e.g. 52,428,800 bytes / 1024 / 1024 = 50.0.
			fireStringEvent( 1370, StringResource.getString("measurement.data", testResults.getConnectionType( ), transferedBytes/1024.0/1024.0 ) );

			// Add additional information
			details.putString( "testServerCity", "TODO" );
			details.putString( "testServerState", "TODO" );
			details.putString( "testServerCountry", ( String ) Preferences.getPreference( "CountryISO" ) );
			long currentTs = System.currentTimeMillis( );
			details.putLong( "testTimestamp", currentTs );
			final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd", Locale.ENGLISH );
			details.putString( "testDate", dateFormat.format( new Date( currentTs ) ) );
			final SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm:ss", Locale.ENGLISH );
			details.putString( "testTime", timeFormat.format( new Date( currentTs ) ) );

			///////////////////////////////////////////////////////////
			// Create Applet Result Object (wiredSubscriptionData)
			///////////////////////////////////////////////////////////
			WirelineDescription wiredSubscriptionData = new WirelineDescription( );
			wiredSubscriptionData.setConnectionLocal( (String) Preferences.getPreference( "ConnectionVia" ) );
			String tmpConnType = (String) Preferences.getPreference( "ConnectionType" );
			// Keeps only the part after the first "/", so "A/B" becomes "B". A missing
			// ConnectionType preference is passed on as null.
			if ( tmpConnType != null && tmpConnType.contains( "/" ) ) {
				tmpConnType = tmpConnType.substring( tmpConnType.indexOf( "/" ) + 1 );
			}
			wiredSubscriptionData.setConnectionType( tmpConnType );
			wiredSubscriptionData.setConnectionTypeDetail( (String) Preferences.getPreference( "ConnectionSpeed" ) );
			wiredSubscriptionData.setCountry( (String) Preferences.getPreference( "Country" ) );
			wiredSubscriptionData.setLanguage( (String) Preferences.getPreference( "Language" ) );
			wiredSubscriptionData.setBrowserGeoLocationData( NetworkInfo.getBrowserGeoLocationData() );
			wiredSubscriptionData.setAppletVersion( "1.5.0-0e4c200" );
			wiredSubscriptionData.setJavaVersion( System.getProperty( "java.runtime.version", "" ) );
			wiredSubscriptionData.setJavaVendor( System.getProperty( "java.vm.vendor", "" ) );
			final String userAgent = ( String ) Preferences.getPreference( "UserAgent" );
			wiredSubscriptionData.setBrowser( ( ( userAgent != null ) && ( !userAgent.isEmpty( ) ) ) ? userAgent : "" );
			wiredSubscriptionData.setOs( System.getProperty( "os.name", "" ) );
			wiredSubscriptionData.setProxy( 0 );

			details.putString( "ConnectionVia", (String) Preferences.getPreference( "ConnectionVia" ) );
			details.putString( "ConnectionType", (String) Preferences.getPreference( "ConnectionType" ) );
			details.putString( "ConnectionSpeed", (String) Preferences.getPreference( "ConnectionSpeed" ) );

			details.putString( "appVersionCode", "0e4c200" );
			details.putString( "java.runtime.version", System.getProperty( "java.runtime.version" ) );
			details.putString( "java.vm.vendor", System.getProperty( "java.vm.vendor" ) );
			details.putString( "UserAgent", userAgent );
			details.putString( "os.name", System.getProperty( "os.name" ) );


			// Interface information goes into the result only with OS access; otherwise null is
			// passed.
			final CheckOsAccess access = new CheckOsAccess( );
			final WirelineResult wiredResult = new WirelineResult( config, testResults.getDownloadResult( ), testResults.getUploadResult( ), testResults.getRttResult( ),
					testResults.getIcmpResult( ), testResults.getDnsResult( ), testResults.getTraceRouteResult( ), testResults.getFctResult( ), wiredSubscriptionData,
					(( networkInfoTask != null && networkInfoTask.getInterfaceInformation( ) != null && access.haveOsAccess( ) ) ? networkInfoTask.getInterfaceInformation( ) : null) );
			PerformanceApplet performanceApplet = null;
			// If building the model throws, performanceApplet stays null and is still handed to
			// the XML writer below.
			try {
				performanceApplet = wiredResult.createAppletResultModel( );
			} catch ( final Exception e ) {
				LOGGER.error( "Could not create result objects, " + e.getMessage() , e );
			}

			///////////////////////////////////////////////////////////
			// Upload and display
			///////////////////////////////////////////////////////////
			boolean uploadedToServer = true;
			// uplodError alone makes the method return false. uploadedToServer only goes into
			// details, so when uploadResult returns false the method still returns true.
			boolean uplodError = false;
			final List< Exception > writeExceptions = new ArrayList< Exception >( );
			final StringWriter writer = new StringWriter( );
			try {
				WirelineResult.storeAppletResultAsXml( performanceApplet, writer );
			} catch ( final Exception e ) {
				LOGGER.error( "Error while storeing result as XML, " + e.getMessage(), e );
				writeExceptions.add( e );
			} finally {
				// Closing a StringWriter has no effect, so toString below still returns everything
				// written; an IOException from close is ignored.
				writer.flush( );

				try {
					writer.close( );
				} catch ( final IOException wrExp ) {
				}
			}
			final String xmlContent = writer.toString( );
			LOGGER.trace( xmlContent );
			// The upload is attempted only when the XML was written without an exception.
			if ( !writeExceptions.isEmpty( ) ) {
				uplodError = true;
				uploadedToServer = false;
			} else {
				// upload xml to sever

				try {
					// Sends the XML to the reference server's host and port, with the path parts
					// speedtest and redirect.php and the external IP fetched earlier.
					if ( NetworkInfo.uploadResult( xmlContent,
							referenceServer.getHostName( ), referenceServer.getPort( ),
							"speedtest", "redirect.php",
							ip ) ) {
						// response was ok
						LOGGER.debug( "SERIALIZE_XML -> Upload successful!" );
					} else {
						uploadedToServer = false;
					}
				}
				catch (final Exception e) {
					LOGGER.error( "Upload Result -> Other Exception: " + e.getMessage(), e );
					uplodError = true;
					uploadedToServer = false;
				}
			}

			// Replaces the status text; finishRun then leaves it in place because updateAvailable
			// is set.
			if ( updateAvailable ) {
				fireStringEvent( 1347, StringResource.getString("dialog.measurement.info.label.update.message") );
			}

			testResults.setSuccess( success );
			testResults.setErrorMessage( "" );
			// errorDuringTest is 1 when the FCT, download, upload, RTT or DNS phase failed;
			// uploadedToServer is 1 only when uploadResult returned true.
			details.putLong( "errorDuringTest", success ? 0 : 1 );
			details.putString( "errorMessage", "" );
			details.putLong( "uploadedToServer", uploadedToServer ? 1 : 0 );
			details.putLong( "totalBytes", allBytesTransfered );

			LOGGER.info( "Sending TestDetails." );
			// Details are published before the id is saved, also when the upload failed.
			fireDetailsEvent( 2039 , details);

			// Update test id
			testId = newTestId;

			// Save settings
			Preferences.setPreference( "SeriesId", seriesId );
			// Advancing and saving the id happen only on this path; early returns and thrown
			// exceptions leave testId and the stored TestId unchanged.
			Preferences.setPreference( "TestId", newTestId );
			Preferences.commit( );

			if ( uplodError ) {
				return false;
			} else {
				return true;
			}
		}
	}
}
