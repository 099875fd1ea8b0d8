/*
 * Sends statistics reports one at a time and forwards each result to one outside listener.
 * reportStats drops its items when a report is already pending. onStatReportFinish clears the
 * pending request, logs the outcome and passes its arguments on unchanged.
 */
package com.tencent.external.tmassistantsdk.notification.engine;

import com.tencent.external.tmassistantbase.jce.StatItem;
import com.tencent.external.tmassistantbase.jce.StatReportRequest;
import com.tencent.external.tmassistantbase.jce.StatReportResponse;
import com.tencent.external.tmassistantbase.util.TMLog;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.listener.ReportListener;

import java.util.ArrayList;

public class StatEngine implements ReportListener {

	protected static StatEngine instance;
	protected StatHttpRequest statRequest = null;
	
	/**
	 * Must be set before the first report finishes, because onStatReportFinish calls it without a
	 * check.
	 */
	protected ReportListener listener = null;
	
	protected StatEngine() {

	}

	public static synchronized StatEngine getInstance() {
		if (instance == null) {
			instance = new StatEngine();
		}
		return instance;
	}

	public void setListener(final ReportListener listener) {
		this.listener = listener;
	}

	public void reportStats(final ArrayList<StatItem> statItems) {
		// Items passed in while a report is pending are dropped, not queued.
		if (this.statRequest != null) {
			return;
		}

		this.statRequest = new StatHttpRequest();
		this.statRequest.setListener(this);
		this.statRequest.send(statItems);
	}

	@Override
	public void onStatReportFinish(final StatReportRequest statReportRequest, final StatReportResponse statReportResponse, final int errorCode) {
		// Cleared before forwarding, so the listener can start the next report from inside its
		// callback.
		this.statRequest = null;
		Logger.info("GetSettingEngine", "jxlhPush onStatReportFinish  httpRequest = null");
		
		if (errorCode == 0) {
			TMLog.i("GetSettingEngine", "statRort is success");
		} else {
			TMLog.i("GetSettingEngine", "statRort is error");
		}
		listener.onStatReportFinish(statReportRequest, statReportResponse, errorCode);
	}
}
