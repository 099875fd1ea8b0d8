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

/**
 * Singleton that sends push statistics through StatEngine and is registered as that engine's
 * report listener.
 */
public class PushReporter implements ReportListener
{
  private static PushReporter instance = null;
  private StatEngine sender = StatEngine.getInstance();
  
  private PushReporter()
  {
    // Base initialization runs before the listener is registered, so it is done before any report
    // can finish.
    BaseInitializer.init();
    this.sender.setListener(this);
  }
  
  /**
   * Synchronized so that two threads making the first call still get a single instance.
   */
  public static synchronized PushReporter getInstance()
  {
    if (instance == null) {
      instance = new PushReporter();
    }
    PushReporter localPushReporter = instance;
    return localPushReporter;
  }
  
  public void reportRealtime(int paramInt, String paramString)
  {
    // A negative type or a null or empty record is dropped and nothing is sent.
    if ((paramInt >= 0) && (!TextUtils.isEmpty(paramString)))
    {
      ArrayList localArrayList = new ArrayList();
      localArrayList.add(paramString);
      // Each call sends one StatItem holding one record, so the logged record.size is always 1.
      StatItem localStatItem = new StatItem(paramInt, localArrayList);
      ArrayList localArrayList1 = new ArrayList();
      localArrayList1.add(localStatItem);
      Log.i("PushReport", "jxlhPush pushReprt realtime type = " + paramInt + ", record.size= " + localArrayList.size() + ", records = " + paramString);
      this.sender.reportStats(localArrayList1);
    }
  }
  
  @Override
  public void onStatReportFinish(StatReportRequest paramStatReportRequest, StatReportResponse paramStatReportResponse, int paramInt)
  {
    // A nonzero error code means the report failed.
    if (paramInt != 0) {
      TMLog.i("PushReport", "pushReport failed onReportFinish errorCode = " + paramInt);
    }
    TMLog.i("PushReport", "pushReport reportSucess onReportFinish errorCode = " + paramInt);
  }
}
