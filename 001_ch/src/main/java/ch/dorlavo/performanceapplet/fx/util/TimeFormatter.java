package ch.dorlavo.performanceapplet.fx.util;

import java.util.Locale;

/**
 * Formatter to print time values in seconds, milli-, micro- or nanoseconds.
 * <p>Usage:
 * <pre>
 * String text = TimeFormatter.formatNanos(12345678);
 * log.debug(text);
 * output: 12.3 ms
 * </pre>
 * For special need the methods {@link #formatNanos(long, int)} or 
 * {@link #formatMillis(long, int)} offer an upper limit to be used, thus enabling the
 * output in categories such as values stored for <i>nanoseconds</i> or <i>milliseconds</i>.
 * 
 */
public class TimeFormatter {

	// Units 
	private static final String UNIT_SECOND_SUFFIX = "s";
	private static final String UNIT_MILLIS_SUFFIX = "ms"; 
	/**
	 * Written as an escape so the source stays ASCII. It prints the micro sign.
	 */
	private static final String UNIT_MICROS_SUFFIX = "\u00B5s";
	private static final String UNIT_NANOS_SUFFIX = "ns";
	
	// Format strings
	private static final String FORMAT_INTEGER = "%,d %s";
	private static final String FORMAT_DECIMAL = "%,.1f %s";

	// Constants
	public static final int UNIT_SECONDS = 0;
	public static final int UNIT_MILLIS = 1;
	public static final int UNIT_MICROS = 2;
	public static final int UNIT_NANOS = 3;
	
	/**
	 * Empty utility class
	 */
	private TimeFormatter() {
		/* do nothing */
	}

	/**
	 * Format the given time value (in milliseconds) with a defined unit as upper limit and 
	 * showing decimal values at most.
	 * <br> Example:  for <code>upperLimit = {@link #UNIT_SECONDS}</code> the presented value is 
	 * <i>36.0 s</i>  for a time value of <code>36000</code> given in milliseconds.
	 * @param mseconds time value to be given in milliseconds. 
	 * @param upperLimit limit for top unit to be printed. Value must be one of:
	 * {@link #UNIT_MILLIS}, {@link #UNIT_SECONDS}.
	 * @return formatted time value with units for time values >= 1ms.
	 */
	@Deprecated
	public static String formatMillis(
			final long mseconds, 
			final int upperLimit) {
		// UNIT_MICROS and UNIT_NANOS pass the range check but match no branch here, so they behave
		// like no limit.
		long nValue = mseconds;
		double fValue = Long.valueOf(mseconds).doubleValue();
		
		// ignore invalid limit values
		int nUpperLimit = -1;
		if (3 >= upperLimit && 0 <= upperLimit) {
			nUpperLimit = upperLimit;
		}

		// Negative values are not supported.		
		if (nValue <= 0) {
			// Non-positive values give "--", unlike BitRateFormatter, which gives an empty string.
			return dashPlaceholder();
		}

		// check if milliseconds is the highest value defined
		if ((TimeFormatter.UNIT_MILLIS == nUpperLimit) || (1000 > nValue)) {
			return String.format(
					Locale.getDefault(),
					TimeFormatter.FORMAT_INTEGER,
					nValue,
					TimeFormatter.UNIT_MILLIS_SUFFIX);
		}
		// Seconds use fValue, so 36,000 ms prints "36.0 s". Values of 1000 s or more stay in
		// seconds: 1,500,000 ms gives "1,500.0 s".
		nValue /= 1000;
		fValue /= 1000.0;

		// check of seconds is highest value ( = unit limit reached)
		if ((TimeFormatter.UNIT_SECONDS == nUpperLimit) || (1000 > nValue)) {
			return String.format(
					Locale.getDefault(),
					TimeFormatter.FORMAT_DECIMAL,
					fValue,
					TimeFormatter.UNIT_SECOND_SUFFIX);
		}
		return String.format(
				Locale.getDefault(),
				TimeFormatter.FORMAT_DECIMAL,
				fValue,
				TimeFormatter.UNIT_SECOND_SUFFIX);
	}

