/*
 * Builds a push request from the stored PushConfig and a file of push ids already shown, sends it,
 * and reports the outcome to a PushListener. send turns each switch value into a typeMap key. When
 * type 3 is enabled, it also attaches the ids read from push_config.txt. With no usable config,
 * send reports failure at once and does not send. onFinished decodes the echoed request and the
 * response, then calls the listener exactly once. It reports success only when both the transport
 * errorCode and the server ret are 0.
 */
package com.tencent.external.tmassistantsdk.notification.engine;

import android.content.Context;

import com.tencent.external.tmassistantbase.common.ProtocolPackage;
import com.tencent.external.tmassistantbase.jce.Request;
import com.tencent.external.tmassistantbase.jce.Response;
import com.tencent.external.tmassistantbase.network.BaseHttpRequest;
import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.config.PushConfigManager;
import com.tencent.external.tmassistantsdk.notification.listener.PushListener;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.GetPushRequest;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.GetPushResponse;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.external.tmassistantsdk.notification.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PushHttpRequest extends BaseHttpRequest {

	/**
	 * Must be set before send, because a missing config makes send report failure through it right
	 * away.
	 */
	protected PushListener listener = null;
	
	public void setListener(final PushListener listener) {
		this.listener = listener;
	}

	public void send() {
		final GetPushRequest pushRequest = new GetPushRequest();
		// Used only in the failure log line.
		final Context context = AppContext.getInstance().getContext();
        final PushConfig pushConfig = PushConfigManager.getInstance().getPushConfig();

        // A config with no switch list, or an empty one, is reported as a failure like a missing
        // config.
        if (pushConfig != null && pushConfig.switchList != null && pushConfig.switchList.size() > 0) {
            final ArrayList<Integer> switchList = new ArrayList<>();
            // Each switch value becomes a key mapped to 1, and duplicates collapse: a switch list
            // of [3, 4, 3] gives {3=1, 4=1}.
            HashMap<Integer, Integer> typeMap = new HashMap<>();

            ArrayList<Integer> dataList = pushConfig.switchList;
            if (dataList != null && dataList.size() > 0) {
                for (Integer value : dataList) {
                    typeMap.put(value.intValue(), 1);
                }

                pushRequest.typeMap = typeMap;
            }

            Logger.info("GetPushHttpRequest", "jxlhPush request.typeMap = " + pushRequest.typeMap);

            // pushRequest.idList is assigned only when type 3 is present and the file holds a
            // push_idlist entry.
            final ArrayList<Long> idList = new ArrayList<>();

            String file = FileUtils.getConfigDir() + "/push_config.txt";

            // The map is read from push_config.txt under the config dir. Only its "push_idlist"
            // entry is used.
            final HashMap<String, String> pushIdMap = FileUtils.readMap(file);

            if (pushIdMap != null && pushIdMap.size() > 0) {
                // Shown ids are sent only when switch value 3 is enabled.
                if (pushRequest.typeMap != null && pushRequest.typeMap.containsKey(3)) {
                    final String idStr = pushIdMap.get("push_idlist");
                    if (idStr != null) {
                        // Ids are separated by colons. "12:34" gives [12, 34], "12:" gives [12]
                        // because split drops trailing empty pieces, and a lone "56" gives [56].
                        // Each piece must parse as a long; otherwise Long.parseLong throws
                        // NumberFormatException and no request is sent.
                        if (idStr.contains(":")) {
                            final String[] array = idStr.split(":");

                            // A string made only of colons, such as "::", splits into an empty
                            // array, so no ids are attached.
                            if (array.length > 0) {
                                for (int i = 0; i < array.length; i++) {
                                    long pushId = Long.parseLong(array[i]);
                                    idList.add(pushId);
                                    Logger.info("GetPushHttpRequest", "jxlhPush add showedPushId = " + pushId);
                                }
                                pushRequest.idList = idList;
                            }
                        } else {
                            long pushId = Long.parseLong(idStr);
                            idList.add(pushId);
                            pushRequest.idList = idList;
                        }
                    }
                }
            }

            // Serialized here, after typeMap and idList are set, so any change to pushRequest
            // after this line is not sent.
            final byte[] bufRequest = ProtocolPackage.serializeRequest(ProtocolPackage.buildRequest(pushRequest));
            Logger.info("GetPushHttpRequest", "jxlhPush sendPushRequest");
            super.sendRequest(bufRequest);
        } else {
            Logger.info("GetPushHttpRequest", "jxlhPush pushConfig error and not sendPushRequest " + " pushConfig="+pushConfig+",context="+context);
            // This call runs on the caller's thread inside send, before any network work.
            // PushEngine therefore clears its pending request and runs dispatchCachedPush before
            // requestPush returns.
            listener.onPushRequestFinish(null, null, false);
        }
	}

	@Override
	protected void onFinished(final byte[] jceRequestBytes, final byte[] jceResponseBytes, final int errorCode) {
        Logger.info("GetPushHttpRequest", "enter");
		Logger.info("GetPushHttpRequest", "errorCode: " + errorCode);
		
		// As in ConfigHttpRequest, a missing body is reported to the listener as a failure.
		if (jceResponseBytes == null) {
			Logger.info("GetPushHttpRequest", "jxlhPush response is null!");
            Logger.info("GetPushHttpRequest", "exit");
			listener.onPushRequestFinish(null, null, false);
			return;
		}
		
		final Response jceResp = ProtocolPackage.unpackResponse(jceResponseBytes);
		final Request req = (Request) ProtocolPackage.bytesToJceStruct(jceRequestBytes, Request.class);
		// Rebuilt from the echoed request bytes, so the listener receives the GetPushRequest that
		// produced this answer.
		final GetPushRequest jceRequest = (GetPushRequest) ProtocolPackage.bytesToJceStruct(req.body, GetPushRequest.class);
		GetPushResponse jceResponse = null;

        Logger.info("GetPushHttpRequest", "jxlhPush jceResp = " + jceResp);

        if (jceResp != null && jceResp.body != null) {
			jceResponse = (GetPushResponse) ProtocolPackage.unpackJceResponse(jceResp.body, GetPushResponse.class);
            Logger.info("GetPushHttpRequest", "jxlhPush after unpageageJceResponse jceResponse = " + jceResponse);
            if (jceResponse == null) {
				Logger.info("GetPushHttpRequest", "jxlhPush jceResponse is null");
				listener.onPushRequestFinish(null, null, false);
			} else {
				// With a nonzero errorCode, a parsed response is still reported as a failure.
				if (listener != null && errorCode == 0 && jceResponse instanceof GetPushResponse) {
					// A nonzero ret passes the parsed request and response with isSucc false.
					// PushEngine treats that like any failure and falls back to
					// dispatchCachedPush.
					if (jceResponse.ret == 0) {
                        Logger.info("GetPushHttpRequest", "jxlhPush onPushRequestFinish GetPushResponse = " + jceResponse);
						listener.onPushRequestFinish(jceRequest, jceResponse, true);
					} else {
						listener.onPushRequestFinish(jceRequest, jceResponse, false);
					}
				} else {
					listener.onPushRequestFinish(null, null, false);
				}
			}
		} else {
			Logger.info("GetPushHttpRequest", "jxlhPush jceResp is null");
			listener.onPushRequestFinish(null, null, false);
		}

        Logger.info("GetPushHttpRequest", "exit");
	}

}
