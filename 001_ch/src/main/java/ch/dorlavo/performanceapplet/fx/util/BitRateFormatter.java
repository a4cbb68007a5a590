package ch.dorlavo.performanceapplet.fx.util;

import java.util.Locale;

/**
 * Formatter to print bit-rate values.
 * 
 * Usage:
 * <pre>
 * String text = BitRateFormatter.formatBitRate(12345678, 2);
 * log.debug(text);
 * output: 12.3 Mbit/s
 * </pre>
 * Please check {@link #formatBitRate(long, int)} for details.
 *
 */
public class BitRateFormatter {

	// Units
	private static final String BIT_UNIT_LABEL = "bit/s";
	private static final String KBIT_UNIT_LABEL = "kbit/s";
	private static final String MBIT_UNIT_LABEL = "Mbit/s";
	private static final String GBIT_UNIT_LABEL = "Gbit/s";
	
	// Formatting strings
	private static final String FORMAT_INTEGER = "%,d %s";
	/**
	 * One decimal place. The digit is rounded, not cut off, so 1,250,000 bit/s shows as "1.3
	 * Mbit/s".
	 */
	private static final String FORMAT_DECIMAL = "%,.1f %s";
	/**
	 * Still formats a double, but with no decimals, so the value is rounded rather than truncated:
	 * 1,500,000 bit/s gives "2 Mbit/s".
	 */
	private static final String FORMAT_WHOLE_DECIMAL = "%,.0f %s";

	// Constant values
	public static final int UNIT_BIT = 0;
	/**
	 * Unit indices run 0 to 3 from smallest to largest. The limit checks below test this range
	 * with the literals 0 and 3, so those checks must change if a unit is added.
	 */
	public static final int UNIT_KBIT = 1;
	public static final int UNIT_MBIT = 2;
	public static final int UNIT_GBIT = 3;
	
	/**
	 * Private constructor, so the class is only used through its static methods.
	 */
	private BitRateFormatter() {
		/** do nothing */
	}
	
	/**
	 * Format the given bit rate (bits per seconds) with upper limit and decimal values
	 * flag.
	 * Log output: <pre> formatBitRate(12345678, 2, true);  =>  12.3 Mbit/s </pre>
	 * @param bitPerSecond bit rate in bit per second.
	 * @param upperLimit limit for top unit to be printed. Value must be one of:
	 * {@link #UNIT_BIT}, {@link #UNIT_KBIT}, {@link #UNIT_MBIT} or {@link #UNIT_GBIT}.
	 * The smallest unit will be bits ({@link #UNIT_BIT}). 
	 * <br> Examples:  for <code>upperLimit = {@link #UNIT_GBIT}</code> the presented value is 
	 * <i>1,160.0 Gbit/s</i>, 
	 * whereas for <code>upperLimit = {@link #UNIT_MBIT}</code> it would be <i>1,160,000.0 Mbit/s</i>
	 * .
	 * @param showDecimalValues <code>true</code> if decimal values shall be displayed. If
	 * <code>false</code> then only whole values will be displayed. 
	 * @return formatted bit rate with units.
	 */
	public static String formatBitRate(
			final long bitPerSecond, 
			final int upperLimit, 
			final boolean showDecimalValues) {
		// nValue is divided with integer division and only decides which unit to use and what
		// bit/s and kbit/s print. fValue keeps the fraction for Mbit/s and Gbit/s. For 12,345,678,
		// nValue reaches 12 and fValue 12.345678, printed as "12.3 Mbit/s".
		long nValue = bitPerSecond;
		double fValue = Long.valueOf(bitPerSecond).doubleValue();
		
		// ignore invalid limit values
		int nUpperLimit = -1;
		// Any limit outside 0..3 becomes -1, which matches no unit, so the unit is then chosen by
		// magnitude alone.
		if (0 <= upperLimit && 3 >= upperLimit) {
			nUpperLimit = upperLimit;
		}

		// Negative values are not supported.		
		if (nValue <= 0) {
			// Zero and negative rates both give the empty string, never "0 bit/s".
			return emptyValue();
		}

		// check of bit is highest value
		if ((BitRateFormatter.UNIT_BIT == nUpperLimit) || (1000 > nValue)) {
			// The default locale sets the grouping and decimal separators, so the output text
			// depends on the JVM locale.
			return String.format(
					Locale.getDefault(),
					BitRateFormatter.FORMAT_INTEGER,
					nValue,
					BitRateFormatter.BIT_UNIT_LABEL);
		}
		// Truncating division. kbit/s output drops the remainder, so 1,999 bit/s prints "1
		// kbit/s".
		nValue /= 1000;
		fValue /= 1000.0;
		
		// check of kilobit is highest value
		if ((BitRateFormatter.UNIT_KBIT == nUpperLimit) || (1000 > nValue)) {
			return String.format(
					Locale.getDefault(),
					BitRateFormatter.FORMAT_INTEGER,
					nValue,
					BitRateFormatter.KBIT_UNIT_LABEL);
		}
		nValue /= 1000;
		fValue /= 1000.0;
		
		// check of megabit is highest value
		if ((BitRateFormatter.UNIT_MBIT == nUpperLimit) || (1000 > nValue)) {
			// Mbit/s and above print fValue, so the decimal mode applies only from this unit up.
			return String.format(
					Locale.getDefault(),
					showDecimalValues ? BitRateFormatter.FORMAT_DECIMAL : BitRateFormatter.FORMAT_WHOLE_DECIMAL,
					fValue,
					BitRateFormatter.MBIT_UNIT_LABEL);
		}
		nValue /= 1000;
		fValue /= 1000.0;

		// check of gigabit is highest value ( = unit limit reached)
		if ((BitRateFormatter.UNIT_GBIT == nUpperLimit) || (1000 > nValue)) {
			// Gbit/s is the top unit, so the check below prints the same text as this branch.
			// 1,160,000,000,000 bit/s prints "1,160.0 Gbit/s".
			return String.format(
					Locale.getDefault(),
					showDecimalValues ? BitRateFormatter.FORMAT_DECIMAL : BitRateFormatter.FORMAT_WHOLE_DECIMAL,
					fValue,
					BitRateFormatter.GBIT_UNIT_LABEL);
		}
		return String.format(
				Locale.getDefault(),
				showDecimalValues ? BitRateFormatter.FORMAT_DECIMAL : BitRateFormatter.FORMAT_WHOLE_DECIMAL,
				fValue,
				BitRateFormatter.GBIT_UNIT_LABEL);
	}

