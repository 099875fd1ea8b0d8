package com.tencent.external.tmassistantsdk.notification.manager;

import com.tencent.external.tmassistantbase.network.APN;

/**
 * Told when the device gains, loses or changes its network connection.
 */
public interface ConnectivityListener {

	void onConnected(APN apn);

	void onDisconnected(APN apn);

	void onConnectivityChanged(APN oldApn, APN newApn);
}
