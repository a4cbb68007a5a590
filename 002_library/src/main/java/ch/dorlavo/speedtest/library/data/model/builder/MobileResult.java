/*
 * Turns the outcome of one mobile speed test (download, upload, round-trip and first-connect
 * results, plus the device description and configuration) into a PerformanceMobile model, and
 * moves that model to and from XML. The constructor only stores the inputs.
 * createMobileResultModel then builds the model section by section, filling each measurement block
 * from its result, or with zeros and empty text when that result is null, and keeps it for
 * getMobileResultModel. Per-stream byte strings come from BuilderUtils, and text markers wrapped
 * in ### are left in fields for the server to fill in. The static store and read methods all go
 * through createSerializer, whose format writes a fixed XML declaration and DOCTYPE ahead of the
 * model.
 */
package ch.dorlavo.speedtest.library.data.model.builder;

import ch.dorlavo.speedtest.library.data.model.AccessInfoClient;
import ch.dorlavo.speedtest.library.data.model.Download;
import ch.dorlavo.speedtest.library.data.model.FirstConnectTime;
import ch.dorlavo.speedtest.library.data.model.ResponseTime;
import ch.dorlavo.speedtest.library.data.model.ServerDataDownload;
import ch.dorlavo.speedtest.library.data.model.ServerDataUpload;
import ch.dorlavo.speedtest.library.data.model.StreamBytes;
import ch.dorlavo.speedtest.library.data.model.TCPParameter;
import ch.dorlavo.speedtest.library.data.model.TestResult;
import ch.dorlavo.speedtest.library.data.model.UserData;
import ch.dorlavo.speedtest.library.data.model.UserInstallation;
import ch.dorlavo.speedtest.library.data.model.mobile.Log;
import ch.dorlavo.speedtest.library.data.model.mobile.LogEntry;
import ch.dorlavo.speedtest.library.data.model.mobile.Mobile;
import ch.dorlavo.speedtest.library.data.model.mobile.MobileDescription;
import ch.dorlavo.speedtest.library.data.model.mobile.PerformanceMobile;
import ch.dorlavo.speedtest.library.data.model.mobile.Sim;
import ch.dorlavo.speedtest.library.data.model.mobile.UploadMobile;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadStreamResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpFirstConnectResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadStreamResult;
import ch.dorlavo.speedtest.library.data.utils.Base64;
import ch.dorlavo.speedtest.library.data.utils.DorlavoHash;
import ch.dorlavo.speedtest.library.data.utils.DoubleLocation;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Each instance builds its model from inputs fixed at construction; resultModel is the only field
 * that changes afterwards.
 */
public class MobileResult {
	private final MobileDescription mobileDescription;
	private final MeasurementConfiguration configuration;
	private final TcpDownloadResult downloadResult;
	private final TcpUploadResult uploadResult;
	private final TcpRttResult rttResult;
	private final TcpFirstConnectResult fctResult;
    /**
     * Null until createMobileResultModel runs; each later call replaces it with a freshly built
     * model.
     */
    private PerformanceMobile resultModel;
    /**
     * May be null, in which case the built mobile log simply stays empty.
     */
    private final List<LogEntry> logEntries;
    
    /**
     * Stores references without copying or checking them. Any of the four results may be null
     * because the build substitutes defaults, but configuration and mobileDescription are
     * dereferenced directly, so they must be non-null.
     */
    public MobileResult(MeasurementConfiguration configuration, TcpDownloadResult downloadResult,
                        TcpUploadResult uploadResult, TcpRttResult rttResult,
                        TcpFirstConnectResult fctResult, MobileDescription mobileDescription, List<LogEntry> mobileIntervalLogEntries) {
        this.configuration = configuration;
        this.downloadResult = downloadResult;
        this.uploadResult = uploadResult;
        this.rttResult = rttResult;
        this.fctResult = fctResult;
        this.mobileDescription = mobileDescription;
        this.logEntries = mobileIntervalLogEntries;
    }

    /**
     * Returns null if createMobileResultModel has not been called yet.
     */
    public PerformanceMobile getMobileResultModel() {
		return resultModel;
	}
    
