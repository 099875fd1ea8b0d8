/*
 * Shared base for the card-style push notifications: it validates the push item, builds the
 * collapsed RemoteViews, wraps them in a Notification, and creates the pending intents that send
 * taps, button clicks and dismissals to NotificationService. buildNotification fixes the order. A
 * subclass's buildCard must create smallView through initLayout, then buildRightButton adds into
 * it, the Notification is made from it, and buildDetailContent runs last because it needs that
 * Notification. Image loads are only queued during building and run once send starts the queue.
 * Style colors and text sizes come from the sender's style config at construction.
 */
package com.tencent.external.tmassistantsdk.notification.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantbase.util.TMLog;
import com.tencent.external.tmassistantsdk.notification.NotificationService;
import com.tencent.external.tmassistantsdk.notification.NotificationSender;
import com.tencent.external.tmassistantsdk.notification.PushNotificationCallback;
import com.tencent.external.tmassistantsdk.notification.config.UrlParams;
import com.tencent.external.tmassistantsdk.notification.task.ImageLoader;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.ImgInfo;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.external.tmassistantsdk.notification.util.NotificationResources;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class PushNotification extends BasePushNotification {
	protected PushItem pushItem = null;
	protected Button button = null;
	protected ArrayList<String> autoUpdateAppList = null;
	protected int pushTemplate;

	protected RemoteViews smallView = null;
	protected RemoteViews rightView = null;
	protected RemoteViews detailView = null;

	/**
	 * Read once when the class loads; createRemoteViews takes its package name from it.
	 */
	private static Context context = AppContext.getInstance().getContext();
	protected PushNotificationCallback notificationHelper = null;
	protected Integer titleColor = null;
	protected Integer contentColor = null;
	/**
	 * -1 marks sizes never set; initLayout and fillContentText apply a size only when it is above
	 * 0.
	 */
	protected float titleTextSize = -1;
	protected float contentTextSize = -1;

	/**
	 * With no style config, both colors become 0 and both sizes 0f. In initLayout a color of 0
	 * means keep the layout's own color, and a size of 0 or less the layout's own size. With a null
	 * pushItem, the colors stay null and the sizes stay -1.
	 */
	public PushNotification(int notificationId, PushItem pushItem) {
		super(notificationId);
		TMLog.d("PushNotification", "PushNotification()");
		if (pushItem != null) {
			this.pushItem = pushItem;
			this.button = pushItem.button;
			this.pushTemplate = pushItem.pushTemplate;

			NotificationSender sender = NotificationSender.getInstance();
			this.titleColor = sender.styleConfig != null ? sender.styleConfig.titleColor : 0;
			this.contentColor = sender.styleConfig != null ? sender.styleConfig.contentColor : 0;

			this.titleTextSize = sender.styleConfig != null ? sender.styleConfig.titleTextSize : 0f;
			this.contentTextSize = sender.styleConfig != null ? sender.styleConfig.contentTextSize : 0f;
		}
	}

	protected abstract boolean buildCard();

	protected abstract boolean buildRightButton();

	protected boolean buildDetailContent() {
		return true;
	}

	/**
	 * Any step returning false stops the build, and send then reports code 6.
	 */
	protected boolean buildNotification() {
		if (!buildCard()) {
			return false;
		}
		if (!buildRightButton()) {
			return false;
		}

		String title = pushItem != null ? pushItem.title : "";

		int logoId = NotificationResources.getDrawableId("logo32");
		notification = NotificationFactory.createNotification(AppContext.getInstance().getContext(), logoId,
				smallView, Html.fromHtml(title),
				System.currentTimeMillis(), getContentIntent(), getDeleteIntent(),
				true, false);

		if (notification == null) {
			Logger.info("pushNotification", "jxlhPush 构造Notification失败");
			return false;
		}

		if (!buildDetailContent()) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean isActionUrlEmpty() {
		// Also true when pushItem is null, so send reports code 7 before any other check touches
		// the item.
		if (this.pushItem == null || this.pushItem.actionUrl == null || TextUtils.isEmpty(pushItem.actionUrl)) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isPushInfoValid() {
		if (this.pushItem == null) {
			return false;
		}

		TMLog.d("AppUpdateEngine",
				"pushInfo id=" + this.pushItem.id + " type=" + this.pushItem.type + " template=" + (int) this.pushItem.pushTemplate);

		if (TextUtils.isEmpty(pushItem.title)) {
			Logger.debug("AppUpdateEngine", "jxlhPush title 为空导致push无法显示！！");
			return false;
		}

		return true;
	}

	protected void initLayout(String cardLayoutName) {
		smallView = createRemoteViews(NotificationResources.getLayoutId(cardLayoutName));

		// Picks a faint or nearly opaque white background from the title color's luma, 0.299R +
		// 0.587G + 0.114B. For 0xFF808080 the luma is 128, above 50, so the background is
		// 0x14FFFFFF; for 0xFF202020 it is 32 and the hex string is 0x202020, so it is 0xCCFFFFFF.
		if (titleColor != null && titleColor != 0) {

			int r = Color.red(titleColor);
			int g = Color.green(titleColor);
			int b = Color.blue(titleColor);

			String color = PushNotification.colorToHex(titleColor);
			Double gray = 0.299 * r + 0.587 * g + 0.114 * b;

			boolean isWhite = (gray > 50) ||
					(color != null && color.contains("FFFFFF"));

			if (isWhite) {
				smallView.setInt(NotificationResources.getViewId("root"), "setBackgroundColor", 0x14FFFFFF);
			} else {
				smallView.setInt(NotificationResources.getViewId("root"), "setBackgroundColor", 0xCCFFFFFF);
			}
		}

		// The style's title color also colors the title text.
		if (titleColor != null && titleColor != 0) {
			smallView.setTextColor(NotificationResources.getViewId("title"), titleColor);
		}

		if (titleTextSize > 0) {
			smallView.setFloat(NotificationResources.getViewId("title"), "setTextSize", titleTextSize);
		}

		String title = pushItem != null ? pushItem.title : "";
		smallView.setTextViewText(NotificationResources.getViewId("title"), Html.fromHtml(title));

		ImgInfo img = null;
		if (pushItem != null) {
			img = pushItem.imgInfo;
		}

		// Type 4 shows a bundled drawable chosen by the action URL and queues no image load; a URL
		// matching neither parameter leaves the resource id 0. This branch reads pushItem.type and
		// actionUrl directly, so it needs a non-null item and URL, which send's earlier checks
		// ensure.
		if (pushItem.type == 4) {
			int iconResourceId = 0;

			if (pushItem.actionUrl.contains(UrlParams.mobileAccel)) {
				iconResourceId = NotificationResources.getDrawableId("icon_speedup");

			} else if (pushItem.actionUrl.contains(UrlParams.spaceClean)) {

				iconResourceId = NotificationResources.getDrawableId("icon_clean");
			}

			smallView.setImageViewResource(NotificationResources.getViewId("big_icon"), iconResourceId);
			return;
		}

		// A missing or empty image, or one of type 7, is replaced by a type 2 image with fixed
		// data.
		if (img == null || img.data == null || TextUtils.isEmpty(img.data) || img.type == 7) {
			img = new ImgInfo();
			img.type = 2;
			img.data = "com.tencent.android.qqdownloader";
		}

		// The load is only queued here; it runs when send calls loadAll, and ImageLoadCallback
		// receives the result for this notification.
		ImageLoader task = new ImageLoader(img);
		task.setLoadListener(new ImageLoadCallback(this));
		addTask(task);
	}

	protected void fillContentText() {
		// Needs smallView from initLayout; called earlier it does nothing.
		if (smallView == null) {
			return;
		}

		if (contentColor != null && contentColor != 0) {
			smallView.setTextColor(NotificationResources.getViewId("content"), contentColor);
		}

		if (contentTextSize > 0) {
			smallView.setFloat(NotificationResources.getViewId("content"), "setTextSize", contentTextSize);
		}

		String content = pushItem != null ? pushItem.content : "";

		smallView.setTextViewText(NotificationResources.getViewId("content"), Html.fromHtml(content));
	}

	/**
	 * Uses notificationId as the request code. FLAG_CANCEL_CURRENT cancels an earlier matching
	 * pending intent, so a resent notification with the same id carries the new extras. Returns
	 * null for a null pushItem.
	 */
	protected PendingIntent getContentIntent() {
		PendingIntent content = null;

		if (pushItem != null) {
			Intent intent = createActionIntent(pushItem.actionUrl, false);
			intent.putExtra("notification_push_from_right_button", false);
			content = PendingIntent.getService(
					AppContext.getInstance().getContext(), notificationId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return content;
	}

	protected PendingIntent getRightButtonIntent() {
		// If the button has no action URL, falls back to the push item's own button; callers must
		// set button first, as every buildRightButton shown does.
		if (pushItem != null && (button.actionUrl == null || TextUtils.isEmpty(button.actionUrl))) {
			button = pushItem.button;
		}

		// Content and button intents both target NotificationService with no action, so Android
		// would treat them as the same pending intent; with one request code, FLAG_CANCEL_CURRENT
		// on one would cancel the other.
		int requestCode = NotificationSender.getRightButtonRequestCode(notificationId);
		Intent intent = createActionIntent(button.actionUrl, true);
		intent.putExtra("notification_push_from_right_button", true);
		// requestCode 与 getContentIntent() 的不同
		PendingIntent rightButtonIntent = PendingIntent.getService(
				AppContext.getInstance().getContext(), requestCode, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return rightButtonIntent;
	}

	/**
	 * Builds the intent shared by the content and button pending intents. The notification id is
	 * always added, push item fields only when there is an item, and the action only when
	 * non-empty. The auto-update list goes only on button intents and only when non-empty, as
	 * filled by PushNotificationIconList.fillAutoUpdateList.
	 */
	public Intent createActionIntent(String action, boolean isFromRightButton) {
		Intent intent = new Intent(AppContext.getInstance().getContext(), NotificationService.class);
		intent.putExtra("notification_id", notificationId);

		if (pushItem != null) {
			intent.putExtra("notification_push_id", pushItem.id);
			intent.putExtra("notification_push_template", (int) pushItem.pushTemplate);
			intent.putExtra("notification_push_type", pushItem.type);
			intent.putExtra("notification_push_TITLE", pushItem.title);
			intent.putExtra("notification_push_CONTENT", pushItem.content);
		}

		if (action != null && !TextUtils.isEmpty(action)) {
			intent.putExtra("notification_action", action);
		}

		if (isFromRightButton && this.autoUpdateAppList != null && this.autoUpdateAppList.size() > 0) {
			TMLog.d("pushdev", "getMinorIntent: autoUpdateAppList.size(): " + autoUpdateAppList.size());
			intent.putStringArrayListExtra(UrlParams.pushUpdateAppList, autoUpdateAppList);
		}

		return intent;
	}

	/**
	 * Shares notificationId as request code with the content intent, but ACTION_DELETE makes the
	 * two intents differ, so neither cancels the other.
	 */
	protected PendingIntent getDeleteIntent() {
		if (pushItem == null) {
			return null;
		}

		Intent intent = new Intent(AppContext.getInstance().getContext(), NotificationService.class);
		intent.setAction(Intent.ACTION_DELETE);
		intent.putExtra("notification_id", notificationId);
		intent.putExtra("notification_push_id", pushItem.id);
		intent.putExtra("notification_push_type", pushItem.type);
		intent.putExtra("notification_push_TITLE", pushItem.title);
		intent.putExtra("notification_push_CONTENT", pushItem.content);

		return PendingIntent.getService(
				AppContext.getInstance().getContext(), notificationId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Returns false for a null argument, and true without changing anything below API 16.
	 * Otherwise it writes the Notification fields bigContentView and priority by reflection,
	 * raising priority to PRIORITY_MAX. Both fields are looked up before either is set, so a
	 * missing one makes getDeclaredField throw and the method returns false with nothing changed.
	 */
	public static boolean setBigContentView(Notification notification, RemoteViews bigContentView) {
		if (notification == null || bigContentView == null) {
			return false;
		}

		if (Build.VERSION.SDK_INT < 16) {
			return true;
		}

		try {
			Field bigContentViewField = notification.getClass().getDeclaredField("bigContentView");
			Field priorityField = notification.getClass().getDeclaredField("priority");
			if (bigContentViewField != null) {
				bigContentViewField.setAccessible(true);
				bigContentViewField.set(notification, bigContentView);
			}

			if (priorityField != null) {
				priorityField.setAccessible(true);

				// 设置 priority 为最高
				priorityField.set(notification, Notification.PRIORITY_MAX);
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static RemoteViews createRemoteViews(int layoutId) {
		return new RemoteViews(context.getPackageName(), layoutId);
	}

	@Override
	protected PushItem getPushItem() {
		return pushItem;
	}

	// 颜色转换
	public static String colorToHex(int color) {
		StringBuilder sb = new StringBuilder();
		String hexRed = Integer.toHexString(Color.red(color));
		String hexGreen = Integer.toHexString(Color.green(color));
		String hexBlue = Integer.toHexString(Color.blue(color));
		if (hexRed.length() == 1) {
			hexRed = "0" + hexRed;
		}
		if (hexGreen.length() == 1) {
			hexGreen = "0" + hexGreen;
		}

		if (hexBlue.length() == 1) {
			hexBlue = "0" + hexBlue;
		}
		hexRed = hexRed.toUpperCase();
		hexGreen = hexGreen.toUpperCase();
		hexBlue = hexBlue.toUpperCase();
		sb.append("0x");
		sb.append(hexRed);
		sb.append(hexGreen);
		sb.append(hexBlue);
		Logger.debug("pushColor", "pushColor : " + sb);
		return sb.toString();
	}

}
