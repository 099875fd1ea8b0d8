package com.tencent.external.tmassistantsdk.notification.util;

public class SizeFormatter {

	/** A byte count with one decimal in the largest unit it reaches, e.g. "1.5GB", "300.0KB", "12B". */
	public static String formatSize(long bytes) {
		String[] units = {"KB", "MB", "GB"};
		double size = bytes;
		String unit = "B";
		for (int i = 0; i < units.length && size >= 1024; i++) {
			size /= 1024;
			unit = units[i];
		}
		return unit.equals("B") ? bytes + unit : NumberFormatter.formatDecimal(size, 1) + unit;
	}
}