	/**
	 * Format the given bit rate (bits per seconds) with upper limit and showing decimal values.
	 * Log output: <pre> formatBitRate(12345678, 2);  =>  12.3 Mbit/s </pre>
	 * @param bitPerSecond bit rate in bit per second.
	 * @param upperLimit limit for top unit to be printed. Value must be one of:
	 * {@link #UNIT_BIT}, {@link #UNIT_KBIT}, {@link #UNIT_MBIT} or {@link #UNIT_GBIT}.
	 * The smallest unit will be bits ({@link #UNIT_BIT}). 
	 * <br> Examples:  for <code>upperLimit = {@link #UNIT_GBIT}</code> the presented value is 
	 * <i>1,160.0 Gbit/s</i>, 
	 * whereas for <code>upperLimit = {@link #UNIT_MBIT}</code> it would be <i>1,160,000.0 Mbit/s</i>
	 * .
	 * @return formatted bit rate with units.
	 */
	public static String formatBitRate(
			final long bitPerSecond, 
			final int upperLimit) {
		return BitRateFormatter.formatBitRate(bitPerSecond, upperLimit, true);
	}
	
	/**
	 * Format the given bit rate (bits per seconds) without an upper limit and the defined
	 * decimal value mode.
	 * Log output: <pre> formatBitRate(1234567, true);  =>  1.2 Mbit/s </pre>
	 * @param bitPerSecond bit rate in bit per second.
	 * @param showDecimalValues <code>true</code> if decimal values shall be displayed. If
	 * <code>false</code> then only whole values will be displayed. 
	 * @return formatted bit rate with units.
	 */
	public static String formatBitRate(
			final long bitPerSecond, 
			final boolean showDecimalValues) {
		return BitRateFormatter.formatBitRate(bitPerSecond, -1, showDecimalValues);
	}
		
	/**
	 * Format the given bit rate (bits per seconds) without an upper limit and showing decimal values.
	 * Log output: <pre> formatBitRate(1234567);  =>  1.2 Mbit/s </pre>
	 * @param bitPerSecond bit rate in bit per second.
	 * @return formatted bit rate with units.
	 */
	public static String formatBitRate(
			final long bitPerSecond) {
		return BitRateFormatter.formatBitRate(bitPerSecond, -1, true);
	}
	
