/*
 * Checks, builds and delivers one push notification. send runs three checks in a fixed order and
 * stops at the first failure: code 7 when there is no action URL, 5 when the push info is invalid
 * and 6 when building fails. Only when all pass does it start the task queue, whose listener the
 * constructor sets to a NotificationLoadCallback over this object. Subclasses queue loads with
 * addTask while building. onLoadFinished posts the notification through the sender only for code
 * 0, and passes every code to the listener.
 */
package com.tencent.external.tmassistantsdk.notification.push;

import android.app.Notification;

import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.NotificationSender;
import com.tencent.external.tmassistantsdk.notification.task.LoadTask;
import com.tencent.external.tmassistantsdk.notification.task.TaskQueue;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;

public abstract class BasePushNotification {
	public Notification notification = null;
	public int notificationId = 0;

	public TaskQueue taskQueue = new TaskQueue();
	public NotificationListener listener = null;

	public BasePushNotification(int notificationId) {
		this.notificationId = notificationId;
		taskQueue.setListener(new NotificationLoadCallback(this));
	}

	public void setListener(NotificationListener listener) {
		this.listener = listener;
	}

	public void send() {
		if (isActionUrlEmpty()) {
			onLoadFinished(7);
			return;
		}

		if (!isPushInfoValid()) {
			onLoadFinished(5);
			return;
		}

		// A true result with a null notification still counts as a build failure.
		if (!buildNotification() || notification == null) {
			onLoadFinished(6);
			return;
		}

		taskQueue.loadAll();
	}

	protected void addTask(LoadTask task) {
		if (task != null) {
			taskQueue.addTask(task);
		}
	}

	public void onLoadFinished(int code) {
		if (code == 0) {
			Logger.info("push", "jxlhPush loadNotificationFinish success and send notification...");
			NotificationSender.getInstance().sendNotification(notificationId, new NotificationData(notification, getPushItem()));

		} else {
			Logger.info("push", "jxlhPush loadNotificationFinish failed and errorcode=" + code);
		}

		if (listener != null) {
			listener.onLoadFinished(this, code);
		}
	}

	protected abstract boolean isActionUrlEmpty();

	protected abstract boolean isPushInfoValid();

	protected abstract boolean buildNotification();

	protected abstract PushItem getPushItem();
}
