package com.tencent.external.tmassistantsdk.notification.util;

import android.content.Context;

import com.tencent.external.tmassistantbase.util.AppContext;

/** Ids of the cards' resources, looked up by name in the application's package; 0 when missing. */
public class NotificationResources {

	public static int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	public static int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public static int getViewId(String name) {
		return getId(name, "id");
	}

	private static int getId(String name, String type) {
		Context context = AppContext.getInstance().getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
