/*
 * Static wrappers that hand each tag and message straight to android.util.Log at the level the
 * method names.
 */
package com.tencent.external.tmassistantbase.util;

import android.util.Log;

public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Writes at debug level, the same as debug.
	 */
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
