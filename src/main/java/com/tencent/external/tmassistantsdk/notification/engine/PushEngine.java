/*
 * Fetches push items from the server and shows one of them as a notification. requestPush allows
 * only one PushHttpRequest at a time, and onPushRequestFinish clears it when the result arrives.
 * On success, the first item in the list is sent to NotificationSender. A failed request or an
 * empty list goes to dispatchCachedPush instead. That method reads the stored PushConfig and calls
 * PushTimerJob.sendManagerPush for each 4 in its switch list.
 */
package com.tencent.external.tmassistantsdk.notification.engine;

import com.tencent.external.tmassistantbase.util.TMLog;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.PushTimerJob;
import com.tencent.external.tmassistantsdk.notification.NotificationSender;
import com.tencent.external.tmassistantsdk.notification.config.PushConfigManager;
import com.tencent.external.tmassistantsdk.notification.listener.PushListener;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.GetPushRequest;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.GetPushResponse;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;

import java.util.ArrayList;

public class PushEngine implements PushListener {

	protected static PushEngine instance;
	/**
	 * Non-null while a push request is pending, and reset by onPushRequestFinish.
	 */
	protected PushHttpRequest pushRequest = null;

	protected PushEngine() {

	}

	public static synchronized PushEngine getInstance() {
		if (instance == null) {
			instance = new PushEngine();
		}
		return instance;
	}

	public void requestPush() {
		if (pushRequest != null) {
			// 正在请求中
			Logger.info("GetPushEngine", "jxlhPush httpRequest is not null");
			return;
		}

		pushRequest = new PushHttpRequest();
		pushRequest.setListener(this);
		Logger.info("GetPushEngine", "jxlhPush GetPushEngine sendPushRequest");
		pushRequest.send();
	}

	@Override
	public void onPushRequestFinish(final GetPushRequest pushRequest, final GetPushResponse pushResponse, final boolean isSucc) {
		// The parameter shadows this field, so this. is needed. Clearing the field first lets the
		// next requestPush go out.
		this.pushRequest = null;

		if (isSucc) {
			if (pushResponse.pushItemList != null && pushResponse.pushItemList.size() > 0) {
				// Only the first item is used: with [a, b], a is shown and b is dropped. A null
				// first item triggers sendManagerPush directly, without checking the switch list
				// the way dispatchCachedPush does.
				PushItem pushItem = pushResponse.pushItemList.get(0);
				if (pushItem != null) {
					Logger.info("GetPushEngine", "jxlhPush sendNotification ");
					NotificationSender.getInstance().sendNotification(115, pushItem);
				} else {
					Logger.info("GetPushEngine", "jxlhPush onPushRequestFinish pushItem is null");
					PushTimerJob.getInstance().sendManagerPush();
				}
			} else {

				TMLog.i("GetPushEngine",
						"jxlhPush pushRequest failed and response.pushItemList size = "
								+ (pushResponse.pushItemList == null ? 0 : pushResponse.pushItemList.size()));
				dispatchCachedPush();
			}
		} else {
			Logger.info("GetPushEngine", "jxlhPush onPushRequestFinish isSucc =" + isSucc);
			dispatchCachedPush();
		}
	}

    public void dispatchCachedPush(){
        PushConfig pushConfig = PushConfigManager.getInstance().getPushConfig();

        // No stored config means no fallback at all.
        if (pushConfig == null) {
            Logger.info("GetPushEngine", "jxlhPush getManagerPush pushConfig is null");
            return;
        }

        final ArrayList<Integer> switchList = pushConfig.switchList;
        if (switchList != null && switchList.size() > 0) {
            Logger.info("GetPushEngine", "jxlhPush getManagerPush switchList = " + switchList);
            // Each 4 triggers one sendManagerPush, so [4, 4] sends twice and [1, 3] sends nothing.
            for (int switchValue : switchList) {
                switch (switchValue) {
                    case 4:
                        PushTimerJob.getInstance().sendManagerPush();
                        break;
                }
            }
        }
    }

}
