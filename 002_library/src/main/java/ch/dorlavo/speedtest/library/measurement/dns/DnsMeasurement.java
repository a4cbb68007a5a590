/*
 * Times name resolution of a fixed host name as a Measurement that yields a DnsResult.
 * prepareMeasurement resolves the configured reference server and writes its address back into the
 * shared MeasurementConfiguration, preferring IPv6 unless IPv4 is forced. runMeasurement uses that
 * stored address only to pick the address family, then looks the host up twice. Each lookup is
 * timed separately with System.nanoTime, and the result is kept for getResult.
 */
package ch.dorlavo.speedtest.library.measurement.dns;

import ch.dorlavo.speedtest.library.data.dns.DnsResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.Measurement;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.utils.IpAddressUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.Date;

public class DnsMeasurement implements Measurement<Long> {
	/**
	 * Stays null until runMeasurement finishes, so getResult returns null before a successful run.
	 */
	private DnsResult result;
	private MeasurementConfiguration config;
	/**
	 * Helper for the reference server. prepareMeasurement builds a new one on each call.
	 */
	private IpAddressUtils referenceUtils;
	/**
	 * Replaced by a new helper for each timed lookup; after a run it holds the helper from the
	 * second lookup.
	 */
	private IpAddressUtils dnsUtils;

	private static final SpeedtestLogger logger = SpeedtestLoggerFactory
			.getLogger(DnsMeasurement.class.getName());

	public DnsMeasurement(MeasurementConfiguration config) {
		this.config = config;
	}

	@Override
	public void prepareMeasurement() throws PerformanceException {
		try {
			this.referenceUtils = new IpAddressUtils(this.config.getReferenceServer());
			// If forceIpv4 is set or no IPv6 address is returned, the IPv4 address is stored
			// instead. The stored address later decides which family runMeasurement queries.
			if (!this.config.isForceIpv4() && this.referenceUtils.getIPv6Address() != null) {
				this.config.setReferenceServerIp(this.referenceUtils
						.getIPv6Address());
			} else {
				this.config.setReferenceServerIp(this.referenceUtils
						.getIPv4Address());
			}
		} catch (UnknownHostException e) {
			logger.fatal("Could not resolve Reference System IP "
					+ this.config.getReferenceServer(), e);
			throw new PerformanceException(
					"Could not resolve Reference System IP "
							+ this.config.getReferenceServer() + "\n" + e.getLocalizedMessage(), e.fillInStackTrace());
		}
		
	}

	@Override
	public void runMeasurement() throws PerformanceException {
        logger.info("Start DNS Measurement");

		Date start = new Date();

		// nanoTime differences give elapsed nanoseconds regardless of wall-clock changes, e.g.
		// start1 1,000,000 and end1 21,000,000 give 20,000,000 ns (20 ms). The span covers both
		// building the helper and calling its getter.
		Long start1 = System.nanoTime();
		Long end1;
		// A null address fails instanceof, so without a stored IPv6 address the IPv4 branch runs.
		if (this.config.getReferenceServerIp() instanceof Inet6Address) {
			// Make IPv6 DNS Request
			try {
				this.dnsUtils = new IpAddressUtils("google.com");
				this.dnsUtils.getIPv6Address();
			} catch (UnknownHostException e) {
				logger.fatal("Could not resolve DNS Test Server google.com", e);
				throw new PerformanceException(
						"Could not resolve DNS Test Server google.com"
								+ "\n"
								+ e.getLocalizedMessage(), e.fillInStackTrace());
			}
		} else {
			// Make IPv4 DNS Request
			try {
				this.dnsUtils = new IpAddressUtils("google.com");
				this.dnsUtils.getIPv4Address();
			} catch (UnknownHostException e) {
				logger.fatal("Could not resolve DNS Test Server google.com", e);
				throw new PerformanceException(
						"Could not resolve DNS Test Server google.com"
								+ "\n"
								+ e.getLocalizedMessage(), e.fillInStackTrace());
			}
		}
		end1 = System.nanoTime();

		Long lookupTime1 = end1 - start1;

		// Repeats the first lookup with a fresh helper and times it on its own, so the result
		// holds two separate durations.
		Long start2 = System.nanoTime();
		Long end2;
		if (this.config.getReferenceServerIp() instanceof Inet6Address) {
			// Make IPv6 DNS Request
			try {
				this.dnsUtils = new IpAddressUtils("google.com");
				this.dnsUtils.getIPv6Address();
			} catch (UnknownHostException e) {
				logger.fatal("Could not resolve DNS Test Server google.com", e);
				throw new PerformanceException(
						"Could not resolve DNS Test Server google.com"
								+ "\n"
								+ e.getLocalizedMessage(), e.fillInStackTrace());
			}
		} else {
			// Make IPv4 DNS Request
			try {
				this.dnsUtils = new IpAddressUtils("google.com");
				this.dnsUtils.getIPv4Address();
			} catch (UnknownHostException e) {
				logger.fatal("Could not resolve DNS Test Server google.com", e);
				throw new PerformanceException(
						"Could not resolve DNS Test Server google.com"
								+ "\n"
								+ e.getLocalizedMessage(), e.fillInStackTrace());
			}
		}
		end2 = System.nanoTime();

		Long lookupTime2 = end2 - start2;

		// The reported address is fetched again from the second helper after end2 is taken, so
		// this call is outside both timed spans.
		this.result = new DnsResult(start, lookupTime1, lookupTime2, "google.com",
				this.config.getReferenceServerIp() instanceof Inet6Address ? this.dnsUtils.getIPv6Address() : this.dnsUtils.getIPv4Address());
		logger.trace(this.result.toString());
		
		logger.info("END of DNS Measurement");
	}

	@Override
	public DnsResult getResult() {
		return this.result;
	}

	@Override
	public Long getCurrentResult() {
		// Not implemented
		return null;
	}

	@Override
	public void notifyListener() {
		// Not implemented
	}

}
