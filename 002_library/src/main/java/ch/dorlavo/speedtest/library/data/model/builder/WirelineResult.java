/*
 * Builds one XML-bound result model from a finished measurement run, and reads and writes that
 * model as XML. The constructor only stores the configuration, the per-test results, the client
 * description and the interface details. createAppletResultModel then copies them into user data,
 * installation data, test results, TCP parameters and server file entries. It keeps the model so
 * that getAppletResultModel can return it later. Missing download, upload and TCP RTT results are
 * filled with zeros, while a missing ICMP, DNS or traceroute result leaves its element out. The
 * static store and read methods share one Simple XML Persister that writes a fixed prolog.
 */
package ch.dorlavo.speedtest.library.data.model.builder;

import ch.dorlavo.speedtest.library.data.dns.DnsResult;
import ch.dorlavo.speedtest.library.data.icmp.IcmpResult;
import ch.dorlavo.speedtest.library.data.model.AccessInfoClient;
import ch.dorlavo.speedtest.library.data.model.DnsTime;
import ch.dorlavo.speedtest.library.data.model.Download;
import ch.dorlavo.speedtest.library.data.model.IcmpTime;
import ch.dorlavo.speedtest.library.data.model.ResponseTime;
import ch.dorlavo.speedtest.library.data.model.ServerDataDownload;
import ch.dorlavo.speedtest.library.data.model.ServerDataUpload;
import ch.dorlavo.speedtest.library.data.model.Stream;
import ch.dorlavo.speedtest.library.data.model.StreamInternalBytes;
import ch.dorlavo.speedtest.library.data.model.TCPParameter;
import ch.dorlavo.speedtest.library.data.model.TestResult;
import ch.dorlavo.speedtest.library.data.model.TraceHop;
import ch.dorlavo.speedtest.library.data.model.Traceroute;
import ch.dorlavo.speedtest.library.data.model.UserData;
import ch.dorlavo.speedtest.library.data.model.UserInstallation;
import ch.dorlavo.speedtest.library.data.model.wireline.PerformanceApplet;
import ch.dorlavo.speedtest.library.data.model.wireline.UploadWireline;
import ch.dorlavo.speedtest.library.data.model.wireline.WirelineDescription;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadStreamResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpFirstConnectResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadStreamResult;
import ch.dorlavo.speedtest.library.data.traceroute.TraceHopData;
import ch.dorlavo.speedtest.library.data.traceroute.TraceRouteResult;
import ch.dorlavo.speedtest.library.data.utils.Base64;
import ch.dorlavo.speedtest.library.data.utils.DorlavoHash;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.traceroute.TraceRouteMeasurement;
import ch.dorlavo.speedtest.library.measurement.utils.os.InterfaceInformation;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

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
 * This object collects all relevant measurement results of the speed test
 */
public class WirelineResult {
	
	/**
	 * configuration and wirelineDescription are read without null checks in
	 * createAppletResultModel, so both must be non-null. Every other result field and
	 * interfaceInformation is tested for null before use.
	 */
	private final MeasurementConfiguration configuration;
	private final TcpDownloadResult downloadResult;
	private final TcpUploadResult uploadResult;
	private final TcpRttResult rttResult;
	private final IcmpResult icmpResult;
	private final DnsResult dnsResult;
	private final TraceRouteResult traceRouteResult;
	private final WirelineDescription wirelineDescription;
	private final InterfaceInformation interfaceInformation;
	
	/**
	 * Stays null until createAppletResultModel runs; each later call replaces it with a freshly
	 * built model, so getAppletResultModel returns whatever the last build produced.
	 */
	private PerformanceApplet applet;
	
	public WirelineResult( MeasurementConfiguration config,
                           TcpDownloadResult downloadResult,
                           TcpUploadResult uploadResult,
                           TcpRttResult rttResult,
                           IcmpResult icmpResult,
                           DnsResult dnsResult,
                           TraceRouteResult traceRouteResult,
                           TcpFirstConnectResult fctResult,
                           WirelineDescription wirelineDescription,
                           InterfaceInformation interfaceInformation) {
		this.configuration = config;
		this.downloadResult = downloadResult;
		this.uploadResult = uploadResult;
		this.rttResult = rttResult;
		this.icmpResult = icmpResult;
		this.dnsResult = dnsResult;
		this.traceRouteResult = traceRouteResult;
		this.wirelineDescription = wirelineDescription;
		this.interfaceInformation = interfaceInformation;
	}
	
