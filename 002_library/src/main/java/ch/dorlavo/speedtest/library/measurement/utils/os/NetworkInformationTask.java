/*
 * Collects network interface details by running the interface task that matches the detected
 * system (Windows, macOS or Linux) and then derives limitation and information codes from those
 * details, the subscription speeds and an optional RTT result. The constructor runs detection and
 * then prepareInformation. prepareInformation clears and rebuilds both code lists on each call, so
 * it can be called again after setTestRttResult to add the satellite information. The logging
 * methods and toString only read the same InterfaceInformation.
 */
package ch.dorlavo.speedtest.library.measurement.utils.os;

import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadResult;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkInformation;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkLimitations;
import ch.dorlavo.speedtest.library.utils.IpAddressUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.net.UnknownHostException;
import java.util.Locale;

/**
 * NetworkInformationTask class detect the System and collects the network
 * interface information and the derived limitations.
 */
public class NetworkInformationTask {

	/**
	 * Starts as a placeholder named "default" and is replaced by the OS task's result; it stays
	 * the placeholder on undetected systems and on macOS without OS access.
	 */
	private InterfaceInformation interfaceInformation;

	/**
	 * Subscription maxima, compared against a 10 or 100 network card speed and against half the
	 * WLAN transmit rate; the one-argument constructor passes 0 for both.
	 */
	private Long subscriptionDownMax;
	private Long subscriptionUpMax;
	/**
	 * Only checked for a case-insensitive "sat" substring in prepareInformation; the shorter
	 * constructors pass "".
	 */
	private String connectionType;

	private IpAddressUtils ipAddressUtils;

	/**
	 * Stored and returned for callers; of the three results only testRttResult is read in this
	 * class.
	 */
	private TcpDownloadResult testDownResult;
	private TcpUploadResult testUpResult;
	private TcpRttResult testRttResult;

	/**
	 * Becomes true only when prepareInformation gets past the OS access check; the early return
	 * for missing access leaves it unchanged.
	 */
	private Boolean analyseFinished = false;
	/**
	 * Consulted twice: to decide whether the macOS task may run, and in prepareInformation to
	 * choose between NI002 alone and the full analysis.
	 */
	private CheckOsAccess osAccess = null;

	private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(NetworkInformationTask.class.getName());


	/**
	 * With zero subscriptions no "subscription at or above card speed" test can pass, so a 10 card
	 * gives NL002 and a 100 card gives NL001.
	 */
	public NetworkInformationTask(String serverAddress) throws UnknownHostException {
		this(0L, 0L, "", serverAddress);
	}

	public NetworkInformationTask(Long subscriptionDown, Long subscriptionUp, String serverAddress) throws UnknownHostException {
		this(subscriptionDown, subscriptionUp, "", serverAddress);
	}

	public NetworkInformationTask(Long subscriptionDown, Long subscriptionUp, String type, String serverAddress) throws UnknownHostException {

		subscriptionDownMax = subscriptionDown;
		subscriptionUpMax = subscriptionUp;
		connectionType = type;
		// Built before detection because the Windows and macOS tasks are told whether this helper
		// found an IPv6 address for the server.
		ipAddressUtils = new IpAddressUtils(serverAddress);


		// Assigned before the system branches so that interfaceInformation is never null, even
		// when no branch matches.
		interfaceInformation = new InterfaceInformation("default");
		logger.debug("Run OS specific tasks with subsciptionDownMax-" + subscriptionDownMax + ", subsciptionUpMax-" + subscriptionUpMax + ", connectionType-" + connectionType);

		osAccess = new CheckOsAccess();
		logger.debug("Detect System OS ...");

		/**
		 * Detect the OS and collect the interface information with the
		 * matching OS specific task.
		 */
		if (SystemDetection.isWindows()) {

			logger.debug("Analyse Windows ...");

			// The flag is true when the server has an IPv6 address, so the task can also collect
			// IPv6 details.
			InterfaceInformationTaskWindows win = new InterfaceInformationTaskWindows(ipAddressUtils.getIPv6Address() != null);
			win.execute();
			interfaceInformation = win.getInterfaceInformation();

		} else if (SystemDetection.isMac()) {

			logger.debug("Analyse MacOs ...");
			// Without OS access the macOS task is skipped and the placeholder information is kept.
			if (!osAccess.haveOsAccess()) {
				logger.debug("No acces to system ...");
			} else {
				InterfaceInformationTaskMacOs mac = new InterfaceInformationTaskMacOs(ipAddressUtils.getIPv6Address() != null);
				mac.execute();
				interfaceInformation = mac.getInterfaceInformation();
			}

		} else if (SystemDetection.isUnix()) {

			logger.debug("Analyse Linux ...");
			// Unlike the Windows and macOS tasks, the Linux task takes no IPv6 flag.
			InterfaceInformationTaskLinux linux = new InterfaceInformationTaskLinux();
			linux.execute();
			interfaceInformation = linux.getInterfaceInformation();
		}

		// Runs here so that limitations and information codes are available right after
		// construction; testRttResult is still null at this point, so NI001 cannot be added yet.
		prepareInformation();
	}


