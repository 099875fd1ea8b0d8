package com.tencent.external.tmassistantbase.core.init;

import com.tencent.external.tmassistantbase.net.NetworkUtils;

/**
 * The SDK's base start-up: reads the current network type, which the SDK's HTTP settings go by.
 * It runs once; the application context (AppContext) must be set before.
 */
public class BaseInitializer {

	private static boolean initialized = false;

	public static synchronized void init() {
		if (!initialized) {
			NetworkUtils.refreshNetworkType();
			initialized = true;
		}
	}
}
