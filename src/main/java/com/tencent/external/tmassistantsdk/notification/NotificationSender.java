package com.tencent.external.tmassistantsdk.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.external.tmassistantsdk.notification.push.BasePushNotification;
import com.tencent.external.tmassistantsdk.notification.push.NotificationData;
import com.tencent.external.tmassistantsdk.notification.push.PushNotificationDetailCard;
import com.tencent.external.tmassistantsdk.notification.push.PushNotificationIconList;
import com.tencent.external.tmassistantsdk.notification.push.PushNotificationViewCard;
import com.tencent.external.tmassistantsdk.notification.util.FileUtils;

import java.util.HashMap;

/**
 * Shows pushes: builds the card of a push's template, posts it once its pictures are loaded and
 * records each shown push in push_config.txt (showed_count, last_showtime, push_idlist), which the
 * push timer and the push request read.
 */
public class NotificationSender {

	private static NotificationSender instance;

	/** Colours (0 keeps the card's own) and text sizes (sp) of the cards. */
	public StyleConfig styleConfig = new StyleConfig();

	public static class StyleConfig {
		public int titleColor;
		public int contentColor;
		public float titleTextSize = 14f;
		public float contentTextSize = 12f;
	}

	public static synchronized NotificationSender getInstance() {
		if (instance == null) {
			instance = new NotificationSender();
		}
		return instance;
	}

	/** Template 1 is the icon list card, 3 and 7 the detail card, any other the view card. */
	public void sendNotification(int notificationId, PushItem pushItem) {
		BasePushNotification card;
		switch (pushItem.pushTemplate) {
		case 1:
			card = new PushNotificationIconList(notificationId, pushItem);
			break;
		case 3:
		case 7:
			card = new PushNotificationDetailCard(notificationId, pushItem);
			break;
		default:
			card = new PushNotificationViewCard(notificationId, pushItem);
			break;
		}
		card.send();
	}

	/**
	 * Posts the notification and records the show: showed_count counts every shown push (it never
	 * restarts; the push timer stops at upperTimes), last_showtime is in ms, push_idlist lists the
	 * shown ids separated by ":".
	 */
	public synchronized void sendNotification(int notificationId, NotificationData data) {
		Context context = AppContext.getInstance().getContext();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, data.notification);
		Logger.info("NotificationSender", "jxlhPush notification shown, push id " + data.pushItem.id);

		String path = FileUtils.getConfigDir() + "/push_config.txt";
		HashMap<String, String> record = FileUtils.readMap(path);
		if (record == null) {
			record = new HashMap<String, String>();
		}
		String count = record.get("showed_count");
		String ids = record.get("push_idlist");
		record.put("showed_count", String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
		record.put("last_showtime", String.valueOf(System.currentTimeMillis()));
		record.put("push_idlist", ids == null || ids.length() == 0 ? String.valueOf(data.pushItem.id) : ids + ":" + data.pushItem.id);
		FileUtils.writeMap(record, path);
	}

	/** The request code of a card's right button, never the notification id the card's body uses. */
	public static int getRightButtonRequestCode(int notificationId) {
		return notificationId + 10000;
	}
}
