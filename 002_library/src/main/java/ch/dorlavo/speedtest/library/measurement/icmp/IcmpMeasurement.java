/*
 * Measures round-trip time and TTL to the reference server by running the operating system's ping
 * command and parsing its standard output line by line. The target address comes from the shared
 * MeasurementConfiguration; if none is stored, the method resolves the reference server itself.
 * Unix and Mac use one regex with ping or ping6, while Windows uses ping, adding -6 for IPv6, with
 * a different regex for each family. Matched times are converted from milliseconds to nanoseconds
 * and collected with the TTLs into an IcmpResult.
 */
package ch.dorlavo.speedtest.library.measurement.icmp;

import ch.dorlavo.speedtest.library.data.icmp.IcmpResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.Measurement;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkUtils;
import ch.dorlavo.speedtest.library.measurement.utils.os.OsCommandTask;
import ch.dorlavo.speedtest.library.measurement.utils.os.SystemDetection;
import ch.dorlavo.speedtest.library.utils.IpAddressUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcmpMeasurement implements Measurement<Long> {
	private IcmpResult result;
	private MeasurementConfiguration config;

	private static final SpeedtestLogger logger = SpeedtestLoggerFactory
			.getLogger(IcmpMeasurement.class.getName());

	public IcmpMeasurement(MeasurementConfiguration config) {
		this.config = config;
		// A count of zero or less is replaced by 5 in the shared configuration object itself, so
		// later readers of that configuration also see 5.
		if (this.config.getNumberOfIcmpResponseTimeTests() <= 0) {
			logger.debug("No number of response time tests set, set default number of test to 5.");
			this.config.setNumberOfIcmpResponseTimeTests(5);
		}
	}

	@Override
	public void prepareMeasurement() throws PerformanceException {
		// Not implemented
	}

	@Override
	public void runMeasurement() throws PerformanceException {
		logger.info("Start ICMP Measurement");

		Date start = new Date();
		List<Long> icmpTime = new ArrayList<Long>();
		List<Long> ttls = new ArrayList<Long>();

		// Uses the same rule as the DNS measurement: IPv6 is preferred unless forceIpv4 is set or
		// no IPv6 address exists, and the choice is stored back into the configuration.
		if (this.config.getReferenceServerIp() == null) {
			try {
				IpAddressUtils utils = new IpAddressUtils(
						this.config.getReferenceServer());
				if (!this.config.isForceIpv4() && utils.getIPv6Address() != null) {
					this.config.setReferenceServerIp(utils.getIPv6Address());
				} else {
					this.config.setReferenceServerIp(utils.getIPv4Address());
				}
			} catch (UnknownHostException e) {
				logger.fatal("Could not get IP Address of Referenz Server "
						+ this.config.getReferenceServer(), e);
				throw new PerformanceException(
						"Could not get IP Address of Reference System "
								+ this.config.getReferenceServer() + "\n"
								+ e.getLocalizedMessage(), e.fillInStackTrace());
			}
		}

		OsCommandTask pingTest = null;
		Pattern pattern;

		if (SystemDetection.isUnix() || SystemDetection.isMac()) {
			// For a line such as "icmp_seq=1 ttl=57 time=12.3 ms", the greedy prefix backtracks to
			// the first '=' from which three name=value pairs follow. That gives group 1 "1",
			// group 2 "57" (TTL) and group 3 "12.3" (time).
			pattern = Pattern
			.compile(".+=(\\d+)\\s\\w+=(\\d+)\\s\\w+=(\\d+.\\d+).*");
			// ping runs whenever forceIpv4 is set or the stored address text is not valid IPv6;
			// ping6 runs only for a valid IPv6 address when IPv4 is not forced.
			if (this.config.isForceIpv4()
					|| !NetworkUtils.isValidIpv6(this.config
							.getReferenceServerIp().getHostAddress())) {
				pingTest = new OsCommandTask(
						"ping",
						"-c",
						String.valueOf(this.config
								.getNumberOfIcmpResponseTimeTests()),
						this.config.getReferenceServerIp().getHostAddress());
			} else {
				pingTest = new OsCommandTask(
						"ping6",
						"-c",
						String.valueOf(this.config
								.getNumberOfIcmpResponseTimeTests()),
						this.config.getReferenceServerIp().getHostAddress());
			}		
		} else if (SystemDetection.isWindows()) {
			if (this.config.isForceIpv4()
					|| !NetworkUtils.isValidIpv6(this.config
							.getReferenceServerIp().getHostAddress())) {
				// For "bytes=32 time=12ms TTL=57" this gives group 2 "12" and group 3 "57". For
				// "time<1ms", the optional [=<] consumes '<' and group 2 is "1".
				pattern = Pattern.compile(".+=(\\d+)\\s\\w+[=<]??(\\d+)ms\\s\\w+=(\\d+).*");
				// On Windows, -w sets the per-reply timeout in milliseconds and -n sets the number
				// of echo requests.
				pingTest = new OsCommandTask(
						"ping",
						this.config.getReferenceServerIp().getHostAddress(),
						"-w", "5000", "-n", String.valueOf(this.config
								.getNumberOfIcmpResponseTimeTests()));
			} else {
				// Only the time is captured, e.g. "time=12ms" gives "12". No TTL is parsed on this
				// path, so ttls stays empty.
				pattern = Pattern.compile("[=<]??(\\d+)ms");
				pingTest = new OsCommandTask("ping", "-6", this.config
						.getReferenceServerIp().getHostAddress(), "-w", "5000",
						"-n", String.valueOf(this.config
								.getNumberOfIcmpResponseTimeTests()));
			}
		} else {
			// Any OS outside the detected families stops the measurement before a command runs.
			logger.debug("Could not detect OS, skip test.");
			throw new PerformanceException(
					"Could not detect OS.");
		}
		
		logger.info("ICMP Measurement - Run " + this.config.getNumberOfIcmpResponseTimeTests() + " Tests");
		
		// Change Host Language to get English OS output messages
		pingTest.getEnvironment().put("LANG", "EN");

		pingTest.execute();

		// Only stdout is parsed; stderr is just logged. Lines that do not match, such as headers
		// and summaries, are skipped.
		List<String> result = pingTest.getStdoutLines();
		List<String> errors = pingTest.getStderrLines();

		Matcher m;
		logger.info("ICMP Measurement - response " + result.toString());
		logger.info("ICMP Measurement - error " + errors.toString());

		if (SystemDetection.isUnix() || SystemDetection.isMac()) {
			for (String entry : result) {
				m = pattern.matcher(entry);
				if (m.find()) {
					// Converts milliseconds to nanoseconds, e.g. "12.3" becomes Math.round(12.3 *
					// 1000 * 1000) = 12,300,000.
					icmpTime.add(Math.round(Double.parseDouble(m.group(3))*1000*1000));
					ttls.add(Long.parseLong(m.group(2)));
					logger.info("ICMP Measurement - " + m.group(3) + " ms " + "and TTL " + m.group(2));
				}
			}
		} else if (SystemDetection.isWindows()) {
			for (String entry : result) {
				m = pattern.matcher(entry);
				if (m.find()) {
					// Chooses between the Windows patterns' group layouts by checking the address
					// text again, in the same way the pattern was chosen above.
					if (NetworkUtils.isValidIpv6(this.config
							.getReferenceServerIp().getHostAddress()) ) {
						icmpTime.add(Math.round(Double.parseDouble(m.group(1))*1000*1000));
						logger.info("ICMP Measurement - " + m.group(1) + " ms");
					} else {
						icmpTime.add(Math.round(Double.parseDouble(m.group(2))*1000*1000));
						ttls.add(Long.parseLong(m.group(3)));
						logger.info("ICMP Measurement - " + m.group(2) + " ms " + "and TTL " + m.group(3));
					}
				}
			}
		} else {
			logger.debug("Could not detect OS, skip test.");
			throw new PerformanceException(
					"Could not detect OS.");
		}
		
		// Built even when no line matched, in which case both lists are empty.
		this.result = new IcmpResult(start, icmpTime, ttls);

		logger.trace(this.result.toString());
		
		logger.info("END of ICMP Measurement");
	}

	@Override
	public IcmpResult getResult() {
		return this.result;
	}

	@Override
	public Long getCurrentResult() {
		return this.result.getIcmpAvg();
	}

	@Override
	public void notifyListener() {
		// Not implemented
	}

}
