/*
 * Callback for a stat report, given the request sent, the response and an integer error code.
 */
package com.tencent.external.tmassistantsdk.notification.listener;

import com.tencent.external.tmassistantbase.jce.StatReportRequest;
import com.tencent.external.tmassistantbase.jce.StatReportResponse;

public interface ReportListener {
	void onStatReportFinish(StatReportRequest request, StatReportResponse response, int errorCode);
}
