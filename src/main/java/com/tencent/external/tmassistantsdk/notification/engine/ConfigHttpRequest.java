/*
 * Asks the server for config types 1 and 2 and turns the transport result into exactly one
 * onConfigRequestFinish call. send builds and serializes a GetConfigRequest and hands the bytes to
 * BaseHttpRequest. onFinished rebuilds the original request from the echoed request bytes and
 * unpacks the response. It reports success only when both the transport errorCode and the server
 * ret are 0.
 */
package com.tencent.external.tmassistantsdk.notification.engine;

import com.tencent.external.tmassistantbase.common.ProtocolPackage;
import com.tencent.external.tmassistantbase.jce.GetConfigRequest;
import com.tencent.external.tmassistantbase.jce.GetConfigResponse;
import com.tencent.external.tmassistantbase.jce.Request;
import com.tencent.external.tmassistantbase.jce.Response;
import com.tencent.external.tmassistantbase.network.BaseHttpRequest;
import com.tencent.external.tmassistantbase.util.TMLog;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.listener.ConfigListener;

import java.util.ArrayList;

public class ConfigHttpRequest extends BaseHttpRequest {
	
	/**
	 * Must be set before send, because onFinished calls it on every path.
	 */
	protected ConfigListener listener = null;
	
	public void setListener(final ConfigListener listener) {
		this.listener = listener;
	}

	public void send() {
		final GetConfigRequest request = new GetConfigRequest();
		// Both types are requested in one round trip, and these are the two types that
		// ConfigEngine's switch handles.
		request.typeList = new ArrayList<>();
		request.typeList.add(1);
		request.typeList.add(2);

		final byte[] bufRequest = ProtocolPackage.serializeRequest(ProtocolPackage.buildRequest(request));

		Logger.info("GetPushHttpRequest", "jxlhPush sendPushConfigRequest begin...");
		super.sendRequest(bufRequest);
	}

	@Override
	protected void onFinished(final byte[] jceRequestBytes, final byte[] jceResponseBytes, final int errorCode) {
		Logger.info("GetPushHttpRequest", "jxlhPush GetConfigResponse onFinish errorCode: " + errorCode);

		// A missing answer is reported as a failure, so ConfigEngine takes later requests again.
		if (jceResponseBytes == null) {
			Logger.info("GetPushHttpRequest", "jxlhPush GetConfigResponse is null!");
			listener.onConfigRequestFinish(null, null, false);
			return;
		}

		final Response jceResp = ProtocolPackage.unpackResponse(jceResponseBytes);
		// Decoded back from jceRequestBytes, so the listener receives the GetConfigRequest that
		// produced this answer.
		final Request req = (Request) ProtocolPackage.bytesToJceStruct(jceRequestBytes, Request.class);
		final GetConfigRequest jceRequest = (GetConfigRequest) ProtocolPackage.bytesToJceStruct(req.body, GetConfigRequest.class);
		GetConfigResponse jceResponse = null;

		if (jceResp != null && jceResp.body != null) {
			jceResponse = (GetConfigResponse) ProtocolPackage.unpackJceResponse(jceResp.body, GetConfigResponse.class);
			if (jceResponse == null) {
				Logger.info("GetPushHttpRequest", "jxlhPush GetConfigResponse is null");
				listener.onConfigRequestFinish(null, null, false);
			} else {
				// Success needs errorCode 0 and ret 0. A nonzero ret from the server is reported as
				// failure, together with the response; a nonzero errorCode as failure alone.
				if (listener != null && errorCode == 0 && jceResponse instanceof GetConfigResponse) {
					if (jceResponse.ret == 0) {
						listener.onConfigRequestFinish(jceRequest, jceResponse, true);
					} else {
						listener.onConfigRequestFinish(jceRequest, jceResponse, false);
					}
				} else {
					listener.onConfigRequestFinish(null, null, false);
				}
			}
			
		} else {
			// Reached when the outer response or its body could not be unpacked.
			listener.onConfigRequestFinish(null, null, false);
		}
	
		TMLog.i("GetPushHttpRequest", "exit");
	}

}
