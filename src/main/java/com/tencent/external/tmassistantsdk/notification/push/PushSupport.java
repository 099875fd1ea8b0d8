package com.tencent.external.tmassistantsdk.notification.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.external.tmassistantsdk.notification.task.LoadListener;
import com.tencent.external.tmassistantsdk.notification.task.QueueListener;
import com.tencent.external.tmassistantsdk.notification.util.NotificationResources;

/** Tells the notification that all its pictures are loaded (code 0) or that one failed. */
class NotificationLoadCallback implements QueueListener {
	private final BasePushNotification owner;

	NotificationLoadCallback(BasePushNotification owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete(int code) {
		owner.onLoadFinished(code);
	}
}

/** Builds the notification around a card. */
class NotificationFactory {
	@SuppressWarnings("deprecation")
	static Notification createNotification(Context context, int smallIcon, RemoteViews content, CharSequence ticker,
			long when, PendingIntent contentIntent, PendingIntent deleteIntent, boolean autoCancel, boolean ongoing) {
		return new Notification.Builder(context).setSmallIcon(smallIcon).setContent(content).setTicker(ticker)
				.setWhen(when).setContentIntent(contentIntent).setDeleteIntent(deleteIntent)
				.setAutoCancel(autoCancel).setOngoing(ongoing).build();
	}
}

/** Puts the loaded picture into the card's big icon. */
class ImageLoadCallback implements LoadListener {
	private final PushNotification owner;

	ImageLoadCallback(PushNotification owner) {
		this.owner = owner;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			owner.smallView.setImageViewBitmap(NotificationResources.getViewId("big_icon"), bitmap);
		}
	}
}

/** Puts a loaded icon into its slot of the icon list and shows the slot. */
class IconLoadCallback implements LoadListener {
	private final RemoteViews parent;
	private final int[] ids;
	private final int index;

	IconLoadCallback(PushNotificationIconList owner, RemoteViews parent, int[] ids, int index) {
		this.parent = parent;
		this.ids = ids;
		this.index = index;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			parent.setImageViewBitmap(ids[index], bitmap);
			parent.setViewVisibility(ids[index], View.VISIBLE);
		}
	}
}
