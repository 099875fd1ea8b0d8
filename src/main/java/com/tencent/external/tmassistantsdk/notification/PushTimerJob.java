package com.tencent.external.tmassistantsdk.notification;

import android.app.ActivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.TMAssistantCallYYB_V1;
import com.tencent.external.tmassistantsdk.TMAssistantCallYYB_V2;
import com.tencent.external.tmassistantsdk.notification.config.PushConfigManager;
import com.tencent.external.tmassistantsdk.notification.engine.PushEngine;
import com.tencent.external.tmassistantsdk.notification.timer.TimerJob;
import com.tencent.external.tmassistantsdk.notification.util.FileUtils;
import com.tencent.external.tmassistantsdk.notification.util.JsonParser;
import com.tencent.external.tmassistantsdk.notification.util.MemoryInfo;
import com.tencent.external.tmassistantsdk.notification.util.NotificationsUtils;
import com.tencent.external.tmassistantsdk.notification.util.SizeFormatter;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushMsgCfg;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushMsgItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

/**
 * Timer job that decides whether to raise a promotional push: a locally built memory or cleanup
 * notice, or a request to PushEngine.
 */
public class PushTimerJob extends TimerJob
{
  /**
   * When set, the next execute skips its checks and clears the flag, so it suppresses exactly one
   * run.
   */
  public static boolean pushPending = false;
  public static PushTimerJob instance = null;
  private boolean working = false;
  /**
   * Millisecond timestamps of the last memory and cleanup pushes; shouldPush reloads them from
   * push_manager_config.txt before each check.
   */
  long lastMemPushTime = 0L;
  long lastRubbishPushTime = 0L;
  private PushConfig pushConfig = null;

  public PushTimerJob()
  {
    this.pushConfig = PushConfigManager.getInstance().getPushConfig();
  }

  /**
   * Lazily created singleton; synchronized so concurrent callers share one instance.
   */
  public static synchronized PushTimerJob getInstance()
  {
    if (instance == null)
      instance = new PushTimerJob();
    return instance;
  }

  public boolean isWorking()
  {
    return this.working;
  }

  @Override
  public void execute()
  {
    Logger.debug("GetPushTimerJob", "jxlhPush GetPushItemTimerJob works and getPush...");
    this.working = true;
    PushConfig localPushConfig = PushConfigManager.getInstance().getPushConfig();
    Logger.debug("GetPushTimerJob", "jxlhPush timJobWork pushConfig = " + localPushConfig);
    if (localPushConfig == null)
    {
      Logger.warn("GetPushTimerJob", "jxlhPush pushConfig为空,上下文context=" + AppContext.getInstance().getContext());
      this.working = false;
      return;
    }
    // Both a pending flag and an hour outside the configured window skip the run; pushPending is
    // still cleared below.
    if ((!pushPending) && (isDuringEffectiveTime()))
    {
      // seconds since the last shown push; stays the current time if nothing was shown yet
      long l = System.currentTimeMillis();
      String str1 = FileUtils.getConfigDir() + "/push_config.txt";
      HashMap localHashMap = new HashMap();
      localHashMap = FileUtils.readMap(str1);
      int i;
      if (localHashMap != null)
      {
        String str3 = (String)localHashMap.get("showed_count");
        if (str3 != null)
          i = Integer.parseInt(str3);
        else
          i = 0;
        String str5 = (String)localHashMap.get("last_showtime");
        if (str5 != null)
          l = (l - Long.parseLong(str5)) / 1000L + 5L;
      }
      else
      {
        Logger.debug("GetPushTimerJob", "jxlhPush map is null");
        i = 0;
      }
      Logger.debug("GetPushTimerJob", "jxlhPush pushConfig.upperTimes = " + localPushConfig.upperTimes);
      Logger.debug("GetPushTimerJob", "jxlhPush showedCount = " + i);
      boolean bool = NotificationsUtils.isNotificationAllowed(AppContext.getInstance().getContext());
      Logger.debug("GetPushTimerJob", "jxlhPush isSysPushClose = " + bool);
      Logger.debug("GetPushTimerJob", "jxlhPush passTime = " + l);
      Logger.debug("GetPushTimerJob", "jxlhPush pushConfig.interval = " + localPushConfig.interval);
      Logger.debug("GetPushTimerJob", "jxlhPush isYYBInstalled = " + isYYBInstalled());
      // All four must hold: under the show cap, interval elapsed, notifications enabled and the
      // store app installed.
      if ((i < localPushConfig.upperTimes) && (l >= localPushConfig.interval) && (bool) && (isYYBInstalled()))
      {
        Logger.debug("GetPushTimerJob", "jxlhPush 已满足push下发条件下面请求push, push开关list=" + localPushConfig.switchList);
        // A first switch entry of 4 selects the locally built manager push; anything else asks the
        // server through PushEngine.
        if ((localPushConfig.switchList != null) && (localPushConfig.switchList.size() > 0) && (localPushConfig.switchList.get(0).intValue() == 4))
        {
          sendManagerPush();
        }
        else
        {
          Logger.debug("GetPushTimerJob", "jxlhPush work and GetPushEngine sendRequest...");
          PushEngine.getInstance().requestPush();
        }
      }
      else
      {
        Logger.warn("GetPushTimerJob", "jxlhPush 请检查时间间隔、显示次数以及应用宝是否安装....");
      }
    }
    pushPending = false;
    this.working = false;
  }

