package com.tencent.external.tmassistantsdk.notification.manager;

/**
 * Told to release what it can when memory runs low.
 */
public interface LowMemoryListener {

	void onLowMemory();
}
