/*
 * Pairs a built Notification with its PushItem so NotificationSender can post it and record the
 * push's id.
 */
package com.tencent.external.tmassistantsdk.notification.push;

import android.app.Notification;

import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;

/** A built notification with the push it shows. */
public class NotificationData {
	public Notification notification;
	public PushItem pushItem;

	public NotificationData(Notification notification, PushItem pushItem) {
		this.notification = notification;
		this.pushItem = pushItem;
	}
}