  public void sendManagerPush()
  {
    Logger.debug("GetPushTimerJob", "jxlhPush 管理push打开,现请求管理push...");
    String str = FileUtils.getManagerDir() + "/push_manager.txt";
    ArrayList<PushMsgItem> localArrayList = new ArrayList<>();
    PushMsgCfg localPushMsgCfg = (PushMsgCfg)JsonParser.fromJson(FileUtils.readString(str), PushMsgCfg.class);
    // Only message types 2 (memory) and 4 (cleanup) are kept; pickPushItem maps them to ids 0 and
    // 1.
    if ((localPushMsgCfg != null) && (localPushMsgCfg.pushMsgList.size() > 0))
    {
      for (PushMsgItem localPushMsgItem : localPushMsgCfg.pushMsgList)
      {
        if ((localPushMsgItem.type == 2) || (localPushMsgItem.type == 4))
          localArrayList.add(localPushMsgItem);
      }
    }
    PushItem localPushItem = pickPushItem(localArrayList);
    // When no configured message passes shouldPush, fall back to the built-in texts, trying
    // cleanup first and then memory.
    if (localPushItem == null)
      localPushItem = buildPushItem(2);
    if (localPushItem != null)
    {
      Logger.info("GetPushTimerJob", "jxlhPush  管理pushItem=" + localPushItem);
      NotificationSender.getInstance().sendNotification(115, localPushItem);
    }
    else
    {
      Logger.warn("GetPushTimerJob", "jxlhPush  管理push打开,管理push未获取,请检查管理push获取条件是否已触发....");
    }
  }

