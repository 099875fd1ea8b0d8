/*
 * Stand-in for the app store's self-update SDK listener (not served by any registry): the
 * answer to TMSelfUpdateManager.checkSelfUpdate(). The stand-in downloads nothing, so only
 * onUpdateInfoReceived is ever called.
 */
package com.tencent.external.tmselfupdatesdk;

import com.tencent.external.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public interface ITMSelfUpdateListener {

	void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);

	void onDownloadAppProgressChanged(long total, long current);

	void onDownloadAppStateChanged(int state, int errType, String msg);
}