	/**
	 * Format the given bit rate (in bits per second) with a defined unit and showing 
	 * decimal values at most.
	 * <br> Examples:  for <code>unit = {@link #UNIT_KBIT}</code> the presented value is 
	 * <i>1,164 kbit/s</i> for a bit rate of <code>1164800</code>.
	 * @param bitPerSecond bit rate in bit per second.
	 * @param unit limit for top unit to be printed. Value must be one of:
	 * {@link #UNIT_BIT}, {@link #UNIT_KBIT}, {@link #UNIT_MBIT} or {@link #UNIT_GBIT}.
	 * @param showDecimalValues <code>true</code> if decimal values shall be displayed. If
	 * <code>false</code> then only whole values will be displayed. 
	 * @return formatted bit rate with units.
	 */
	public static String formatBitRateInUnit(
			final long bitPerSecond, 
			final int unit,
			final boolean showDecimalValues) {
		// Unlike formatBitRate, the magnitude never changes the unit here: 1,164,800 with
		// UNIT_KBIT gives "1,164 kbit/s". A unit outside 0..3 becomes -1 and falls through to
		// Gbit/s.
		long nValue = bitPerSecond;
		double fValue = Long.valueOf(bitPerSecond).doubleValue();
		
		int nUnit = -1;
		if (0 <= unit && 3 >= unit) {
			nUnit = unit;
		}

		// Negative values are not supported.		
		if (nValue <= 0) {
			return emptyValue();
		}

		// check if bit is defined, otherwise continue with the next unit
		if (BitRateFormatter.UNIT_BIT == nUnit) {
			return String.format(
					Locale.getDefault(),
					BitRateFormatter.FORMAT_INTEGER,
					nValue,
					BitRateFormatter.BIT_UNIT_LABEL);
		}
		else {
			// Each unit not chosen divides first, so the value always matches the unit the next
			// check tests.
			nValue /= 1000;
			fValue /= 1000.0;
		}
		
		// check if kilobit is defined, other wise upper limits will be chosen by default
		if (BitRateFormatter.UNIT_KBIT == nUnit) {
			return String.format(
					Locale.getDefault(),
					BitRateFormatter.FORMAT_INTEGER,
					nValue,
					BitRateFormatter.KBIT_UNIT_LABEL);
		}
		else {
			nValue /= 1000;
			fValue /= 1000.0;
		}

		// check if megabit is defined, otherwise alternative is chosen
		if (BitRateFormatter.UNIT_MBIT == nUnit) {
			return String.format(
					Locale.getDefault(),
					showDecimalValues ? BitRateFormatter.FORMAT_DECIMAL : BitRateFormatter.FORMAT_WHOLE_DECIMAL,
					fValue,
					BitRateFormatter.MBIT_UNIT_LABEL);
		}
		else {
			nValue /= 1000;
			fValue /= 1000.0;
		}

		// check if gigabit is defined
		if (BitRateFormatter.UNIT_GBIT == nUnit) {
			return String.format(
					Locale.getDefault(),
					showDecimalValues ? BitRateFormatter.FORMAT_DECIMAL : BitRateFormatter.FORMAT_WHOLE_DECIMAL,
					fValue,
					BitRateFormatter.GBIT_UNIT_LABEL);
		}
		// Reached only for an invalid unit. The output matches the Gbit/s branch.
		return String.format(
				Locale.getDefault(),
				showDecimalValues ? BitRateFormatter.FORMAT_DECIMAL : BitRateFormatter.FORMAT_WHOLE_DECIMAL,
				fValue,
				BitRateFormatter.GBIT_UNIT_LABEL);
	}

	/**
	 * Provide an empty value to represent the formatter output, in case the
	 * input value <code>bitPerSecond</code> is not positive.
	 * @return Empty value to represent non-positive input values.
	 */
	public static String emptyValue() {
		return AppConstants.EMPTY_STRING;
	}
	
	/**
	 * Get the index of the best fitting unit for a given bit rate value.
	 * @param bitPerSecond input value to be given in bit per second.
	 * @return the index of the best fitting unit, which is either {@link #UNIT_BIT}, 
	 *  {@link #UNIT_KBIT},  {@link #UNIT_MBIT} or {@link #UNIT_GBIT}. Returns -1 in case of
	 *  a non-positive bit rate.
	 */
	public static int getBitRateUnitIndex(long bitPerSecond) {
		// The thresholds match formatBitRate with no limit, so the index equals the unit that call
		// would print in.
		long nValue = bitPerSecond;

		// Negative values are not supported.		
		if (nValue <= 0) {
			return -1;
		}

		// check of bit is highest value
		if (1000 > nValue) {
			return BitRateFormatter.UNIT_BIT;
		}
		nValue /= 1000;
		
		// check of kilobit is highest value
		if (1000 > nValue) {
			return BitRateFormatter.UNIT_KBIT;
		}
		nValue /= 1000;
		
		// check of megabit is highest value
		if (1000 > nValue) {
			return BitRateFormatter.UNIT_MBIT;
		}
		nValue /= 1000;

		// check of gigabit is highest value ( = unit limit reached)
		if (1000 > nValue) {
			return BitRateFormatter.UNIT_GBIT;
		}
		// Rates of 1000 Gbit/s or more still map to Gbit/s, the top unit.
		return BitRateFormatter.UNIT_GBIT;
	}

	/**
	 * Get the label string for a given bit rate unit index. The range of valid indices is
	 * defined as: {@link #UNIT_BIT} .. {@link #UNIT_GBIT}. 
	 * @param unitIndex index of the units in use.
	 * @return the matching label string. An empty string is provided if none is found.
	 */
	public static String getBitRateUnitSymbol(int unitIndex) {
		switch(unitIndex) {
		case BitRateFormatter.UNIT_BIT: {
			return BitRateFormatter.BIT_UNIT_LABEL;
		}
		case BitRateFormatter.UNIT_KBIT: {
			return BitRateFormatter.KBIT_UNIT_LABEL;
		}
		case BitRateFormatter.UNIT_MBIT: {
			return BitRateFormatter.MBIT_UNIT_LABEL;
		}
		case BitRateFormatter.UNIT_GBIT: {
			return BitRateFormatter.GBIT_UNIT_LABEL;
		}
		default: {
			
		}
		}
		// Unknown indices give the same empty string as non-positive rates passed to the
		// formatters.
		return BitRateFormatter.emptyValue();
	}

}
