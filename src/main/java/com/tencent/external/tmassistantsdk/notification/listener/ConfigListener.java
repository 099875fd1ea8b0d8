/*
 * Callback for a config request, given the request sent, the server's response and whether it
 * succeeded.
 */
package com.tencent.external.tmassistantsdk.notification.listener;

import com.tencent.external.tmassistantbase.jce.GetConfigRequest;
import com.tencent.external.tmassistantbase.jce.GetConfigResponse;

public interface ConfigListener {
	void onConfigRequestFinish(GetConfigRequest request, GetConfigResponse response, boolean isSucc);
}