	/**
	 * 
	 * @return returns an object representation of the XML result
	 */
	public PerformanceApplet getAppletResultModel() {
		// Returns null if createAppletResultModel has not been called yet, because nothing else
		// assigns the field.
		return applet;
	}
	
	
	/**
	 * Creates the XML objects for the applet result.
	 * 
	 * @return the created applet result model
	 */
	public PerformanceApplet createAppletResultModel() {

		/*
		 * generate hash code and insert into result model
		 */
		applet = new PerformanceApplet();
		
		// The hash is computed from the configuration and the three TCP results with a false first
		// argument. It is built before any of these results is checked for null, so a null
		// download, upload or RTT result reaches the hash helper as is.
		applet.setHash(DorlavoHash.getHashString(
				false, 
				configuration, 
				downloadResult, 
				uploadResult, 
				rttResult));
		
		// User ID comes from the configuration; every other user field is copied unchanged from
		// the wireline description.
		UserData userData = new UserData();
		userData.setUserID(configuration.getUserId());
		userData.setConnectionType(wirelineDescription.getConnectionType());
		userData.setConnectionTypeDetail(wirelineDescription.getConnectionTypeDetail());
		userData.setConnectionLocal(wirelineDescription.getConnectionLocal());
		userData.setPostalCode(wirelineDescription.getPostalCode());
		userData.setCity(wirelineDescription.getCity());
		userData.setCountry(wirelineDescription.getCountry());
		userData.setLanguage(wirelineDescription.getLanguage());
		userData.setBrowserGeoLocationData(wirelineDescription.getBrowserGeoLocationData());
			
		applet.setUserData(userData);
		
		/*
		 * user installation object - added data: 
		 * - browser, os, proxy configuration
		 */
		UserInstallation userInstall = new UserInstallation();
		userInstall.setAppletVersion(wirelineDescription.getAppletVersion());
		userInstall.setJavaVersion(wirelineDescription.getJavaVersion());
		userInstall.setJavaVendor(wirelineDescription.getJavaVendor());
		userInstall.setBrowser(wirelineDescription.getBrowser());
		userInstall.setOs(wirelineDescription.getOs());
		userInstall.setProxy(wirelineDescription.getProxy());
		
		/*
		 * Add interface information to result
		 */
		if (this.interfaceInformation != null) {
			userInstall.setClientIpv4(interfaceInformation.getIpv4Address());
			userInstall.setClientIpv6(interfaceInformation.getIpv6Address());
			userInstall.setClientDefaultGatewayIpv4(interfaceInformation.getDefaultGatewayIpv4());
			userInstall.setClientDefaultGatewayIpv6(interfaceInformation.getDefaultGatewayIpv6());
			userInstall.setClientMacAddress(interfaceInformation.getMacAddress());
			userInstall.setClientDefaultGatewayMacAddress(interfaceInformation.getDefaultGatewayMac());
			userInstall.setClientPhyNicSpeed(interfaceInformation.getSpeed());
			
			
			// The WLAN chip and MAC are recorded whenever a WLAN interface exists, but radio type,
			// router MAC, rates, channel and signal level are copied only when the measurement
			// itself ran over WLAN.
			if(this.interfaceInformation.hasWlan()) {
				userInstall.setClientWlanMeasure(interfaceInformation.isWlanMeasurement());
				userInstall.setClientWlanChip(interfaceInformation.getWlanChip());
				userInstall.setClientWlanMacAddress(interfaceInformation.getWlanMac());
				
				if(interfaceInformation.isWlanMeasurement()) {
					userInstall.setClientWlanRadioType(interfaceInformation.getWlanRadioType());
					userInstall.setClientWlanRouterMacAddress(interfaceInformation.getWlanRouterMac());
					userInstall.setClientWlanResvRate(interfaceInformation.getWlanResv());
					userInstall.setClientWlanTransRate(interfaceInformation.getWlanTrans());

					userInstall.setClientWlanChannel(interfaceInformation.getWlanChannel());
					userInstall.setClientWlanSignalPegel(interfaceInformation.getWlanSignalPegel());
				}
				
			}
						
			// Mobile fields are copied as one block whenever a mobile interface is present, with
			// no further check on whether the measurement used it.
			if(this.interfaceInformation.hasMobile()) {
				userInstall.setClientMobileMeasure(interfaceInformation.isMobileMeasurement());
				userInstall.setClientMobileMacAddress(interfaceInformation.getMobileMac());
				userInstall.setClientMobileClass(interfaceInformation.getMobileClass());
				userInstall.setClientMobileChip(interfaceInformation.getMobileChip());
				userInstall.setClientMobileProvider(interfaceInformation.getMobileProvider());
				userInstall.setClientMobileSignalPegel(interfaceInformation.getMobileSignalPegel());
				userInstall.setClientMobileRssi(interfaceInformation.getMobileRssi());
				userInstall.setClientMobileRscp(interfaceInformation.getMobileRscp());
				userInstall.setClientMobileMcc(interfaceInformation.getMobileMcc());	
				userInstall.setClientMobileMnc(interfaceInformation.getMobileMnc());
				userInstall.setClientMobileConnectionType(interfaceInformation.getMobileConnectionType());
			}	
			
		}
		
		applet.setUserInstallation(userInstall);
		
		/*
		 * test result for the applet object
		 */
		TestResult testRes = new TestResult();
		testRes.setTestID(configuration.getTestId());
		testRes.setSeriesID(configuration.getTestSeriesId());
		testRes.setTestServer(configuration.getReferenceServer());
		// Client time is the wall clock when the model is built, not when the measurement ran, so
		// rebuilding later gives a different value.
		testRes.setClientTime(System.currentTimeMillis());
		// Server time, public IP and domain get fixed marker strings wrapped in ###, not measured
		// values; this class never puts anything else into them.
		testRes.setServerTime("###SERVER_TIME###");
		
		testRes.setPublicIP("###SERVER_PUBLICIP###");
		testRes.setDomain("###SERVER_CLIENTNAME###");
		
		/*
		 * add download results
		 */
		Download download = new Download();
		if (downloadResult != null) {
			// Flags are stored as integers: true becomes 1 and false becomes 0.
			download.setValid(downloadResult.isValid() ? 1 : 0);
			download.setLimited(downloadResult.isLimited() ? 1 : 0);
			download.setTestport(configuration.getTestPort());
			download.setHttpGetResponseTime(downloadResult.getHttpGetTime());
			// Duration and interval are scaled by 1000, so a test duration of 10 is stored as
			// 10000.
			download.setDuration(downloadResult.getTestDuration() * 1000L);
			download.setInitWaitTime(downloadResult.getInitWaitTime());
			download.setInterval(configuration.getImportInterval() * 1000L);
			download.setMin(downloadResult.getDataRateMin());
			download.setAvg(downloadResult.getDataRateAvg());
			download.setMax(downloadResult.getDataRateMax());
			// Download max pause is converted to decimal text through longToString, while upload
			// passes its max pause directly to setMaxPause.
			download.setMaxPause(longToString(downloadResult.getMaxPauseTime()));

			// An invalid download produces an empty bytes string even though the other numbers
			// above are still copied.
			download.setBytes(joinTransferredBytes(downloadResult.isValid(),
					downloadResult.getDownloadByteToTimeMap().entrySet()));
			download.setBytesTotal(downloadResult.getAllTransferedBytes());

			download.setNumberOfStreams(configuration.getNumberOfParallelDownloadStreams());

			// Only valid streams are added, so the stream list can be shorter than the configured
			// number of parallel streams written just above.
			for (TcpDownloadStreamResult streamResult : downloadResult.getStreamResults()) {
				if (streamResult.isValid()) {
					Stream stream = new Stream();

					StreamInternalBytes streamBytes = new StreamInternalBytes();
					// Each stream's byte-to-time entries are turned into one string by
					// BuilderUtils, using the import interval as given in the configuration, not
					// the scaled value.
					streamBytes.setValue(
							BuilderUtils.createStreamBytesString(
									streamResult.getDownloadByteToTimeMap().entrySet(),
									configuration.getImportInterval()));

					stream.setBytes(streamBytes);

					download.getStream().add(stream);
				}
			}
		}
		else{
			// Zero-filled so that the download element is always present, even when no download
			// test result exists.
			download.setValid(0);
			download.setLimited(0);
			download.setTestport(0);
			download.setDuration(0);
			download.setInterval(0);
			download.setMin(0);
			download.setAvg(0);
			download.setMax(0);
			download.setMaxPauseTime(0);
			download.setBytes("");
			download.setBytesTotal(0);
		}			
		
		testRes.setDownload(download);
		
		/*
		 * add upload results
		 */
		UploadWireline upload = new UploadWireline();
		if (this.uploadResult != null) {
			upload.setValid(uploadResult.isValid() ? 1 : 0);
			upload.setLimited(this.uploadResult.isLimited() ? 1 : 0);
			upload.setTestport(configuration.getTestPort());
			upload.setDuration(uploadResult.getTestDuration() * 1000L);
			upload.setInterval(configuration.getImportInterval() * 1000L);
			// Server-side rates, pause and byte total fill the main fields; the client-side
			// measurements go into the separate client fields below.
			upload.setMin(uploadResult.getDataRateMinServer());
			upload.setAvg(uploadResult.getDataRateAvgServer());
			upload.setMax(uploadResult.getDataRateMaxServer());
			upload.setMaxPause(uploadResult.getMaxPauseTimeServer());

			upload.setBytes(
					joinTransferredBytes(uploadResult.isValid(), uploadResult
							.getUploadByteToTimeMap().entrySet()));
			upload.setBytesTotal(uploadResult.getAllTransferedBytesServer());
			
			upload.setClientMin(uploadResult.getDataRateMin());
			upload.setClientAvg(uploadResult.getDataRateAvg());
			upload.setClientMax(uploadResult.getDataRateMax());

			upload.setMaxPauseClient(uploadResult.getMaxPauseTime());
			upload.setBytesTotalClient(uploadResult.getAllTransferedBytes());

			upload.setNumberOfStreams(configuration.getNumberOfParallelUploadStreams());

			// As with download, invalid upload streams are skipped, so the list holds only valid
			// streams.
			for (TcpUploadStreamResult streamResult : this.uploadResult.getStreamResults()) {
				if (streamResult.isValid()) {
					Stream stream = new Stream();
					StreamInternalBytes streamBytes = new StreamInternalBytes();
					streamBytes.setValue(BuilderUtils.createStreamBytesString(
							streamResult.getUploadByteToTimeMap().entrySet(), configuration.getImportInterval()));
					stream.setBytes(streamBytes);
					upload.getStream().add(stream);
				}
			}
		}
		else{
			// The client-side upload fields and stream count are not set here, so they keep the
			// defaults of a new UploadWireline.
			upload.setValid(0);
			upload.setLimited(0);
			upload.setTestport(0);
			upload.setDuration(0);
			upload.setInterval(0);
			upload.setMin(0);
			upload.setAvg(0);
			upload.setMax(0);
			upload.setMaxPause(0);
			upload.setBytes("");
			upload.setBytesTotal(0);
		}
		
		testRes.setUpload(upload);
		
		/*
		 * add TCP RTT results
		 */
		ResponseTime responseTime = new ResponseTime();
		if (rttResult != null) {
			responseTime.setValid(rttResult.isValid() ? 1 : 0);
			responseTime.setTestport(rttResult.getTestPort());
			
			// RTT values are divided by 1000, so 25000 is stored as 25; the test port comes from
			// the RTT result rather than the configuration.
			responseTime.setMin(rttResult.getRttMin() / 1000);
			responseTime.setAvg(rttResult.getRttAvg() / 1000);
			responseTime.setMax(rttResult.getRttMax() / 1000);
		}
		else {
			responseTime.setValid(0);
			responseTime.setTestport(0);
			responseTime.setMin(0);
			responseTime.setAvg(0);
			responseTime.setMax(0);
		}
		testRes.setResponseTime(responseTime);
		
		/*
		 * add ICMP roundtrip results
		 */
		if (this.icmpResult != null) {
		
			// ICMP timing is attached only when a result exists; otherwise the test result has no
			// ICMP element at all. Values are scaled down by 1000 as for RTT.
			IcmpTime icmpTime = new IcmpTime();
			icmpTime.setValid(icmpResult.isValid() ? 1 : 0);
			
			icmpTime.setMin(icmpResult.getIcmpMin() / 1000);
			icmpTime.setAvg(icmpResult.getIcmpAvg() / 1000);
			icmpTime.setMax(icmpResult.getIcmpMax() / 1000);
		
			testRes.setIcmpTime(icmpTime);
		}

		if (this.dnsResult != null) {
			/*
			 * add DNS roundtrip results
			 */
			DnsTime dnsTime = new DnsTime();
			// Both DNS timings are scaled down by 1000. The DNS server name, address and test
			// server come from interface information and are left unset when it is null.
			dnsTime.setValid( dnsResult.isValid() ? 1 : 0 );
			dnsTime.setDnsTime1st( dnsResult.getDnsTime1st() / 1000 );
			dnsTime.setDnsTime2nd( dnsResult.getDnsTime2nd() / 1000 );
			if (this.interfaceInformation != null) {
				dnsTime.setDnsServerName(interfaceInformation.getDnsServerName());
				dnsTime.setDnsServerIpAddress(interfaceInformation.getDnsServerIpAddress());
				dnsTime.setDnsTestServer(interfaceInformation.getDnsTestServer());
			}
			testRes.setDnsTime( dnsTime );
		}

        if (this.traceRouteResult != null) {
            Traceroute traceroute = new Traceroute();
            // Hop count is taken from the result, while the hop list is rebuilt from every entry
            // of the trace hop list, so the two may differ if the result's count does not match
            // its list.
            traceroute.setValid(this.traceRouteResult.isValid() ? 1 : 0);
            traceroute.setHopCount(this.traceRouteResult.getHopCount());
            for( TraceHopData hopData : this.traceRouteResult.getTraceHopList()) {
                // Each hop keeps its number, IP and host name, and its minimum ICMP time is
                // divided by 1000.
                TraceHop hop = new TraceHop(
                        hopData.getHop(),
                        hopData.getMinIcmp() / 1000,
                        hopData.getHopIp(),
                        hopData.getHopHostName());
                traceroute.getTraceHopList().add(hop);
            }
            testRes.setTraceroute(traceroute);
        }

		applet.setTestResult(testRes);
		
		
		/*
		 * remote TCP parameter object
		 */
		TCPParameter remoteTcpParam = new TCPParameter();
		
		if(configuration.getRemoteValues() != null) {
			
			// A null or "n/a" remote address is written as an empty string, so the XML never
			// carries the literal "n/a".
			if((configuration.getRemoteValues().getLocalIp4() == null) 
					|| "n/a".equals(configuration.getRemoteValues().getLocalIp4())){
				remoteTcpParam.setLocalIP("");
			}
			else{
				remoteTcpParam.setLocalIP(configuration.getRemoteValues().getLocalIp4());
			}

			if((configuration.getRemoteValues().getLocalIp4() == null) 
					|| "n/a".equals(configuration.getRemoteValues().getLocalIp4())){
				remoteTcpParam.setLocalIP80("");
			}
			else{
				remoteTcpParam.setLocalIP80(configuration.getRemoteValues().getLocalIp4());
			}

			if((configuration.getRemoteValues().getLocalIp6() == null) 
					|| "n/a".equals(configuration.getRemoteValues().getLocalIp6())){
				remoteTcpParam.setLocalIPv6("");
			}
			else{		
				remoteTcpParam.setLocalIPv6(configuration.getRemoteValues().getLocalIp6());
			}
			// The web100 flag is inverted: an error gives 0 and no error gives 1.
			remoteTcpParam.setWeb100Output(configuration.getRemoteValues().isWeb100Error() ? 0 : 1);
			// from web100_var
			remoteTcpParam.setMSS(configuration.getRemoteValues().getTcpMss());
			remoteTcpParam.setRWIN(configuration.getRemoteValues().getTcpRwinResv());
			remoteTcpParam.setWScale(configuration.getRemoteValues().getTcpWscaleResv());
			// from client internally
			if (this.downloadResult != null) {
				// RwinUsed comes from the client's socket buffer setting in the download result
				// config. Without a download result it keeps the default of a new TCPParameter.
				remoteTcpParam.setRwinUsed(this.downloadResult.getConfig().getFixSocketBufferSize());
			}
			
			remoteTcpParam.setTimestamps(configuration.getRemoteValues().getRemoteTimestamp());
			remoteTcpParam.setSACK(configuration.getRemoteValues().getTcpSack());
		}
		else{
			// Zero or empty values keep the TCP parameter element complete when the configuration
			// has no remote values; RwinUsed is not set on this path.
			remoteTcpParam.setLocalIP("");
			remoteTcpParam.setLocalIP80("");
			remoteTcpParam.setLocalIPv6("");
			remoteTcpParam.setWeb100Output(0);
			remoteTcpParam.setMSS(0);
			remoteTcpParam.setRWIN(0);
			remoteTcpParam.setWScale(0);
			remoteTcpParam.setTimestamps(0);
			remoteTcpParam.setSACK(0);
		}
		
		applet.setTCPParameter(remoteTcpParam);
		
		/*
		 * Add upload download server file strings
		 */
		List<ServerDataDownload> download_list = applet.getServerDataDownload();
		// Adds one download file entry per configured parallel stream, numbered from 0. With 3
		// streams the values run from "###SERVER_DOWNLOADFILE0###" to
		// "###SERVER_DOWNLOADFILE2###". Entries are appended to the model's existing list.
		for(int i =0; i < this.configuration.getNumberOfParallelDownloadStreams(); i++){
			ServerDataDownload downTemp = new ServerDataDownload();
			downTemp.setValue("###SERVER_DOWNLOADFILE" + i + "###");
			download_list.add(downTemp);
		}
		// Upload file entries follow the same numbering, based on the upload stream count.
		addUploadServerFiles(applet, configuration);
		
		
		// Console output is always written as an empty string.
		applet.setJavaConsoleOutput("");
		
		AccessInfoClient accessInfoClient = new AccessInfoClient();
		// Access info also receives a fixed marker string rather than collected data.
		accessInfoClient.setValue("###SERVER_ACCESSINFO###");
		applet.setAccessInfo(accessInfoClient);
		
		return applet;
	}
	
