/*
 * Told when a push notification's loading ends, with a result code.
 */
package com.tencent.external.tmassistantsdk.notification.push;

public interface NotificationListener {
	void onLoadFinished(BasePushNotification notification, int code);
}
