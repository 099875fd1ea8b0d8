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

		if (decimals == 1) {
			// With one place, a fraction of .95 or more carries into the integer part, so 2.96
			// gives "3.0".
			if (value >= ((int) value + 0.95)) {
				strBuilder.append((((int) value + 1)));
			} else {
				strBuilder.append(((int) value));
			}
		} else {
			strBuilder.append(((int) value));
		}
		strBuilder.append(".");

		double x = 1.0d;
		for (int i = 0; i < decimals; i++) {
			x *= 10.0d;
		}
		// The fraction is rounded to the requested places, then its digits are emitted one at a
		// time. For 1.234 with 2 places this gives "1.23".
		double tempVal = Math.abs(Math.round((value - (int) value)
				* x)
				/ x);
		for (int i = 0; i < decimals; i++) {
			tempVal *= 10d;
			int t = (int) tempVal;
			strBuilder.append(t % 10);
		}
		return strBuilder.toString();
	}
}
