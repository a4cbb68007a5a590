package ch.dorlavo.performanceapplet.fx.util;

import ch.dorlavo.speedtest.library.measurement.utils.os.SystemDetection;

/**
 * Compares dotted version numbers such as "1.5.0".
 */
public final class VersionComparator {

	private VersionComparator() {
		/* static helper only */
	}

	/**
	 * @return a negative number if current is older than remote, 0 if equal, a positive number if newer
	 */
	public static int compareVersions(final String current, final String remote) {
		return SystemDetection.compareSystemVersion(current, remote);
	}
}
