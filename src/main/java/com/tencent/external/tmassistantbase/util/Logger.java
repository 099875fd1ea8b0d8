package com.tencent.external.tmassistantbase.util;

import android.util.Log;

public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