	/**
	 * helper method to get the result strings for the measurement streams
	 * 
	 * @param isValid only valid results are joined, otherwise an empty string is returned
	 * @param entries entry set of the byte to time mapping
	 * @return the comma separated values of the entries
	 */
	private static String joinTransferredBytes(
			boolean isValid, 
			Set<Map.Entry<Long, Long>> entries) {
		
		// Only the values are joined; the map keys are ignored. For entries 100→500 and 200→900
		// the result is "500,900", in the set's iteration order.
		StringBuilder sb = new StringBuilder();

		if (isValid) {
			for(Map.Entry<Long, Long> entry : entries) {
				sb.append(entry.getValue());
				sb.append(",");
			}
			
			// remove last comma
			if (sb.length() > 0) {
				// Drops the trailing comma. The length check keeps an empty set, or an invalid
				// result, as an empty string instead of failing.
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		
		return sb.toString();
	}

	
	/**
	 * helper method to reuse xml interface for long data
	 * 
	 * @param longValue the value to convert
	 * @return the value as string
	 */
	private static String longToString(Long longValue) {
		// Starts at 0 and is returned as 0 if the conversion throws the caught exception.
		// Otherwise the value is rendered in decimal, e.g. 1500 becomes "1500".
		Long l = 0L;
		try {
			l = longValue.longValue();
		}
		catch(NumberFormatException e) {
			SpeedtestLoggerFactory.getLogger(TraceRouteMeasurement.class.getName()).debug("Could not convert Long to String");
		}
		return Long.toString(l);
	}
	
	
	/**
	 * Appends one upload file entry per configured upload stream to the model's existing upload
	 * list, numbered from 0.
	 */
	private static void addUploadServerFiles(
			PerformanceApplet applet, 
			MeasurementConfiguration configuration) {
		List<ServerDataUpload> upload_list = applet.getServerDataUpload();
		for(int i =0; i < configuration.getNumberOfParallelUploadStreams(); i++){
			ServerDataUpload upTemp = new ServerDataUpload();
			upTemp.setValue("###SERVER_UPLOADFILE" + i + "###");
			upload_list.add(upTemp);
		}
	}
	
	
	/**
	 * Stores the whole measurement result as XML.
	 * 
	 * @param appletResultModel The measurement result of the measurement
	 * @param target The target writer to store the measurement result
	 * @throws Exception Problems while storing the XML result
	 */
	public static void storeAppletResultAsXml(
			PerformanceApplet appletResultModel, 
			Writer target) throws Exception {
		// Each call builds a new serializer with the same strategy and format, so the write and
		// read methods agree on layout.
		Serializer serlializer = createSerializer();
		
		serlializer.write(appletResultModel, target);
		// Flushes but does not close; the caller owns the writer and must close it.
		target.flush();
	}

	/**
	 * Stores the whole measurement result as XML.
	 * 
	 * @param appletResultModel The measurement result of the measurement
	 * @param target The Base64 stream to store the measurement result
	 * @throws Exception Problems while storing the XML result
	 */
	public static void storeAppletResultAsXml(
			PerformanceApplet appletResultModel, 
			Base64.OutputStream target) throws Exception {
		Serializer serlializer = createSerializer();
		
		serlializer.write(appletResultModel, target);
		// Flushes the Base64 stream without closing it, so the caller decides when the encoding
		// stream is finished.
		target.flush();
	}	
	
	
	/**
	 * Stores the whole measurement result as an XML file.
	 * 
	 * @param appletResultModel The measurement result of the measurement
	 * @param target The file to store the measurement result
	 * @throws Exception Problems while storing the XML result
	 */
	public static void storeAppletResultAsXml(
			PerformanceApplet appletResultModel, 
			File target) throws Exception {
		// Writes through the Writer overload and closes the file writer once that call has
		// finished.
		FileWriter writer = new FileWriter(target);
		try {
			storeAppletResultAsXml(appletResultModel, writer);
			writer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * Reads the applet measurement results from an XML stream.
	 * 
	 * @param source The stream to read the applet measurement results from
	 * @return The applet measurement results.
	 * @throws Exception Problems while reading the XML result
	 */
	public static PerformanceApplet readAppletResultFromXml(
			Reader source) throws Exception {
		Serializer serlializer = createSerializer();
		
		// Builds a PerformanceApplet from the XML using the same annotation strategy and format
		// used for writing, so output from the store methods can be read back.
		return serlializer.read(PerformanceApplet.class, source);
	}
	
	/**
	 * Reads the applet measurement results from an XML stream.
	 * 
	 * @param source The stream to read the applet measurement results from
	 * @return The applet measurement results.
	 * @throws Exception Problems while reading the XML result
	 */
	public static PerformanceApplet readAppletResultFromXml(
			InputStream source) throws Exception {
		Serializer serlializer = createSerializer();
		
		// Same as the Reader overload but reads bytes; the stream is not closed here.
		return serlializer.read(PerformanceApplet.class, source);
	}	

	/**
	 * Reads the applet measurement results from an XML file.
	 * 
	 * @param source The file to read the applet measurement results from
	 * @return The applet measurement results.
	 * @throws Exception Problems while reading the XML result
	 */
	public static PerformanceApplet readAppletResultFromXml(
			File source) throws Exception {
		// The reader is closed in the finally block, so the file handle is released even if
		// parsing throws; the parsed model is returned only after closing.
		FileReader reader = new FileReader(source);
		PerformanceApplet res;
		try {
			res = readAppletResultFromXml(reader);
		} finally {
			reader.close();
		}
		return res;
	}
	
	/**
	 * Creates a persister to serialize and deserialize the XML result
	 * @return the configured serializer
	 */
	private static Serializer createSerializer() {
		// AnnotationStrategy lets Simple XML apply any converters declared by annotations on the
		// model classes, and the custom format supplies the prolog.
		AnnotationStrategy strategy = new AnnotationStrategy();
		// The format's constructor is private, so only code inside this class can create one.
		Format format = new AppletXmlFormat();
		
		return new Persister(strategy, format);
	}
	
	/**
	 * Custom XML format to get access to the XML prolog
	 */
	static final class AppletXmlFormat extends Format{
		
		private AppletXmlFormat() {
			super();
		}
		
		@Override
		public final String getProlog(){
			String prolog = "";
			
			// The version and encoding are fixed, giving an XML declaration for version 1.0 with
			// UTF-8 encoding.
			String version = String.format("<?xml version=\"%s\" encoding=\"%s\"?>", 
					"1.0",
					"UTF-8");
			// The DOCTYPE names PerformanceApplet as the root element and points at a fixed system
			// DTD identifier.
			String dtd = String.format("<!DOCTYPE %s SYSTEM \"%s\">", 
					"PerformanceApplet",
					"http://performance.example/services/HSI-PAB.dtd");
			
			// The declaration comes first, then a newline, then the DOCTYPE line.
			prolog = version + "\n" + dtd;
			
			return prolog;
		}
		
	}

}