    /**
     * Builds the sections in a fixed order and assigns the model to resultModel before filling it,
     * so getMobileResultModel returns this same object. The hash covers configuration and the
     * download, upload and round-trip results, but not the first-connect result.
     */
    public PerformanceMobile createMobileResultModel() {
    	resultModel = new PerformanceMobile();
    	
    	// add hash
    	resultModel.setHash(DorlavoHash.getHashString(true, configuration, downloadResult, uploadResult, rttResult));
    	
    	// add user data
    	UserData userData = new UserData();
    	userData.setUserID(configuration.getUserId());
    	userData.setConnectionType(mobileDescription.getConnectionType());    	
    	resultModel.setUserData(userData);

    	// add the user installation
    	UserInstallation userInstallation = new UserInstallation();
    	// Version and revision are joined with one space; for example, 2.1 and 345 give "2.1 345".
    	userInstallation.setAppletVersion(mobileDescription.getAppVersion() + " " + mobileDescription.getAppRevision());
    	userInstallation.setOs("AndroidOS " + mobileDescription.getAndroidVersion());    	
    	resultModel.setUserInstallation(userInstallation);    	
    	
    	// add testresult
    	TestResult testResult = new TestResult();
    	testResult.setTestID(configuration.getTestId());
    	testResult.setSeriesID(configuration.getTestSeriesId());

		// Only scheduled runs get schedule info: current loop, loop count and scheduler duration
		// joined by commas, so 3, 10 and 60 give "3,10,60". Otherwise it is not set here.
		if(mobileDescription.isScheduleMode()){
			testResult.setScheduleInfo(mobileDescription.getCurrentLoop() + "," +mobileDescription.getNumberOfLoops() + "," + mobileDescription.getSchedulerDuration() );
		}
    	
    	testResult.setTestServer(configuration.getReferenceServer());
    	// Client time is taken when the model is built, not when the measurement ran.
    	testResult.setClientTime(System.currentTimeMillis());
    	// These ### values are fixed marker text, not measured data.
    	testResult.setServerTime("###SERVER_TIME###");
    	testResult.setPublicIP("###SERVER_PUBLICIP###");
    	testResult.setDomain("###SERVER_CLIENTNAME###");
    	
    	Download download = new Download();
    	if (downloadResult != null) {
    		download.setTestStartTime(downloadResult.getTestStartTime().toString());
	    	// Booleans go into the model as 1 for true and 0 for false.
	    	download.setValid(downloadResult.isValid() ? 1 : 0);
	    	download.setLimited(downloadResult.isLimited() ? 1 : 0);
	    	download.setTestport(configuration.getTestPort());
	    	download.setHttpGetResponseTime(downloadResult.getHttpGetTime());
	    	// Test duration is multiplied by 1000 before storing, so 12 becomes 12000.
	    	download.setDuration(downloadResult.getTestDuration() * 1000L);
	        download.setInitWaitTime(downloadResult.getInitWaitTime());
	        download.setMaxPauseTime(downloadResult.getMaxPauseTime());
	    	// The interval field stores the import interval times 1000, while
	    	// addDownloadStreamBytes hands BuilderUtils the unscaled value.
	    	download.setInterval(configuration.getImportInterval() * 1000L);
	    	download.setMin(downloadResult.getDataRateMin());
	    	download.setAvg(downloadResult.getDataRateAvg());
	    	download.setMax(downloadResult.getDataRateMax());
	    	download.setStartLocation(locationToString(mobileDescription.getDownloadLocationStart()));
	    	download.setEndLocation(locationToString(mobileDescription.getDownloadLocationEnd()));
	    	// The overall byte series comes out empty when the download is invalid; see
	    	// joinByteValues.
	    	download.setBytes(joinByteValues(downloadResult.isValid(), downloadResult.getDownloadByteToTimeMap().entrySet()));
	    	download.setBytesTotal(downloadResult.getAllTransferedBytes());
	    	download.setNumberOfStreams(configuration.getNumberOfParallelDownloadStreams());
	    	
	    	// Adds one per-interval byte string for each valid download stream.
	    	addDownloadStreamBytes(download, downloadResult, configuration);

    	} else {
	    	// With no download result, numeric fields become zero and text fields empty, so the
	    	// block still carries neutral values.
	    	download.setValid(0);
	    	download.setLimited(0);
	    	download.setTestport(0);
	    	download.setDuration(0L);
	    	download.setInterval(0L);
	    	download.setMin(0L);
	    	download.setAvg(0L);
	    	download.setMax(0L);
	    	download.setStartLocation("");
	    	download.setEndLocation("");
	    	download.setBytes("");
	    	download.setBytesTotal(0L);
	    	download.getStreamBytes();
    	}
    	testResult.setDownload(download);
    	
    	UploadMobile upload = new UploadMobile();
    	if (uploadResult != null) {
    		upload.setTestStartTime(uploadResult.getTestStartTime().toString());
	    	upload.setValid(uploadResult.isValid() ? 1 : 0);
	    	upload.setLimited(uploadResult.isLimited() ? 1 : 0);
	    	upload.setTestport(configuration.getTestPort());
	    	upload.setDuration(uploadResult.getTestDuration() * 1000L);
	        upload.setInitWaitTime(uploadResult.getInitWaitTime());
	        upload.setMaxPauseTime(uploadResult.getMaxPauseTime());
	    	upload.setInterval(configuration.getImportInterval() * 1000L);
	    	// Upload min, avg and max come from the server-side rates; the client's own rates go
	    	// into the separate client fields below.
	    	upload.setMin(uploadResult.getDataRateMinServer());
	    	upload.setAvg(uploadResult.getDataRateAvgServer());
	    	upload.setMax(uploadResult.getDataRateMaxServer());
	        upload.setClientMin(uploadResult.getDataRateMin());
	        upload.setClientAvg(uploadResult.getDataRateAvg());
	        upload.setClientMax(uploadResult.getDataRateMax());
	    	upload.setStartLocation(locationToString(mobileDescription.getUploadLocationStart()));
	    	upload.setEndLocation(locationToString(mobileDescription.getUploadLocationEnd()));
	    	// As with download, an invalid upload yields an empty byte series.
	    	upload.setBytes(joinByteValues(uploadResult.isValid(), uploadResult.getUploadByteToTimeMap().entrySet()));
	    	upload.setBytesTotal(uploadResult.getAllTransferedBytes());
	    	upload.setNumberOfStreams(configuration.getNumberOfParallelUploadStreams());
	    	
	    	addUploadStreamBytes(upload, uploadResult, configuration);

    	} else {
    		// Same neutral defaults as the missing-download branch.
    		upload.setValid(0);
    		upload.setLimited(0);
    		upload.setTestport(0);
    		upload.setDuration(0L);
    		upload.setInterval(0L);
    		upload.setMin(0L);
    		upload.setAvg(0L);
    		upload.setMax(0L);
    		upload.setStartLocation("");
    		upload.setEndLocation("");
    		upload.setBytes("");
    		upload.setBytesTotal(0L);
	    	upload.getStreamBytes();
    	}
    	testResult.setUpload(upload);
    	
    	ResponseTime responseTime = new ResponseTime();
    	if (rttResult != null) {
    		responseTime.setTestStartTime(rttResult.getTestStartTime().toString());
    		responseTime.setValid(rttResult.isValid() ? 1 : 0);
    		responseTime.setLimited(rttResult.isLimited() ? 1 : 0);
    		responseTime.setTestport(rttResult.getTestPort());
        	responseTime.setDuration(rttResult.getTestDuration() * 1000L);
        	// Round-trip figures are divided by 1000 with integer division, which drops the
        	// remainder; 2500 becomes 2 and 999 becomes 0.
        	responseTime.setMin(rttResult.getRttMin() / 1000L);
        	responseTime.setAvg(rttResult.getRttAvg() / 1000L);
        	responseTime.setMax(rttResult.getRttMax() / 1000L);
        	responseTime.setStartLocation(locationToString(mobileDescription.getRttLocationStart()));
        	responseTime.setEndLocation(locationToString(mobileDescription.getRttLocationEnd()));

    	} else {
    		// Only validity, port, the three round-trip figures and the locations are set here;
    		// the other fields keep whatever the new ResponseTime holds.
    		responseTime.setValid(0);
    		responseTime.setTestport(0);
        	responseTime.setMin(0L);
        	responseTime.setAvg(0L);
        	responseTime.setMax(0L);
        	responseTime.setStartLocation("");
        	responseTime.setEndLocation("");
    	}
    	testResult.setResponseTime(responseTime);
    	
    	FirstConnectTime firstConnectTime = new FirstConnectTime();
    	if (fctResult != null) {
    		firstConnectTime.setTestStartTime(fctResult.getTestStartTime().toString());
    		// A present first-connect result is always marked valid; no validity check is made on
    		// it.
    		firstConnectTime.setValid(1);
    		firstConnectTime.setFCT(fctResult.getFirstConnectTime());
        	firstConnectTime.setStartLocation(locationToString(mobileDescription.getFctLocationStart()));
        	firstConnectTime.setEndLocation(locationToString(mobileDescription.getFctLocationEnd()));
    	} else {
    		firstConnectTime.setTestStartTime("");
    		firstConnectTime.setValid(0);
    		firstConnectTime.setFCT(0L);
        	firstConnectTime.setStartLocation("");
        	firstConnectTime.setEndLocation("");
    	}
    	testResult.setFirstConnectTime(firstConnectTime);
    	
    	resultModel.setTestResult(testResult);
    	
    	TCPParameter remoteValues = new TCPParameter();
    	// Without remote values, every TCP parameter falls back to zero or empty text.
    	if (configuration.getRemoteValues() != null) {
	    	if (configuration.getRemoteValues().getLocalIp4() != null) {
	    		remoteValues.setLocalIP(configuration.getRemoteValues().getLocalIp4());
	    	} else {
	    		remoteValues.setLocalIP("");
	    	}
	    	
	    	// LocalIP80 is filled from the same IPv4 value as LocalIP.
	    	if (configuration.getRemoteValues().getLocalIp4() != null) {
	    		remoteValues.setLocalIP80(configuration.getRemoteValues().getLocalIp4());
	    	} else {
	    		remoteValues.setLocalIP80("");
	    	}

	    	// Inverted flag: the output is 1 when no Web100 error was reported, and 0 otherwise.
	    	remoteValues.setWeb100Output(configuration.getRemoteValues().isWeb100Error() ? 0 : 1);
	    	remoteValues.setMSS(configuration.getRemoteValues().getTcpMss());
	    	remoteValues.setRWIN(configuration.getRemoteValues().getTcpRwinResv());
	    	remoteValues.setWScale(configuration.getRemoteValues().getTcpWscaleResv());
	    	remoteValues.setTimestamps(configuration.getRemoteValues().getRemoteTimestamp());
	    	remoteValues.setSACK(configuration.getRemoteValues().getTcpSack());
    	} else {
    		remoteValues.setLocalIP("");
        	remoteValues.setLocalIP80("");
        	remoteValues.setWeb100Output(0);
        	remoteValues.setMSS(0);
        	remoteValues.setRWIN(0);
        	remoteValues.setWScale(0);
        	remoteValues.setTimestamps(0L);
        	remoteValues.setSACK(0);
    	}
    	
    	resultModel.setTCPParameter(remoteValues);
    	
    	Mobile mobile = new Mobile();
    	// A missing UUID is written as n/a, and missing cell IDs below as an empty string; the
    	// other device values are passed through as given, nulls included.
    	mobile.setUUID(mobileDescription.getUuid() == null ? "n/a" : mobileDescription.getUuid());
    	mobile.setPlatform(mobileDescription.getPlatform());
    	mobile.setModel(mobileDescription.getModel());
    	mobile.setManufacturer(mobileDescription.getManufacturer());
    	mobile.setLocation(mobileDescription.getLocation());
    	mobile.setNetwork(mobileDescription.getNetwork());
    	
    	
    	mobile.setMNC(mobileDescription.getMnc());
    	mobile.setMCC(mobileDescription.getMcc());
    	mobile.setNetworkCountryISO(mobileDescription.getCountyIso());
    	mobile.setNetworkSpecial("");
    	mobile.setLAC(mobileDescription.getLac());
    	mobile.setCellIDs(mobileDescription.getCellIds() == null ? "" : mobileDescription.getCellIds());
    	mobile.setLocationPath(mobileDescription.getLocationPath());
    	    	
    	Sim sim = new Sim();
    	sim.setOperator(mobileDescription.getSimOperator());
    	sim.setMNC(mobileDescription.getSimMnc());
    	sim.setMCC(mobileDescription.getSimMcc());
    	sim.setCountryISO(mobileDescription.getSimCountyIso());
    	mobile.setSim(sim);
    	
    	Log log = new Log();
    	// Entries are added to the list obtained from the Log itself, before the Log is attached
    	// to mobile.
    	List<LogEntry> logEntryList = log.getLogEntry();
    	
    	// A null entry list is skipped rather than passed to addAll, leaving the log empty.
    	if(logEntries != null)
    		logEntryList.addAll(logEntries);
    	
    	
    	mobile.setLog(log);
    	    	
    	resultModel.setMobile(mobile);
    	
    	
    	// add server data placeholders (replaced by the server later)
    	addServerDownloadFiles(resultModel, configuration);
    	addServerUploadFiles(resultModel, configuration);
    	// Console output is always written as empty text.
    	resultModel.setJavaConsoleOutput("");
    	
    	AccessInfoClient accessInfoClient = new AccessInfoClient();
    	// Another marker value rather than measured data.
    	accessInfoClient.setValue("###SERVER_ACCESSINFO###");
    	resultModel.setAccessInfo(accessInfoClient);
    	
    	return resultModel;
    }

