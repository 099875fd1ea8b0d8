package com.tencent.external.tmassistantbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context for the SDK code. The host sets it once, before any SDK class
 * that reads it is used.
 */
public class AppContext {

	private static AppContext instance;
	private Context context;

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	/** The SDK's own preferences file in the application context. */
	public SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("tmassistant_sdk", Context.MODE_PRIVATE);
	}
}
