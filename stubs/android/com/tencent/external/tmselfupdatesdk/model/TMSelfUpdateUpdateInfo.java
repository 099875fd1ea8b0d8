/*
 * Stand-in for the app store's self-update SDK answer (not served by any registry): what
 * TMSelfUpdateManager.checkSelfUpdate() found. Status 0: a newer version is on record;
 * 1: no newer version; 2: the record could not be read.
 */
package com.tencent.external.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {

	public static final int STATUS_NEW_VERSION = 0;
	public static final int STATUS_NO_UPDATE = 1;
	public static final int STATUS_CHECK_FAILED = 2;

	private final int status;
	private final long newApkSize;
	private final long patchSize;
	private final String newFeature;
	private final String updateDownloadUrl;

	public TMSelfUpdateUpdateInfo(int status, long newApkSize, long patchSize, String newFeature,
			String updateDownloadUrl) {
		this.status = status;
		this.newApkSize = newApkSize;
		this.patchSize = patchSize;
		this.newFeature = newFeature;
		this.updateDownloadUrl = updateDownloadUrl;
	}

	public int getStatus() {
		return status;
	}

	public long getNewApkSize() {
		return newApkSize;
	}

	public long getPatchSize() {
		return patchSize;
	}

	public String getNewFeature() {
		return newFeature;
	}

	public String getUpdateDownloadUrl() {
		return updateDownloadUrl;
	}
}
