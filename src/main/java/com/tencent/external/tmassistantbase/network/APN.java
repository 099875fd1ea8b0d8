package com.tencent.external.tmassistantbase.network;

/**
 * The kind of access point the device is connected through.
 */
public enum APN {
	UNKNOWN, NO_NETWORK, WIFI, MOBILE
}
