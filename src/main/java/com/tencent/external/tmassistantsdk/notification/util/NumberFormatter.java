package com.tencent.external.tmassistantsdk.notification.util;

public class NumberFormatter {
	/**
	 * Converts a double to a string with a fixed number of decimal places
	 * 
	 * @param value
	 *            the value to convert into a string
	 * @param decimals
	 *            the number of places after the period
	 * @return the value in string format
	 */
	public static String formatDecimal(double value, int decimals) {
		StringBuilder strBuilder = new StringBuilder();
		// Zero or negative places round to a whole number, so 2.5 gives "3".
		if (decimals <= 0) {
			return strBuilder.append((int) Math.round(value)).toString();
		}
		// The sign is written once and the digits come from the magnitude, so -0.5 gives "-0.5".
		if (value < 0) {
			strBuilder.append("-");
			value = -value;
		}

		if (decimals == 1) {
			// With one place, a fraction of .95 or more carries into the integer part, so 2.96
			// gives "3.0".
			if (value >= ((int) value + 0.95)) {
				strBuilder.append((((int) value + 1)));
			} else {
				strBuilder.append(((int) value));
			}
		} else {
			// The fraction can round up to a full unit here too, so 2.996 with 2 places gives "3.00".
			strBuilder.append((int) value + Math.round((value - (int) value) * Math.pow(10, decimals)) / (long) Math.pow(10, decimals));
		}
		strBuilder.append(".");

		double scale = 1.0d;
		for (int i = 0; i < decimals; i++) {
			scale *= 10.0d;
		}
		// The fraction is rounded to a whole number of the last place, then its digits are emitted
		// one at a time. For 1.234 with 2 places this gives 23, so "1.23".
		double fraction = Math.abs(Math.round((value - (int) value)
				* scale));
		for (int i = 0; i < decimals; i++) {
			scale /= 10d;
			int leadingDigits = (int) (fraction / scale);
			strBuilder.append(leadingDigits % 10);
		}
		return strBuilder.toString();
	}
}
