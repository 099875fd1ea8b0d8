/*
 * Short-named static wrappers over android.util.Log at debug and info levels.
 */
package com.tencent.external.tmassistantbase.util;

import android.util.Log;

public class TMLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
