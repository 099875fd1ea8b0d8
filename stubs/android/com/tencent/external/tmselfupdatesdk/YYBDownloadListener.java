/*
 * Stand-in for the app store's self-update SDK listener for downloads of the store app itself
 * (not served by any registry). The stand-in downloads no store app, so none of these is called.
 */
package com.tencent.external.tmselfupdatesdk;

public interface YYBDownloadListener {

	void onCheckDownloadYYBState(String packageName, int state, long total, long current);

	void onDownloadYYBProgressChanged(String packageName, long total, long current);

	void onDownloadYYBStateChanged(String packageName, int state, int errType, String msg);
}
