/*
 * Once registered for CONNECTIVITY_ACTION, each broadcast's NetworkInfo goes to
 * DeviceMonitorManager, which calls back onConnected, onDisconnected or onNetworkTypeChanged here.
 * Each of those turns the NetworkType into an APN and passes it to every registered listener in
 * the order they were added.
 */
package com.tencent.external.tmassistantsdk.notification.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.external.tmassistantbase.net.NetworkType;
import com.tencent.external.tmassistantbase.network.APN;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the system's connectivity broadcasts and hands them to DeviceMonitorManager, which
 * classifies the change; the outcome goes to every ConnectivityListener as an APN.
 */
class NetworkMonitor extends BroadcastReceiver {

	/**
	 * Copy-on-write, so a listener added during a dispatch does not disturb it; each loop walks a
	 * snapshot.
	 */
	private final CopyOnWriteArrayList<ConnectivityListener> listeners = new CopyOnWriteArrayList<ConnectivityListener>();

	void addListener(ConnectivityListener listener) {
		if (listener != null) {
			// addIfAbsent keeps one listener from being told twice about a single change.
			listeners.addIfAbsent(listener);
		}
	}

	void register(Context context) {
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getParcelableExtra gives null when the broadcast lacks the extra; the value is passed on
		// unchecked.
		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		DeviceMonitorManager.getInstance().onNetworkChanged(info);
	}

	void onConnected(NetworkType type) {
		for (ConnectivityListener listener : listeners) {
			listener.onConnected(toApn(type));
		}
	}

	void onDisconnected(NetworkType type) {
		for (ConnectivityListener listener : listeners) {
			listener.onDisconnected(toApn(type));
		}
	}

	void onNetworkTypeChanged(NetworkType oldType, NetworkType newType) {
		for (ConnectivityListener listener : listeners) {
			listener.onConnectivityChanged(toApn(oldType), toApn(newType));
		}
	}

	private static APN toApn(NetworkType type) {
		switch (type) {
		case NO_NETWORK:
			return APN.NO_NETWORK;
		case WIFI:
			return APN.WIFI;
		// All three mobile generations map to MOBILE, so a change from 3G to 4G reaches listeners
		// as MOBILE to MOBILE.
		case MOBILE_2G:
		case MOBILE_3G:
		case MOBILE_4G:
			return APN.MOBILE;
		default:
			return APN.UNKNOWN;
		}
	}
}
