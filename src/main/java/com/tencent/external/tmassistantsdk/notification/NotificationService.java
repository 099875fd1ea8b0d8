package com.tencent.external.tmassistantsdk.notification;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.TMAssistantCallYYB_V1;

/**
 * Receives the cards' intents. A tap on a card's body or button takes the card away and opens the
 * push's action (notification_action, e.g. tmast://spaceclean) in the store app, with the card's
 * extras; a dismissed card (action DELETE) only takes it away.
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("notification_id", 0));
			String action = intent.getStringExtra("notification_action");
			if (!Intent.ACTION_DELETE.equals(intent.getAction()) && !TextUtils.isEmpty(action)) {
				Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
				view.setPackage(TMAssistantCallYYB_V1.STORE_PACKAGE);
				view.putExtras(intent);
				view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(view);
				} catch (ActivityNotFoundException e) {
					Logger.warn("NotificationService", "jxlhPush no store app for " + action);
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
