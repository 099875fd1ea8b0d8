/*
 * Sends single push-statistics records to StatEngine in real time through one lazily created
 * shared instance. Building that instance initialises the base SDK and registers the instance as
 * StatEngine's report listener, so each report's outcome comes back to onStatReportFinish, which
 * only logs the error code.
 */
package com.tencent.external.tmassistantsdk.notification.push2;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.external.tmassistantbase.core.init.BaseInitializer;
import com.tencent.external.tmassistantbase.jce.StatItem;
import com.tencent.external.tmassistantbase.jce.StatReportRequest;
import com.tencent.external.tmassistantbase.jce.StatReportResponse;
import com.tencent.external.tmassistantbase.util.TMLog;
import com.tencent.external.tmassistantsdk.notification.engine.StatEngine;
import com.tencent.external.tmassistantsdk.notification.listener.ReportListener;

import java.util.ArrayList;

public class PushReporter implements ReportListener
{
  private static PushReporter instance = null;
  /**
   * Filled by the field initializer before the constructor body runs, so setListener below already
   * has an engine to register on.
   */
  private StatEngine sender = StatEngine.getInstance();
  
  private PushReporter()
  {
    BaseInitializer.init();
    this.sender.setListener(this);
  }
  
  /**
   * Synchronized so concurrent first callers cannot each run the constructor and its
   * initialisation.
   */
  public static synchronized PushReporter getInstance()
  {
    if (instance == null) {
      instance = new PushReporter();
    }
    return instance;
  }
  
  public void reportRealtime(int type, String record)
  {
    // A negative type or a null or empty record is dropped silently; otherwise the record is
    // wrapped as a one-element StatItem inside a one-element list, e.g. type 3 and "x" send
    // [StatItem(3, ["x"])].
    if ((type >= 0) && (!TextUtils.isEmpty(record)))
    {
      ArrayList<String> records = new ArrayList<String>();
      records.add(record);
      StatItem item = new StatItem(type, records);
      ArrayList<StatItem> items = new ArrayList<StatItem>();
      items.add(item);
      Log.i("PushReport", "jxlhPush pushReprt realtime type = " + type + ", record.size= " + records.size() + ", records = " + record);
      this.sender.reportStats(items);
    }
  }
  
  @Override
  public void onStatReportFinish(StatReportRequest request, StatReportResponse response, int errorCode)
  {
    if (errorCode != 0) {
      TMLog.i("PushReport", "pushReport failed onReportFinish errorCode = " + errorCode);
    }
    TMLog.i("PushReport", "pushReport reportSucess onReportFinish errorCode = " + errorCode);
  }
}
