/*
 * Computes a Base64-encoded digest over measurement identifiers and selected result values,
 * through a static helper whose class cannot be instantiated. MD5 is used when mobile is true and
 * SHA1 otherwise. If the algorithm is missing or a null is met along the way, the fixed string
 * "#No Hash#" is returned instead.
 */
package ch.dorlavo.speedtest.library.data.utils;

import ch.dorlavo.speedtest.library.data.tcp.TcpDownloadResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpRttResult;
import ch.dorlavo.speedtest.library.data.tcp.TcpUploadResult;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DorlavoHash {
	private static final SpeedtestLogger logger = SpeedtestLoggerFactory
			.getLogger(DorlavoHash.class.getName());

	private DorlavoHash() {
		// do nothing
	}

	public static String getHashString(boolean mobile, MeasurementConfiguration config, TcpDownloadResult dlResult,
			TcpUploadResult ulResult, TcpRttResult rttResult) {
		try {
			MessageDigest digest;
			if (mobile) {
				digest = MessageDigest.getInstance("MD5");
			} else {
				digest = MessageDigest.getInstance("SHA1");
			}

			// A null or invalid result adds an empty string rather than failing, so the ids are
			// still hashed. In the non-mobile case the RTT average is divided by 1000, so 25000
			// becomes 25. Changing the order or format of any part changes the digest.
			String str = 4711L + config.getUserId() + config.getReferenceServer() + config.getTestId()
					+ config.getTestSeriesId()
					// Download result
					+ ((dlResult != null && dlResult.isValid()) ? dlResult.getDataRateAvg() : "")
					// Upload result
					+ ((ulResult != null && ulResult.isValid()) ? ulResult.getDataRateAvgServer() : "")
					// RTT result
					+ ((rttResult != null && rttResult.isValid()) ? (mobile ? rttResult.getRttAvg()
							: (rttResult.getRttAvg() / 1000L)) : "") + 4711;

			logger.debug(str);
			// getBytes without an argument uses the platform default charset.
			byte[] bytes = digest.digest(str.getBytes());

			return Base64.encodeBytes(bytes);
		} catch (NoSuchAlgorithmException | NullPointerException e) {
			// do nothing
		}

		return "#No Hash#";
	}
}
