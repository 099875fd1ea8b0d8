/*
 * Logs media mount, unmount and eject broadcasts with their action and data uri, but only between
 * startMonitoring and stopMonitoring.
 */
package com.tencent.external.tmassistantsdk.notification.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.external.tmassistantbase.util.Logger;

/**
 * Receives the media mount, unmount and eject broadcasts and, while monitoring is on, logs
 * them.
 */
class SdCardMonitor extends BroadcastReceiver {

	/**
	 * volatile so a change made on another thread is seen by onReceive.
	 */
	private volatile boolean monitoring;

	void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file uri; without this scheme the filter matches none of them.
		filter.addDataScheme("file");
		context.registerReceiver(this, filter);
	}

	void startMonitoring() {
		monitoring = true;
	}

	void stopMonitoring() {
		monitoring = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (monitoring) {
			Logger.info("SdCardMonitor", intent.getAction() + " " + intent.getData());
		}
	}
}
