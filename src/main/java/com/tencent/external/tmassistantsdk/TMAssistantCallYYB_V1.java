package com.tencent.external.tmassistantsdk;

import android.content.pm.PackageManager;

import com.tencent.external.tmassistantbase.util.AppContext;

/** Tells whether the store app is installed. */
public class TMAssistantCallYYB_V1 {

	public static final String STORE_PACKAGE = "com.tencent.android.qqdownloader";

	private static TMAssistantCallYYB_V1 instance;

	public static synchronized TMAssistantCallYYB_V1 getInstance() {
		if (instance == null) {
			instance = new TMAssistantCallYYB_V1();
		}
		return instance;
	}

	/** 0 when the store app is installed, 1 when it is not. */
	public int checkQQDownloaderInstalled() throws Exception {
		try {
			AppContext.getInstance().getContext().getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
			return 0;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}
}