	/**
	 * This method calculate all the Network Limitations and Informations on
	 * the System from the detected interface information, the subscription
	 * speeds and the rtt result.
	 */
	public void prepareInformation() {

		// Clearing first makes repeated calls rebuild both lists instead of appending duplicate
		// codes.
		interfaceInformation.getLimit().clear();
		interfaceInformation.getInfo().clear();

		// Without OS access only NI002 is recorded, and the method returns before the satellite
		// check and before analyseFinished is set.
		if (!osAccess.haveOsAccess()) {

			interfaceInformation.addInfo(NetworkInformation.NI002);
			return;

		} else {
			/**
			 * Check the system version and add the associated information
			 */
			if (SystemDetection.isWindows() && SystemDetection.compareSystemVersion("6.1") > 0) {
				// Both the Windows and the macOS version checks add the same NI003 code; other
				// systems get no version information.
				interfaceInformation.addInfo(NetworkInformation.NI003);

			} else if (SystemDetection.isMac() && SystemDetection.compareSystemVersion("10.8") > 0) {
				interfaceInformation.addInfo(NetworkInformation.NI003);
			}


			/**
			 * Detect limitations by the speed of the Ethernet Card compared
			 * with the subscription speeds.
			 */
			if (interfaceInformation.getSpeed() != null) {

				// The speed string is parsed and truncated, so "100.7" matches case 100, while a
				// value such as 1000 takes the default branch and adds no limitation.
				switch (Double.valueOf(interfaceInformation.getSpeed()).intValue()) {
				case 10:
					// Network Card ist 10 MBPS
					if (10 <= subscriptionDownMax || 10 <= subscriptionUpMax) {
						interfaceInformation.addLimit(NetworkLimitations.NL004);
					} else {
						interfaceInformation.addLimit(NetworkLimitations.NL002);
					}
					break;

				case 100:
					// Network Card ist 100 MBPS
					if (100 <= subscriptionDownMax || 100 <= subscriptionUpMax) {
						// Same rule as the 10 case: subscriptions of 150 down and 20 up give
						// NL003, while 50 and 10 give NL001.
						interfaceInformation.addLimit(NetworkLimitations.NL003);
					} else {
						interfaceInformation.addLimit(NetworkLimitations.NL001);
					}
					break;

				default:
					break;
				}
			}


			/**
			 * Detect wlan limitations by the transmit rate and the signal pegel
			 */
			if (interfaceInformation.hasWlan() && interfaceInformation.isWlanMeasurement()) {

				try {

					// Half of the TX connection speed
					Integer txConnection = Double.valueOf(interfaceInformation.getWlanTrans()).intValue() / 2;
					Integer signPegel = Double.valueOf(interfaceInformation.getWlanSignalPegel()).intValue();

					if (txConnection <= subscriptionDownMax || txConnection <= subscriptionUpMax)
						// Detect limitation by Subscription Connection Speed
						interfaceInformation.addLimit(NetworkLimitations.NL005);

					// Signal bands: 10 or below gives NL008, 11 to 20 gives NL007, 21 to 50 gives
					// NL006, and above 50 adds nothing. For example, 35 gives NL006.
					if (signPegel <= 10)
						interfaceInformation.addLimit(NetworkLimitations.NL008);
					else if (signPegel <= 20)
						interfaceInformation.addLimit(NetworkLimitations.NL007);
					else if (signPegel <= 50)
						interfaceInformation.addLimit(NetworkLimitations.NL006);

				} catch (NumberFormatException e) {
					// A non-numeric transmit rate or signal value ends the WLAN checks here; a
					// limitation already added before the failing parse stays in the list.
					logger.warn("error in limitation detection", e);
				}
			}
		}


		/**
		 * Satellite connections with an average rtt below 400000000 get an
		 * information
		 **/
		if (connectionType.toLowerCase(Locale.ROOT).contains("sat")) {
			// NI001 needs a "sat" connection type and an RTT result set through setTestRttResult
			// before this call, with an average below 400000000 in the units of getRttAvg.
			if (testRttResult != null && testRttResult.getRttAvg() < 400000000)
				interfaceInformation.addInfo(NetworkInformation.NI001);
		}


		/**
		 * Set tag to finish after summary Analyse has been build
		 */
		analyseFinished = true;
	}