  /**
   * Gatekeeper for id 0 (memory) and id 1 (cleanup). On success it records the push time in
   * push_manager_config.txt before any notification is shown, and fills "$para" in the title and
   * content. Any other id returns false.
   */
  private boolean shouldPush(PushItem paramPushItem, PushMsgItem paramPushMsgItem)
  {
    String str = FileUtils.getManagerDir() + "/push_manager_config.txt";
    HashMap localHashMap = FileUtils.readMap(str);
    if (localHashMap == null)
      localHashMap = new HashMap();
    if (paramPushItem != null)
    {
      boolean bool;
      switch ((int)paramPushItem.id)
      {
      case 0:
      {
        String str1 = (String)localHashMap.get("last_mem_push_time");
        // timeGap is in hours; with the default 8 the gap is 8 * 3,600,000 = 28,800,000 ms.
        double d = paramPushMsgItem != null ? paramPushMsgItem.timeGap : 8.0D;
        if (!TextUtils.isEmpty(str1))
          this.lastMemPushTime = Long.parseLong(str1);
        if (System.currentTimeMillis() - this.lastMemPushTime < d * 60.0D * 60.0D * 1000.0D)
        {
          Logger.info("GetPushTimerJob", "jxlhPush  手机加速push的时间间隔内，不出push");
          break;
        }
        int j = 50;
        try
        {
          // A missing key makes parseInt throw, which keeps the default of 50.
          j = Integer.parseInt((String)localHashMap.get("mem_push_threshold"));
        }
        catch (Exception localException)
        {
          // keep the default threshold
        }
        ActivityManager localActivityManager = (ActivityManager)AppContext.getInstance().getContext().getSystemService("activity");
        ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
        localActivityManager.getMemoryInfo(localMemoryInfo);
        if (Build.VERSION.SDK_INT > 16)
        {
          try
          {
            if ((localMemoryInfo != null) && (!localMemoryInfo.lowMemory))
            {
              // Push when free memory is at or below the larger of the system threshold and (100 -
              // j)% of total. For 4 GiB total and j = 50 that is 2 GiB.
              long l = localMemoryInfo.totalMem * (100 - j) / 100L;
              long l1 = localMemoryInfo.threshold > l ? localMemoryInfo.threshold : l;
              bool = localMemoryInfo.availMem <= l1;
            }
            else
            {
              bool = false;
            }
          }
          catch (Throwable localThrowable)
          {
            bool = false;
          }
        }
        else
        {
          // At API 16 and below total memory comes from MemoryInfo.refresh() instead of
          // ActivityManager.MemoryInfo.totalMem.
          try
          {
            MemoryInfo.refresh();
            long l = MemoryInfo.getTotalMemory() * (100 - j) / 100L;
            long l1 = localMemoryInfo.threshold > l ? localMemoryInfo.threshold : l;
            bool = localMemoryInfo.availMem <= l1;
          }
          catch (Throwable localThrowable)
          {
            bool = false;
          }
        }
        if (bool)
        {
          this.lastMemPushTime = System.currentTimeMillis();
          localHashMap.put("last_mem_push_time", "" + System.currentTimeMillis());
          FileUtils.writeMap(localHashMap, str);
          if ((paramPushItem.title != null) && (paramPushItem.title.contains("$para")))
            paramPushItem.title = paramPushItem.title.replace("$para", "75%");
          if ((paramPushItem.content != null) && (paramPushItem.content.contains("$para")))
            paramPushItem.content = paramPushItem.content.replace("$para", "75%");
          return bool;
        }
        Logger.info("GetPushTimerJob", "jxlhPush  手机加速push的手机内存足够，不出push");
        return bool;
      }
      case 1:
      {
        String str1 = (String)localHashMap.get("last_rubblish_push_time");
        String str2 = (String)localHashMap.get("last_rubblish_scan_size");
        double d = paramPushMsgItem != null ? paramPushMsgItem.timeGap : 6.0D;
        if (!TextUtils.isEmpty(str1))
          this.lastRubbishPushTime = Long.parseLong(str1);
        // No recorded push time always passes the time check.
        if ((System.currentTimeMillis() - this.lastRubbishPushTime > d * 60.0D * 60.0D * 1000.0D) || (TextUtils.isEmpty(str1)))
        {
          bool = true;
        }
        else
        {
          Logger.info("GetPushTimerJob", "jxlhPush  垃圾清理push的时间间隔内，不出push");
          bool = false;
        }
        long l;
        if (!TextUtils.isEmpty(str2))
        {
          l = Long.parseLong(str2);
        }
        else
        {
          // Without a stored scan size, the generic texts replace the configured ones and the size
          // counts as 0.
          paramPushItem.title = "垃圾堆积过多";
          paramPushItem.content = "发现大量垃圾,手机该清理啦";
          l = 0L;
        }
        String str3 = (String)localHashMap.get("rubblish_push_threshold");
        // A stored threshold larger than the scanned size blocks the push; with size 0 any
        // positive threshold blocks it.
        if ((!TextUtils.isEmpty(str3)) && (l - Long.parseLong(str3) < 0L))
        {
          Logger.info("GetPushTimerJob", "jxlhPush  垃圾清理push的垃圾大小过小，不出push");
          bool = false;
        }
        if (bool)
        {
          this.lastRubbishPushTime = System.currentTimeMillis();
          localHashMap.put("last_rubblish_push_time", "" + System.currentTimeMillis());
          FileUtils.writeMap(localHashMap, str);
          if ((paramPushItem.title != null) && (paramPushItem.title.contains("$para")))
            paramPushItem.title = paramPushItem.title.replace("$para", SizeFormatter.formatSize(l));
          if ((paramPushItem.content != null) && (paramPushItem.content.contains("$para")))
          {
            paramPushItem.content = paramPushItem.content.replace("$para", SizeFormatter.formatSize(l));
            return bool;
          }
        }
        return bool;
      }
      default:
        break;
      }
    }
    return false;
  }

  /**
   * Picks a random message and a random text within it. A rejected message is removed from the
   * caller's list and the pick repeats, so the list only shrinks and an empty list ends with null.
   */
  public PushItem pickPushItem(ArrayList<PushMsgItem> paramArrayList)
  {
    if ((paramArrayList != null) && (paramArrayList.size() != 0))
    {
      PushMsgItem localPushMsgItem = paramArrayList.get(new Random().nextInt(paramArrayList.size()));
      PushItem localPushItem = new PushItem();
      localPushItem.type = 4;
      localPushItem.pushTemplate = 6;
      localPushItem.button = new Button();
      int i = new Random().nextInt(localPushMsgItem.contextList.size());
      localPushItem.content = localPushMsgItem.contextList.get(i).context;
      localPushItem.title = localPushMsgItem.contextList.get(i).title;
      switch (localPushMsgItem.type)
      {
      case 2:
        localPushItem.id = 0L;
        localPushItem.actionUrl = "tmast://mobileaccel";
        localPushItem.button.actionUrl = "tmast://mobileaccel";
        localPushItem.button.content = "立即加速";
        break;
      case 4:
        localPushItem.id = 1L;
        localPushItem.actionUrl = "tmast://spaceclean";
        localPushItem.button.actionUrl = "tmast://spaceclean";
        localPushItem.button.content = "立即清理";
        break;
      default:
        break;
      }
      if (!shouldPush(localPushItem, localPushMsgItem))
      {
        paramArrayList.remove(localPushMsgItem);
        return pickPushItem(paramArrayList);
      }
      return localPushItem;
    }
    return null;
  }

