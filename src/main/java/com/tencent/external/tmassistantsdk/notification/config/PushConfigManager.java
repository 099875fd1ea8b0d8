/*
 * Stores the server's packed push and caller configs as Base64 strings in the SDK's preferences,
 * under the keys push_config and caller_config, and decodes them back through ProtocolPackage into
 * PushConfig and ActiveProcessConfig. A save and a get of one config share one key, so each save
 * replaces the earlier copy. AppContext must already hold a context, since every call reaches the
 * preferences through it.
 */
package com.tencent.external.tmassistantsdk.notification.config;

import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.external.tmassistantbase.common.ProtocolPackage;
import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushConfig;

/**
 * Keeps the packed push and caller configs the server sent (in the SDK's preferences) and answers
 * them decoded; null while none was kept.
 */
public class PushConfigManager {

	private static PushConfigManager instance;

	public static synchronized PushConfigManager getInstance() {
		if (instance == null) {
			instance = new PushConfigManager();
		}
		return instance;
	}

	public void savePushConfig(byte[] data) {
		save("push_config", data);
	}

	public void saveCallerConfig(byte[] data) {
		save("caller_config", data);
	}

	public PushConfig getPushConfig() {
		return (PushConfig) ProtocolPackage.bytesToJceStruct(load("push_config"), PushConfig.class);
	}

	public ActiveProcessConfig getActiveProcessConfig() {
		return (ActiveProcessConfig) ProtocolPackage.bytesToJceStruct(load("caller_config"), ActiveProcessConfig.class);
	}

	/**
	 * NO_WRAP keeps the Base64 on one line, and commit writes it synchronously before returning.
	 */
	private void save(String key, byte[] data) {
		AppContext.getInstance().getSharedPreferences().edit()
				.putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).commit();
	}

	/**
	 * Decodes with the same NO_WRAP flag that save used, so the stored string turns back into the
	 * exact bytes saved.
	 */
	private byte[] load(String key) {
		SharedPreferences preferences = AppContext.getInstance().getSharedPreferences();
		String value = preferences.getString(key, null);
		return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
	}
}