	public void logNetworInformation() {
		logNetworInformation(false);
	}

	/**
	 * Writes everything at debug level; when wlanInfo is true it also dumps every scanned WLAN
	 * network.
	 */
	public void logNetworInformation(boolean wlanInfo) {

		// WLAN takes precedence over mobile, and anything else is reported as LAN.
		logger.debug("Measurement over:           " + (interfaceInformation.isWlanMeasurement() ? "WLAN" : (interfaceInformation.isMobileMeasurement() ? "MOBILE" : "LAN")));

		// Default gateway detection..
		logger.debug("Detect gateway IPv4:        " + interfaceInformation.getDefaultGatewayIpv4());
		logger.debug("Detect gateway MAC:         " + interfaceInformation.getDefaultGatewayMac());
		logger.debug("Detect gateway IPv6:        " + interfaceInformation.getDefaultGatewayIpv6());
		logger.debug("Detect IPv4:                " + interfaceInformation.getIpv4Address());
		logger.debug("Detect IPv6:                " + interfaceInformation.getIpv6Address());
		logger.debug("Detect MAC:                 " + interfaceInformation.getMacAddress());

		logger.debug("Detect NIC Speed:           " + interfaceInformation.getPhySpeedWithUnit());

		logger.debug("Detect DNS with Server:     " + interfaceInformation.getDnsTestServer());
		logger.debug("Detect DNS Server Name:     " + interfaceInformation.getDnsServerName());
		logger.debug("Detect DNS Server IP:       " + interfaceInformation.getDnsServerIpAddress());


		// Detect wifi informations
		logger.debug("Has System WLAN:            " + (interfaceInformation.hasWlan() ? "YES" : "NO"));
		logger.debug("Detect wlan chip:           " + interfaceInformation.getWlanChip());
		logger.debug("Detect wlan mac:            " + interfaceInformation.getWlanMac());
		logger.debug("Detect wlan router mac:     " + interfaceInformation.getWlanRouterMac());
		logger.debug("Detect wlan radio type:     " + interfaceInformation.getWlanRadioType());
		logger.debug("Detect wlan channel:        " + interfaceInformation.getWlanChannel());
		logger.debug("Detect wlan receive rate:   " + interfaceInformation.getWlanResvWithUnit());
		logger.debug("Detect wlan transmit rate:  " + interfaceInformation.getWlanTranWithUnit());
		logger.debug("Detect wlan signal pegel:   " + interfaceInformation.getWlanSignalWithUnit());
		logger.debug("Number of wlan networks:    " + interfaceInformation.getWlanInfo().size());


		// Detect Mobile informations
		logger.debug("Has System MOBILE:          " + (interfaceInformation.hasMobile() ? "YES" : "NO"));
		logger.debug("Detect mobile chip:         " + interfaceInformation.getMobileChip());
		logger.debug("Detect mobile mac:          " + interfaceInformation.getMobileMac());
		logger.debug("Detect mobile class:        " + interfaceInformation.getMobileClass());
		logger.debug("Detect mobile provider:     " + interfaceInformation.getMobileProvider());
		logger.debug("Detect mobile MCC:          " + interfaceInformation.getMobileMcc());
		logger.debug("Detect mobile MNC:          " + interfaceInformation.getMobileMnc());
		logger.debug("Detect mobile ConnType:     " + interfaceInformation.getMobileConnectionType());
		logger.debug("Detect mobile signal pegel: " + interfaceInformation.getMobileSignalWithUnit());
		logger.debug("Detect mobile RSSI:         " + interfaceInformation.getMobileRssiWithUnit());
		logger.debug("Detect mobile RSCP:         " + interfaceInformation.getMobileRscpWithUnit());


		// Detect System limitations
		StringBuilder limitString = null;
		// A null builder stands for "no codes" and is logged as "none"; otherwise every code is
		// followed by ", " and the last two characters are cut, so codes A and B log as "A, B".
		if (!interfaceInformation.getLimit().isEmpty()) {
			limitString = new StringBuilder();
			for (NetworkLimitations limit : interfaceInformation.getLimit()) {
				limitString.append(limit.limitationCode + ", ");
			}
		}
		logger.debug("Detected Limitations: " + (limitString == null ? "none" : limitString.substring(0, limitString.length() - 2)));


		// Detect System informations
		StringBuilder infoString = null;
		if (!interfaceInformation.getInfo().isEmpty()) {
			infoString = new StringBuilder();
			for (NetworkInformation info : interfaceInformation.getInfo()) {
				infoString.append(info.informationCode + ", ");
			}
		}
		logger.debug("Network Information: " + (infoString == null ? "none" : infoString.substring(0, infoString.length() - 2)));


		if (wlanInfo && !interfaceInformation.getWlanInfo().isEmpty()) {
			logger.debug("WLAN Information for available Networks");
			for (WlanInformation wlan : interfaceInformation.getWlanInfo()) {
				// Each WlanInformation writes its own details to the given logger.
				wlan.toString(logger);
			}
		}
	}