	/**
	 * Formats a location as time, latitude, longitude and altitude separated by single spaces. A
	 * null location gives an empty string, the same value the null-result branches use.
	 */
	private static String locationToString(DoubleLocation location) {
		StringBuilder sb = new StringBuilder();
		
		if (location != null) {
			sb.append(location.getTime() + " ");
			sb.append(location.getLatitude() + " ");
			sb.append(location.getLongitude() + " ");
			sb.append(location.getAltitude());
		}
		
		return sb.toString();
	}
	
	/**
	 * Joins the entry values in the set's iteration order with commas, so 10, 20 and 30 give
	 * "10,20,30". An invalid result or an empty set gives an empty string. Unlike BuilderUtils,
	 * the values are not summed per interval.
	 */
	private static String joinByteValues(boolean valid, Set<Map.Entry<Long, Long>> entrySet) {
		StringBuilder sb = new StringBuilder();
		
		if (valid) { 
			for (Map.Entry<Long, Long> entry : entrySet) {
				sb.append(entry.getValue());
				sb.append(",");
			}
			
			// Drops the trailing comma left by the loop; the length check avoids deleteCharAt(-1)
			// on an empty builder, which would throw.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Invalid streams are skipped, so the list can hold fewer entries than the configured number
	 * of parallel streams, and list positions then no longer match stream indexes.
	 */
	private static void addDownloadStreamBytes(Download download, TcpDownloadResult result, MeasurementConfiguration configuration) {
		List<StreamBytes> streamList = download.getStreamBytes();
		for (TcpDownloadStreamResult streamBytes : result.getStreamResults()) {
			if (streamBytes.isValid()) {
				StreamBytes streamBytesModel = new StreamBytes();
				// BuilderUtils sums this stream's bytes per import interval and joins the sums
				// with commas, inserting 0 for intervals without data.
				streamBytesModel.setValue(BuilderUtils.createStreamBytesString(streamBytes.getDownloadByteToTimeMap().entrySet(), configuration.getImportInterval()));
				
				streamList.add(streamBytesModel);
			}
		}
	}
	
	/**
	 * Mirrors addDownloadStreamBytes for upload streams, with the same skipping of invalid
	 * streams.
	 */
	private static void addUploadStreamBytes(UploadMobile upload, TcpUploadResult result, MeasurementConfiguration configuration) {
		List<StreamBytes> streamList = upload.getStreamBytes();
		for (TcpUploadStreamResult streamBytes : result.getStreamResults()) {
			if (streamBytes.isValid()) {
				StreamBytes streamBytesModel = new StreamBytes();
				streamBytesModel.setValue(BuilderUtils.createStreamBytesString(streamBytes.getUploadByteToTimeMap().entrySet(), configuration.getImportInterval()));
				streamList.add(streamBytesModel);
			}
		}
	}

	/**
	 * Adds one marker per configured parallel download stream, numbered from 0; three streams give
	 * ###SERVER_DOWNLOADFILE0### to ###SERVER_DOWNLOADFILE2###, and zero or fewer streams add
	 * none.
	 */
	private static void addServerDownloadFiles(PerformanceMobile performance, MeasurementConfiguration configuration) {
		List<ServerDataDownload> serverDownloadFileList = performance.getServerDataDownload();
		for (int i = 0; i < configuration.getNumberOfParallelDownloadStreams(); i++) {
			ServerDataDownload fileDownload = new ServerDataDownload();
			fileDownload.setValue("###SERVER_DOWNLOADFILE" + i + "###");
			serverDownloadFileList.add(fileDownload);
		}
	}

	/**
	 * Same numbering as addServerDownloadFiles, driven by the upload stream count.
	 */
	private static void addServerUploadFiles(PerformanceMobile performance, MeasurementConfiguration configuration) {
		List<ServerDataUpload> serverUploadFileList = performance.getServerDataUpload();
		for (int i = 0; i < configuration.getNumberOfParallelUploadStreams(); i++) {
			ServerDataUpload fileUpload = new ServerDataUpload();
			fileUpload.setValue("###SERVER_UPLOADFILE" + i + "###");
			serverUploadFileList.add(fileUpload);
		}
	}  

    /**
     * Writes the model as XML with the custom prolog and flushes, leaving the writer open for the
     * caller to close.
     */
    public static void storeMobileResultAsXml(PerformanceMobile mobileResultModel, Writer writer) throws Exception {
    	Serializer serializer = createSerializer();
    	
    	serializer.write(mobileResultModel, writer);
    	writer.flush();
    }

    /**
     * Same as the Writer variant but for a Base64 output stream; the stream is flushed, not
     * closed.
     */
    public static void storeMobileResultAsXml(PerformanceMobile mobileResultModel, Base64.OutputStream os) throws Exception {
    	Serializer serializer = createSerializer();
    	
    	serializer.write(mobileResultModel, os);
    	os.flush();
    }
    
    /**
     * FileWriter replaces any existing file content. The writer is closed in finally, so the file
     * handle is released even when serialization throws.
     */
    public static void storeMobileResultAsXml(PerformanceMobile mobileResultModel, File outputFile) throws Exception {
    	FileWriter fileWriter = new FileWriter(outputFile);
    	try {
    		storeMobileResultAsXml(mobileResultModel, fileWriter);
    		
    		fileWriter.flush();
    	} finally {
    		fileWriter.close();
    	}
    }
    
    /**
     * Parses with the same serializer setup used for writing, so annotation-driven converters
     * apply in both directions; malformed input propagates as an exception.
     */
    public static PerformanceMobile readMobileResultFromXml(Reader reader) throws Exception {
        Serializer serializer = createSerializer();
        
        PerformanceMobile mobileResultModel = serializer.read(PerformanceMobile.class, reader);
                
    	return mobileResultModel;
    }
    
    public static PerformanceMobile readMobileResultFromXml(InputStream is) throws Exception {
        Serializer serializer = createSerializer();
        
        PerformanceMobile mobileResultModel = serializer.read(PerformanceMobile.class, is);
        
    	return mobileResultModel;
    }
    
    /**
     * The reader is closed in finally whether or not parsing succeeds, and the result is returned
     * only after that.
     */
    public static PerformanceMobile readMobileResultFromXml(File inputFile) throws Exception {
    	FileReader fileReader = new FileReader(inputFile);
    	PerformanceMobile mobileResultModel;
    	try {
    		mobileResultModel = readMobileResultFromXml(fileReader);
    	} finally {
    		fileReader.close();
    	}
    	
    	return mobileResultModel;
    }
    
    /**
     * Creates a new Persister on every call. AnnotationStrategy lets converters declared by
     * annotations on the model classes take part, and PerformanceXmlFormat supplies the prolog.
     */
    private static Serializer createSerializer() {
    	AnnotationStrategy strategy = new AnnotationStrategy();
    	PerformanceXmlFormat format = new PerformanceXmlFormat();
    	Serializer serializer = new Persister(strategy, format);
    	
    	return serializer;
    }

    /**
     * Only the prolog is overridden. The private constructor leaves construction to the enclosing
     * class, which does so in createSerializer.
     */
    static final class PerformanceXmlFormat extends Format {
		private PerformanceXmlFormat() {
			super();
		}
		
		/**
		 * Returns the XML declaration and a DOCTYPE naming PerformanceMobile as root, joined by a
		 * newline, for the serializer to write before the root element.
		 */
		@Override
		public final String getProlog() {
			String prolog1 = String.format("<?xml version=\"%s\" encoding=\"%s\"?>", "1.0", "UTF-8");
			String prolog2 = String.format("<!DOCTYPE %s SYSTEM \"%s\">", "PerformanceMobile", "http://performance.example/services/HSI-PAB-Mobile-Test.dtd");
			
			return prolog1 + "\n" + prolog2;
		}
    	
    }
}
