/*
 * Stand-in for the JPush client's JPushInterface (not served by any registry). No push
 * service is run: init() makes this install's registration id once and keeps it in
 * SharedPreferences, the stopped/resumed state is kept there too, and the per-screen
 * statistics hooks record nothing. EXTRA_ALERT names the intent extra holding a
 * notification's alert text; the ACTION_ names are the broadcasts the service sends the app
 * when a notification is opened or a custom message arrives (EXTRA_MESSAGE, EXTRA_EXTRA).
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	private static final String PREFS = "jpush_standin";
	private static final String KEY_REGISTRATION_ID = "registrationId";
	private static final String KEY_STOPPED = "pushStopped";

	private JPushInterface() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Registers this install: its id is made the first time and kept afterwards. */
	public static void init(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString(KEY_REGISTRATION_ID, "").length() == 0) {
			sp.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** This install's registration id, or "" before init() has registered it. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
