package com.tencent.external.tmassistantbase.common;

import android.util.Log;

/**
 * The one debug flag of the SDK: on when the "GodFather" log tag is loggable at DEBUG
 * (adb shell setprop log.tag.GodFather DEBUG).
 */
public class DebugConfig {

	public static boolean isDebugEnabled() {
		return Log.isLoggable("GodFather", Log.DEBUG);
	}
}