	/**
	 * @return InterfaceInformation the detected information's from System
	 */
	public InterfaceInformation getInterfaceInformation() {
		// Returns the field itself, so changes made by the caller and later prepareInformation
		// calls affect the same object.
		return interfaceInformation;
	}


	/**
	 * @return Boolean is analyze has been finished
	 */
	public Boolean isAnalyseFinished() {
		return analyseFinished;
	}


	/**
	 * @param testDownResult
	 *            TcpDownloadResult informations from Speedtest Download
	 */
	public void setTestDownResult(TcpDownloadResult testDownResult) {
		this.testDownResult = testDownResult;
	}


	/**
	 * @param testUpResult
	 *            TcpUploadResult informations from Speedtest Upload
	 */
	public void setTestUpResult(TcpUploadResult testUpResult) {
		this.testUpResult = testUpResult;
	}


	/**
	 * @param testRttResult
	 *            TcpRttResult informations from Speedtest TcpRtt, used for
	 *            the satellite information NI.001
	 */
	public void setTestRttResult(TcpRttResult testRttResult) {
		// Must be set before calling prepareInformation, which is the only method that reads it,
		// for the satellite information NI001 to be considered.
		this.testRttResult = testRttResult;
	}

	/**
	 * @return TcpDownloadResult informations from Speedtest Download
	 */
	public TcpDownloadResult getTestDownResult() {
		return testDownResult;
	}


	/**
	 * @return TcpUploadResult informations from Speedtest Upload
	 */
	public TcpUploadResult getTestUpResult() {
		return testUpResult;
	}


