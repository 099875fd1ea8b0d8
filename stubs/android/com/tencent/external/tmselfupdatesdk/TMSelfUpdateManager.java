/*
 * Stand-in for the app store's self-update SDK (not served by any registry). It is not the
 * store and asks no store: checkSelfUpdate() reads a store record kept on this machine and
 * answers onUpdateInfoReceived on the main thread.
 *
 * Setting: the Java system property "selfupdate.record" names a properties file (UTF-8):
 *   versionCode=2            the version on record (required)
 *   apkSize=1048576          size of the new APK in bytes
 *   patchSize=0              size of a patch, if any
 *   newFeature=What is new
 *   downloadUrl=http://127.0.0.1:8080/update/MobileOrder_2.0_.apk
 * A versionCode above the app's own (from PackageManager) is reported as a new version
 * (status 0 with the record's values); otherwise, or with no property set, "no update"
 * (status 1); a record that cannot be read gives status 2.
 */
package com.tencent.external.tmselfupdatesdk;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.external.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class TMSelfUpdateManager {

	public static final String RECORD_PROPERTY = "selfupdate.record";

	private static TMSelfUpdateManager instance;

	private Application application;
	private ITMSelfUpdateListener listener;

	private TMSelfUpdateManager() {
	}

	public static synchronized TMSelfUpdateManager getInstance() {
		if (instance == null) {
			instance = new TMSelfUpdateManager();
		}
		return instance;
	}

	public synchronized void init(Application application, ITMSelfUpdateListener listener,
			YYBDownloadListener yybDownloadListener, Bundle extra) {
		this.application = application;
		this.listener = listener;
	}

	public void checkSelfUpdate() {
		final ITMSelfUpdateListener target;
		final Application app;
		synchronized (this) {
			target = listener;
			app = application;
		}
		if (target == null) {
			return;
		}
		final TMSelfUpdateUpdateInfo info = readRecord(app);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (TMSelfUpdateManager.this) {
					if (listener != target) {
						return; // destroyed or initialised anew meanwhile
					}
				}
				target.onUpdateInfoReceived(info);
			}
		});
	}

	public synchronized void destroy() {
		application = null;
		listener = null;
	}

	private static TMSelfUpdateUpdateInfo readRecord(Application app) {
		String path = System.getProperty(RECORD_PROPERTY);
		if (path == null || path.length() == 0) {
			return new TMSelfUpdateUpdateInfo(TMSelfUpdateUpdateInfo.STATUS_NO_UPDATE, 0, 0, null, null);
		}
		try {
			Properties record = new Properties();
			InputStream in = new FileInputStream(path);
			try {
				record.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
			int ownVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			if (Integer.parseInt(record.getProperty("versionCode").trim()) <= ownVersion) {
				return new TMSelfUpdateUpdateInfo(TMSelfUpdateUpdateInfo.STATUS_NO_UPDATE, 0, 0, null, null);
			}
			return new TMSelfUpdateUpdateInfo(TMSelfUpdateUpdateInfo.STATUS_NEW_VERSION,
					Long.parseLong(record.getProperty("apkSize", "0").trim()),
					Long.parseLong(record.getProperty("patchSize", "0").trim()),
					record.getProperty("newFeature", ""), record.getProperty("downloadUrl", ""));
		} catch (Exception e) {
			return new TMSelfUpdateUpdateInfo(TMSelfUpdateUpdateInfo.STATUS_CHECK_FAILED, 0, 0, null, null);
		}
	}
}
