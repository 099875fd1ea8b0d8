/*
 * Callback for a push request: it gets the GetPushRequest sent, the GetPushResponse received and
 * whether the request succeeded.
 */
package com.tencent.external.tmassistantsdk.notification.listener;

import com.tencent.external.tmassistantsdk.notification.protocol.jce.GetPushRequest;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.GetPushResponse;

public interface PushListener {
	void onPushRequestFinish(GetPushRequest request, GetPushResponse response, boolean isSucc);
}