	/**
	 * @return TcpRttResult informations from Speedtest TcpRtt
	 */
	public TcpRttResult getTestRttResult() {
		return testRttResult;
	}

	@Override
	public String toString() {
		// The report covers the same interface, WLAN and mobile fields as the log output, but
		// leaves out the limitation and information codes and the DNS test server.
		StringBuilder completeStream = new StringBuilder();
		completeStream.append("MAC Address:                       " + interfaceInformation.getMacAddress() + "\n");
		completeStream.append("IPv4:                              " + interfaceInformation.getIpv4Address() + "\n");
		completeStream.append("IPv6:                              " + interfaceInformation.getIpv6Address() + "\n");
		completeStream.append("IPv4 Gateway:                      " + interfaceInformation.getDefaultGatewayIpv4() + "\n");
		completeStream.append("IPv6 Gateway:                      " + interfaceInformation.getDefaultGatewayIpv6() + "\n");
		completeStream.append("Gateway MAC Adress                 " + interfaceInformation.getDefaultGatewayMac() + "\n");
		completeStream.append("NIC Speed:                         " + interfaceInformation.getPhySpeedWithUnit() + "\n");
		completeStream.append("DNS Server Name:                   " + interfaceInformation.getDnsServerName() + "\n");
		completeStream.append("DNS Server IP:                     " + interfaceInformation.getDnsServerIpAddress() + "\n\n");

		// Detect wifi informations
		completeStream.append("Has System WLAN:                   " + (interfaceInformation.hasWlan() ? "YES" : "NO") + "\n");
		completeStream.append("Wifi Chip:                         " + interfaceInformation.getWlanChip() + "\n");
		completeStream.append("Wifi MAC Address:                  " + interfaceInformation.getWlanMac() + "\n");
		completeStream.append("Wifi Router MAC Address :          " + interfaceInformation.getWlanRouterMac() + "\n");
		completeStream.append("Wifi Radio Type:                   " + interfaceInformation.getWlanRadioType() + "\n");
		completeStream.append("Wifi Channel:                      " + interfaceInformation.getWlanChannel() + "\n");
		completeStream.append("Wifi Receive Data Rate:            " + interfaceInformation.getWlanResvWithUnit() + "\n");
		completeStream.append("Wifi Transmit Data Rate:           " + interfaceInformation.getWlanTranWithUnit() + "\n");
		completeStream.append("Wifi Signal Pegel:                 " + interfaceInformation.getWlanSignalWithUnit() + "\n");
		completeStream.append("Number of available Wifi Networks: " + interfaceInformation.getWlanInfo().size() + "\n\n");


		// Detect Mobile informations
		completeStream.append("Has System MOBILE:                 " + (interfaceInformation.hasMobile() ? "YES" : "NO") + "\n");
		completeStream.append("Mobile Chip:                       " + interfaceInformation.getMobileChip() + "\n");
		completeStream.append("Mobile MAC Address:                " + interfaceInformation.getMobileMac() + "\n");
		completeStream.append("Mobile Class:                      " + interfaceInformation.getMobileClass() + "\n");
		completeStream.append("Mobile Provider:                   " + interfaceInformation.getMobileProvider() + "\n");
		completeStream.append("Mobile MCC:                        " + interfaceInformation.getMobileMcc() + "\n");
		completeStream.append("Mobile MNC:                        " + interfaceInformation.getMobileMnc() + "\n");
		completeStream.append("Mobile Connection Type:            " + interfaceInformation.getMobileConnectionType() + "\n");
		completeStream.append("Mobile Signal Pegel:               " + interfaceInformation.getMobileSignalWithUnit() + "\n");
		completeStream.append("Mobile RSSI:                       " + interfaceInformation.getMobileRssiWithUnit() + "\n");
		completeStream.append("Mobile RSCP:                       " + interfaceInformation.getMobileRscpWithUnit() + "\n");

		return completeStream.toString();
	}
}
