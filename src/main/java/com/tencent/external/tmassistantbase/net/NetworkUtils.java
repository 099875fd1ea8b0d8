/*
 * Caches one NetworkType in a static field behind synchronized methods. getNetworkType fills the
 * field on first use, and refreshNetworkType recomputes it from the active connection. The three
 * speed checks compare against the cached value. The AppContext context must be set before the
 * first lookup.
 */
package com.tencent.external.tmassistantbase.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.external.tmassistantbase.util.AppContext;

/**
 * Keeps the current network type, read from the ConnectivityManager on first use and on each
 * refresh.
 */
public class NetworkUtils {

	private static NetworkType networkType;

	public static synchronized NetworkType getNetworkType() {
		if (networkType == null) {
			refreshNetworkType();
		}
		return networkType;
	}

	public static synchronized void refreshNetworkType() {
		NetworkInfo info = null;
		Context context = AppContext.getInstance().getContext();
		// Any exception while reaching the connectivity service leaves the type UNKNOWN instead of
		// failing the caller.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			networkType = NetworkType.UNKNOWN;
			return;
		}
		// A missing active network, or one that is not connected, counts as NO_NETWORK.
		if (info == null || !info.isConnected()) {
			networkType = NetworkType.NO_NETWORK;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			networkType = NetworkType.WIFI;
		} else if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			networkType = NetworkType.UNKNOWN;
		} else {
			// A mobile link is classed by subtype: the listed older subtypes are 2G, LTE and NR
			// are 4G, and every other subtype is 3G.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkType = NetworkType.MOBILE_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_NR:
				networkType = NetworkType.MOBILE_4G;
				break;
			default:
				networkType = NetworkType.MOBILE_3G;
			}
		}
	}

	/**
	 * WIFI and 4G are fast, 3G is medium and 2G is slow; UNKNOWN and NO_NETWORK make all three
	 * checks false.
	 */
	public static boolean isFastNetwork() {
		NetworkType type = getNetworkType();
		return type == NetworkType.WIFI || type == NetworkType.MOBILE_4G;
	}

	public static boolean isMediumNetwork() {
		return getNetworkType() == NetworkType.MOBILE_3G;
	}

	public static boolean isSlowNetwork() {
		return getNetworkType() == NetworkType.MOBILE_2G;
	}
}