	/**
	 * Format the given time value (in milliseconds) without an upper limit and 
	 * showing decimal values at most.
	 * Example: the presented value is 
	 * <i>36.0 s</i>  for a time value of <code>36000</code> given in milliseconds.
	 * @param mseconds time value to be given in milliseconds.
	 * @return formatted time value with units for time values >= 1ms.
	 */
	@Deprecated
	public static String formatMillis(
			final long mseconds) {
		return TimeFormatter.formatMillis(mseconds, -1);
	}

	/**
	 * Format the given time value (in nanoseconds) with a defined unit as upper limit and 
	 * showing decimal values at most.
	 * <br> Example:  for <code>upperLimit = {@link #UNIT_MILLIS}</code> the presented value is 
	 * <i>2.5 ms</i> for a time value of <code>2539542</code> given in nanoseconds.
	 * @param nseconds time value to be given in nanoseconds. 
	 * @param upperLimit limit for top unit to be printed. Value must be one of:
	 * {@link #UNIT_NANOS}, {@link #UNIT_MICROS}, {@link #UNIT_MILLIS}, {@link #UNIT_SECONDS}.
	 * @return formatted time value with units for time values >= 1ns.
	 */
	public static String formatNanos(
			final long nseconds, 
			final int upperLimit) {
		// Only nanoseconds print as an integer. Every larger unit prints fValue with one decimal.
		// For 2,539,542 ns, nValue reaches 2,539 and then 2, so "2.5 ms" is printed.
		long nValue = nseconds;
		double fValue = Long.valueOf(nseconds).doubleValue();
		
		// ignore invalid limit values
		int nUpperLimit = -1;
		if (3 >= upperLimit && 0 <= upperLimit) {
			nUpperLimit = upperLimit;
		}

		// Negative values are not supported.		
		if (nValue <= 0) {
			return dashPlaceholder();
		}

		// check if nanoseconds is the highest value defined
		if ((TimeFormatter.UNIT_NANOS == nUpperLimit) || (1000 > nValue)) {
			return String.format(
					Locale.getDefault(),
					TimeFormatter.FORMAT_INTEGER,
					nValue,
					TimeFormatter.UNIT_NANOS_SUFFIX);
		}
		nValue /= 1000;
		fValue /= 1000.0;

		// check of microseconds is highest value
		if ((TimeFormatter.UNIT_MICROS == nUpperLimit) || (1000 > nValue)) {
			return String.format(
					Locale.getDefault(),
					TimeFormatter.FORMAT_DECIMAL,
					fValue,
					TimeFormatter.UNIT_MICROS_SUFFIX);
		}
		nValue /= 1000;
		fValue /= 1000.0;

		// check of milliseconds is highest value
		if ((TimeFormatter.UNIT_MILLIS == nUpperLimit) || (1000 > nValue)) {
			return String.format(
					Locale.getDefault(),
					TimeFormatter.FORMAT_DECIMAL,
					fValue,
					TimeFormatter.UNIT_MILLIS_SUFFIX);
		}
		nValue /= 1000;
		fValue /= 1000.0;

		// check of seconds is highest value ( = unit limit reached)
		if ((TimeFormatter.UNIT_SECONDS == nUpperLimit) || (1000 > nValue)) {
			return String.format(
					Locale.getDefault(),
					TimeFormatter.FORMAT_DECIMAL,
					fValue,
					TimeFormatter.UNIT_SECOND_SUFFIX);
		}
		// Seconds is the top unit, so this prints the same text as the seconds branch.
		return String.format(
				Locale.getDefault(),
				TimeFormatter.FORMAT_DECIMAL,
				fValue,
				TimeFormatter.UNIT_SECOND_SUFFIX);
	}

	/**
	 * Format the given time value (in nanoseconds) without an upper limit and 
	 * showing decimal values at most.
	 * Example: the presented value is 
	 * <i>2.5 ms</i> for a time value of <code>2539542</code> given in nanoseconds.
	 * @param nSeconds time value to be given in nanoseconds.
	 * @return formatted time value with units for time values >= 1ns.
	 */
	public static String formatNanos(
			final long nSeconds) {
		// -1 is outside 0..3 and therefore means no limit.
		return TimeFormatter.formatNanos(nSeconds, -1);
	}

	/**
	 * Provide a placeholder to represent the formatter output, in case the
	 * input value is not positive.
	 * @return Placeholder to represent non-positive input values.
	 */
	public static String dashPlaceholder() {
		return AppConstants.SEPARATOR_DOUBLE_DASH;
	}
	
}