  /**
   * 1 builds the memory notice and 2 the cleanup notice. A rejected notice retries with paramInt -
   * 1, so 2 tries cleanup, then memory, then returns null.
   */
  public PushItem buildPushItem(int paramInt)
  {
    if (paramInt <= 0)
      return null;
    PushItem localPushItem = new PushItem();
    localPushItem.type = 4;
    localPushItem.pushTemplate = 6;
    localPushItem.button = new Button();
    switch (paramInt - 1)
    {
    case 0:
      localPushItem.id = 0L;
      localPushItem.content = "手机后台进程过多卡爆了,加速可缓解卡顿";
      localPushItem.title = "内存占用超过<font color='#F19D18'>$para</font>";
      localPushItem.actionUrl = "tmast://mobileaccel";
      localPushItem.button.actionUrl = "tmast://mobileaccel";
      localPushItem.button.content = "立即加速";
      break;
    case 1:
      localPushItem.id = 1L;
      localPushItem.content = "发现大量垃圾,手机该清理啦";
      localPushItem.title = "垃圾堆积过多";
      localPushItem.actionUrl = "tmast://spaceclean";
      localPushItem.button.actionUrl = "tmast://spaceclean";
      localPushItem.button.content = "立即清理";
      break;
    default:
      break;
    }
    if (!shouldPush(localPushItem, null))
      return buildPushItem(paramInt - 1);
    return localPushItem;
  }

  public boolean isYYBInstalled()
  {
    int i;
    try
    {
      // Status codes: 0 and 2 count as installed, 1 as not installed, and any other value as not
      // installed.
      i = TMAssistantCallYYB_V1.getInstance().checkQQDownloaderInstalled();
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      // A V1 failure is treated as "not installed" so the V2 check still runs; a V2 failure keeps
      // that 1.
      i = 1;
    }
    if (i == 1)
    {
      try
      {
        i = TMAssistantCallYYB_V2.getInstance().checkQQDownloaderInstalled();
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
    Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus (0为已安装/1为未安装) =" + i);
    if (i == 0)
    {
      Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝已安装");
      return true;
    }
    if (i == 1)
    {
      Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝未安装");
      return false;
    }
    if (i == 2)
    {
      Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝已安装");
      return true;
    }
    return false;
  }

  @Override
  public long getPeriod()
  {
    PushConfig localPushConfig = PushConfigManager.getInstance().getPushConfig();
    Logger.debug("GetPushTimerJob", "jxlhPush getPeriod pushConfig = " + localPushConfig);
    if (localPushConfig != null)
    {
      long l = localPushConfig.interval;
      Logger.debug("GetPushTimerJob", "jxlhPush getPeriod pushConfig.interval=" + l);
      if (l > 0L)
        return l;
    }
    // Fallback when there is no config or the interval is not positive. It is the same interval
    // execute compares with elapsed seconds.
    return 7200L;
  }

  private boolean isDuringEffectiveTime()
  {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTimeInMillis(System.currentTimeMillis());
    // Field 11 is Calendar.HOUR_OF_DAY (0 to 23).
    int i = localCalendar.get(11);
    PushConfig localPushConfig = PushConfigManager.getInstance().getPushConfig();
    Logger.info("GetPushTimerJob", "jxlhPush isDuringEffectiveTime pushConfig = " + localPushConfig);
    if (localPushConfig != null)
    {
      Logger.debug("GetPushTimerJob", "jxlhPush isDuringEffectiveTime currHour = " + i + ",pushConfig.startTime = " + localPushConfig.startTime + ",pushConfig.endTime = " + localPushConfig.endTime);
      // Both ends are inclusive: start 8 and end 22 allows 8:00 to 22:59. A window with start
      // after end never matches.
      if ((i >= localPushConfig.startTime) && (i <= localPushConfig.endTime))
        return true;
      return false;
    }
    return false;
  }
}
