/*
 * Wraps a list of stat items in a StatReportRequest, sends it, and reports an integer code to a
 * ReportListener. onFinished gives 0 for full success and the server ret when that is nonzero. It
 * gives the transport errorCode when that is nonzero. It gives -1 when the response body cannot be
 * unpacked and the transport reported no error.
 */
package com.tencent.external.tmassistantsdk.notification.engine;

import com.tencent.external.tmassistantbase.common.ProtocolPackage;
import com.tencent.external.tmassistantbase.jce.Request;
import com.tencent.external.tmassistantbase.jce.Response;
import com.tencent.external.tmassistantbase.jce.StatItem;
import com.tencent.external.tmassistantbase.jce.StatReportRequest;
import com.tencent.external.tmassistantbase.jce.StatReportResponse;
import com.tencent.external.tmassistantbase.network.BaseHttpRequest;
import com.tencent.external.tmassistantbase.util.TMLog;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.listener.ReportListener;

import java.util.ArrayList;

public class StatHttpRequest extends BaseHttpRequest {

	protected ReportListener listener = null;
	
	public void setListener(final ReportListener listener) {
		this.listener = listener;
	}
	
	public void send(final ArrayList<StatItem> statItemsList) {
		final StatReportRequest statReportRequest = new StatReportRequest();
		// The list goes in as it is. Because it is serialized in the next step, changes the caller
		// makes after send returns do not reach the sent bytes.
		statReportRequest.data = statItemsList;
		
		final byte[] bufRequest = ProtocolPackage.serializeRequest(ProtocolPackage.buildRequest(statReportRequest));
		
		Logger.info("GetPushHttpRequest", "jxlhPush sendStatReportRequest");
		super.sendRequest(bufRequest);
	}

	@Override
	protected void onFinished(final byte[] jceRequestBytes, final byte[] jceResponseBytes, final int errorCode) {
		TMLog.i("GetPushHttpRequest", "errorCode: " + errorCode);
		
		// No answer came, so errorCode is nonzero; the listener gets it, and StatEngine takes later
		// reports again.
		if (jceResponseBytes == null) {
			TMLog.i("GetPushHttpRequest", "response is null");
			listener.onStatReportFinish(null, null, errorCode);
			return;
		}
		
		final Response bufResponse = ProtocolPackage.unpackResponse(jceResponseBytes);
		final Request bufRequest = (Request) ProtocolPackage.bytesToJceStruct(jceRequestBytes, Request.class);
		// Decoded from the echoed request bytes, so the listener sees the report that was actually
		// sent.
		final StatReportRequest statReportRequest = (StatReportRequest) ProtocolPackage.bytesToJceStruct(bufRequest.body, StatReportRequest.class);
		
		if (bufResponse != null && bufResponse.body != null) {
			final StatReportResponse statReportResponse = (StatReportResponse) ProtocolPackage.unpackJceResponse(bufResponse.body, StatReportResponse.class);
			if (statReportResponse != null) {
				if (listener != null && errorCode == 0) {
					if (statReportResponse instanceof StatReportResponse) {
						if (statReportResponse.ret == 0) {
							listener.onStatReportFinish(statReportRequest, statReportResponse, 0);
						} else {
							// Example: ret 3 with errorCode 0 is passed on as code 3, together
							// with the response.
							listener.onStatReportFinish(statReportRequest, statReportResponse, statReportResponse.ret);
						}
					}
				} else {
					// A transport error takes precedence over any ret in the parsed response, and
					// the response is not passed on.
					listener.onStatReportFinish(statReportRequest, null, errorCode);
				}
			} else {
				// An answer that cannot be read is a failure too: -1 when the transport reported none.
				listener.onStatReportFinish(statReportRequest, null, errorCode != 0 ? errorCode : -1);
			}
		} else {
			// Example: an unreadable outer response with errorCode 0 is reported as -1, and with
			// errorCode 7 it is reported as 7.
			listener.onStatReportFinish(statReportRequest, null, errorCode != 0 ? errorCode : -1);
		}
		
		TMLog.i("GetPushHttpRequest", "exit");
	}

}
