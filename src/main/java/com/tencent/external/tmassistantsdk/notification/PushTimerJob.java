/*
 * Runs on a timer to decide whether to show a promotional notification and, when it should, either
 * asks a remote engine for one or builds a local memory-speedup or junk-cleanup notice. execute
 * checks, in order, the one-shot pushPending flag, the configured hour window, the shown count and
 * elapsed time kept in a config file, system notification permission and whether the store app is
 * installed. A first switch value of 4 selects the local path: sendManagerPush draws candidates
 * from a JSON file, pickPushItem and buildPushItem choose one, and shouldPush gates each against
 * per-kind time gaps and device state kept in a second file. getPeriod feeds the same interval to
 * the timer.
 */
package com.tencent.external.tmassistantsdk.notification;

import android.app.ActivityManager;
import android.content.Context;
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

public class PushTimerJob extends TimerJob
{
  /**
   * When set, the next execute skips its checks and clears the flag, so it suppresses exactly one
   * run.
   */
  public static boolean pushPending = false;
  /**
   * Set by getInstance on its first call and returned on every later call.
   */
  public static PushTimerJob instance = null;
  /**
   * True only while execute runs; every exit path of execute resets it, and isWorking reports it.
   */
  private boolean working = false;
  /**
   * Last memory-notice time in epoch milliseconds. shouldPush reloads it from the record file when
   * a stored value exists, so this in-memory copy only decides when the file has none, and the
   * initial 0 lets the first check pass.
   */
  long lastMemPushTime = 0L;
  /**
   * Same role for the cleanup notice, kept under the record key last_rubblish_push_time.
   */
  long lastRubbishPushTime = 0L;
  /**
   * Loaded once in the constructor; execute, getPeriod and isDuringEffectiveTime read a fresh
   * config from PushConfigManager instead of this copy.
   */
  private PushConfig pushConfig = null;

  public PushTimerJob()
  {
    this.pushConfig = PushConfigManager.getInstance().getPushConfig();
  }

  /**
   * synchronized so concurrent first calls create only one instance.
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

  /**
   * Each run clears pushPending at the end whatever the outcome, except when the config is
   * missing: that path returns early and leaves the flag set.
   */
  @Override
  public void execute()
  {
    Logger.debug("GetPushTimerJob", "jxlhPush GetPushItemTimerJob works and getPush...");
    this.working = true;
    PushConfig config = PushConfigManager.getInstance().getPushConfig();
    Logger.debug("GetPushTimerJob", "jxlhPush timJobWork pushConfig = " + config);
    if (config == null)
    {
      Logger.warn("GetPushTimerJob", "jxlhPush pushConfig为空,上下文context=" + AppContext.getInstance().getContext());
      this.working = false;
      return;
    }
    if ((!pushPending) && (isDuringEffectiveTime()))
    {
      // seconds since the last shown push; stays the current time if nothing was shown yet
      long passTime = System.currentTimeMillis();
      // showed_count and last_showtime (epoch ms) are read from this file here; nothing in this
      // class writes them.
      String recordPath = FileUtils.getConfigDir() + "/push_config.txt";
      HashMap<String, String> record = FileUtils.readMap(recordPath);
      int showedCount;
      if (record != null)
      {
        String showedCountValue = record.get("showed_count");
        if (showedCountValue != null)
          showedCount = Integer.parseInt(showedCountValue);
        else
          showedCount = 0;
        String lastShowTime = record.get("last_showtime");
        // Example: a push shown 3 hours ago gives 10800 + 5 = 10805 seconds, which passes the
        // default 7200-second interval.
        if (lastShowTime != null)
          passTime = (passTime - Long.parseLong(lastShowTime)) / 1000L + 5L;
      }
      else
      {
        Logger.debug("GetPushTimerJob", "jxlhPush map is null");
        showedCount = 0;
      }
      Logger.debug("GetPushTimerJob", "jxlhPush pushConfig.upperTimes = " + config.upperTimes);
      Logger.debug("GetPushTimerJob", "jxlhPush showedCount = " + showedCount);
      boolean notificationAllowed = NotificationsUtils.isNotificationAllowed(AppContext.getInstance().getContext());
      Logger.debug("GetPushTimerJob", "jxlhPush isSysPushClose = " + notificationAllowed);
      Logger.debug("GetPushTimerJob", "jxlhPush passTime = " + passTime);
      Logger.debug("GetPushTimerJob", "jxlhPush pushConfig.interval = " + config.interval);
      Logger.debug("GetPushTimerJob", "jxlhPush isYYBInstalled = " + isYYBInstalled());
      // All four must hold: fewer shows than upperTimes, enough seconds elapsed, notifications
      // allowed for the app, and the store app installed. isYYBInstalled is called both in the log
      // above and here, so its checks run twice.
      if ((showedCount < config.upperTimes) && (passTime >= config.interval) && (notificationAllowed) && (isYYBInstalled()))
      {
        Logger.debug("GetPushTimerJob", "jxlhPush 已满足push下发条件下面请求push, push开关list=" + config.switchList);
        // Only a switch list whose first entry is 4 chooses the locally built notices; a null or
        // empty list, or any other first value, falls back to the remote request.
        if ((config.switchList != null) && (config.switchList.size() > 0) && (config.switchList.get(0).intValue() == 4))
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
    // The file holds JSON parsed into PushMsgCfg; only message types 2 and 4 become candidates,
    // matching the two cases pickPushItem maps to the speedup and cleanup actions.
    String textsPath = FileUtils.getManagerDir() + "/push_manager.txt";
    ArrayList<PushMsgItem> candidates = new ArrayList<>();
    PushMsgCfg msgConfig = (PushMsgCfg)JsonParser.fromJson(FileUtils.readString(textsPath), PushMsgCfg.class);
    if ((msgConfig != null) && (msgConfig.pushMsgList.size() > 0))
    {
      for (PushMsgItem msgItem : msgConfig.pushMsgList)
      {
        if ((msgItem.type == 2) || (msgItem.type == 4))
          candidates.add(msgItem);
      }
    }
    // pickPushItem consumes the list as it rejects items; if none passes, buildPushItem(2) tries
    // the built-in cleanup notice and then the memory one, both with default time gaps.
    PushItem pushItem = pickPushItem(candidates);
    if (pushItem == null)
      pushItem = buildPushItem(2);
    if (pushItem != null)
    {
      Logger.info("GetPushTimerJob", "jxlhPush  管理pushItem=" + pushItem);
      NotificationSender.getInstance().sendNotification(115, pushItem);
    }
    else
    {
      Logger.warn("GetPushTimerJob", "jxlhPush  管理push打开,管理push未获取,请检查管理push获取条件是否已触发....");
    }
  }

  /**
   * Returns true when a notice of this id may be shown now and, on true, stores the current time
   * under that kind's key in the manager config file, so the gap starts before the notice is sent.
   * Only ids 0 and 1 can pass; any other id, or a null item, returns false. It also fills $para
   * placeholders in the item's title and content.
   */
  private boolean shouldPush(PushItem pushItem, PushMsgItem msgItem)
  {
    String configPath = FileUtils.getManagerDir() + "/push_manager_config.txt";
    HashMap<String, String> record = FileUtils.readMap(configPath);
    if (record == null)
      record = new HashMap<String, String>();
    if (pushItem != null)
    {
      boolean allowed;
      switch ((int)pushItem.id)
      {
      case 0:
      {
        String lastPushTime = record.get("last_mem_push_time");
        // timeGap is in hours; the default 8 hours is 8 × 3600 × 1000 = 28,800,000 ms. Leaving
        // through break ends at the final return false.
        double timeGapHours = msgItem != null ? msgItem.timeGap : 8.0D;
        if (!TextUtils.isEmpty(lastPushTime))
          this.lastMemPushTime = Long.parseLong(lastPushTime);
        if (System.currentTimeMillis() - this.lastMemPushTime < timeGapHours * 60.0D * 60.0D * 1000.0D)
        {
          Logger.info("GetPushTimerJob", "jxlhPush  手机加速push的时间间隔内，不出push");
          break;
        }
        // Percent of total memory used as the trigger; a missing or non-numeric mem_push_threshold
        // keeps 50, since parseInt of null throws too.
        int thresholdPercent = 50;
        try
        {
          thresholdPercent = Integer.parseInt(record.get("mem_push_threshold"));
        }
        catch (Exception e)
        {
          // keep the default threshold
        }
        ActivityManager activityManager = (ActivityManager)AppContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Above API 16 the total comes from ActivityManager.MemoryInfo.totalMem, and a low-memory
        // state reported by the system means no push. Older versions read the total through the
        // MemoryInfo helper instead.
        if (Build.VERSION.SDK_INT > 16)
        {
          try
          {
            if ((memoryInfo != null) && (!memoryInfo.lowMemory))
            {
              // Push when free memory is at or below the larger of the system threshold and (100 -
              // thresholdPercent)% of total. For 4 GiB total and thresholdPercent = 50 that is 2 GiB.
              long freeLimit = memoryInfo.totalMem * (100 - thresholdPercent) / 100L;
              long limit = memoryInfo.threshold > freeLimit ? memoryInfo.threshold : freeLimit;
              allowed = memoryInfo.availMem <= limit;
            }
            else
            {
              allowed = false;
            }
          }
          catch (Throwable e)
          {
            allowed = false;
          }
        }
        else
        {
          try
          {
            MemoryInfo.refresh();
            // Same limit rule as the branch above, but without the lowMemory check.
            long freeLimit = MemoryInfo.getTotalMemory() * (100 - thresholdPercent) / 100L;
            long limit = memoryInfo.threshold > freeLimit ? memoryInfo.threshold : freeLimit;
            allowed = memoryInfo.availMem <= limit;
          }
          catch (Throwable e)
          {
            allowed = false;
          }
        }
        if (allowed)
        {
          this.lastMemPushTime = System.currentTimeMillis();
          record.put("last_mem_push_time", "" + System.currentTimeMillis());
          FileUtils.writeMap(record, configPath);
          // Memory notices fill $para with the fixed text 75%.
          if ((pushItem.title != null) && (pushItem.title.contains("$para")))
            pushItem.title = pushItem.title.replace("$para", "75%");
          if ((pushItem.content != null) && (pushItem.content.contains("$para")))
            pushItem.content = pushItem.content.replace("$para", "75%");
          return allowed;
        }
        Logger.info("GetPushTimerJob", "jxlhPush  手机加速push的手机内存足够，不出push");
        return allowed;
      }
      case 1:
      {
        String lastPushTime = record.get("last_rubblish_push_time");
        String scanSize = record.get("last_rubblish_scan_size");
        double timeGapHours = msgItem != null ? msgItem.timeGap : 6.0D;
        if (!TextUtils.isEmpty(lastPushTime))
          this.lastRubbishPushTime = Long.parseLong(lastPushTime);
        // Passes when more than timeGap hours (default 6, or 21,600,000 ms) have elapsed or no
        // time was ever stored; the size check below can still veto it.
        if ((System.currentTimeMillis() - this.lastRubbishPushTime > timeGapHours * 60.0D * 60.0D * 1000.0D) || (TextUtils.isEmpty(lastPushTime)))
        {
          allowed = true;
        }
        else
        {
          Logger.info("GetPushTimerJob", "jxlhPush  垃圾清理push的时间间隔内，不出push");
          allowed = false;
        }
        long rubbishSize;
        // Without a stored scan size, the size is 0 and the texts are replaced with defaults that
        // contain no $para; any stored threshold above 0 then blocks the push.
        if (!TextUtils.isEmpty(scanSize))
        {
          rubbishSize = Long.parseLong(scanSize);
        }
        else
        {
          pushItem.title = "垃圾堆积过多";
          pushItem.content = "发现大量垃圾,手机该清理啦";
          rubbishSize = 0L;
        }
        String threshold = record.get("rubblish_push_threshold");
        // Rejects when the last scanned size is below rubblish_push_threshold; an equal size
        // passes, and a missing threshold skips this check.
        if ((!TextUtils.isEmpty(threshold)) && (rubbishSize - Long.parseLong(threshold) < 0L))
        {
          Logger.info("GetPushTimerJob", "jxlhPush  垃圾清理push的垃圾大小过小，不出push");
          allowed = false;
        }
        if (allowed)
        {
          this.lastRubbishPushTime = System.currentTimeMillis();
          record.put("last_rubblish_push_time", "" + System.currentTimeMillis());
          FileUtils.writeMap(record, configPath);
          // The placeholder becomes the scanned size as formatted by SizeFormatter.
          if ((pushItem.title != null) && (pushItem.title.contains("$para")))
            pushItem.title = pushItem.title.replace("$para", SizeFormatter.formatSize(rubbishSize));
          if ((pushItem.content != null) && (pushItem.content.contains("$para")))
          {
            pushItem.content = pushItem.content.replace("$para", SizeFormatter.formatSize(rubbishSize));
            return allowed;
          }
        }
        return allowed;
      }
      default:
        break;
      }
    }
    return false;
  }

  /**
   * Picks a random candidate and a random title and content pair from its contextList, maps type 2
   * to id 0 with the mobileaccel action and type 4 to id 1 with spaceclean, and asks shouldPush. A
   * rejected candidate is removed from the caller's list and the pick repeats, so there is at most
   * one call per candidate plus a final call that returns null on the empty list. Each candidate
   * needs a non-empty contextList, since nextInt(0) throws.
   */
  public PushItem pickPushItem(ArrayList<PushMsgItem> msgItems)
  {
    if ((msgItems != null) && (msgItems.size() != 0))
    {
      PushMsgItem msgItem = msgItems.get(new Random().nextInt(msgItems.size()));
      PushItem pushItem = new PushItem();
      pushItem.type = 4;
      pushItem.pushTemplate = 6;
      pushItem.button = new Button();
      int textIndex = new Random().nextInt(msgItem.contextList.size());
      pushItem.content = msgItem.contextList.get(textIndex).context;
      pushItem.title = msgItem.contextList.get(textIndex).title;
      switch (msgItem.type)
      {
      case 2:
        pushItem.id = 0L;
        pushItem.actionUrl = "tmast://mobileaccel";
        pushItem.button.actionUrl = "tmast://mobileaccel";
        pushItem.button.content = "立即加速";
        break;
      case 4:
        pushItem.id = 1L;
        pushItem.actionUrl = "tmast://spaceclean";
        pushItem.button.actionUrl = "tmast://spaceclean";
        pushItem.button.content = "立即清理";
        break;
      default:
        break;
      }
      if (!shouldPush(pushItem, msgItem))
      {
        msgItems.remove(msgItem);
        return pickPushItem(msgItems);
      }
      return pushItem;
    }
    return null;
  }

  /**
   * 1 builds the memory notice and 2 the cleanup notice. A rejected notice retries with kind -
   * 1, so 2 tries cleanup, then memory, then returns null.
   */
  public PushItem buildPushItem(int kind)
  {
    // kind 0 or below ends the retry chain.
    if (kind <= 0)
      return null;
    PushItem pushItem = new PushItem();
    pushItem.type = 4;
    pushItem.pushTemplate = 6;
    pushItem.button = new Button();
    switch (kind - 1)
    {
    case 0:
      pushItem.id = 0L;
      pushItem.content = "手机后台进程过多卡爆了,加速可缓解卡顿";
      pushItem.title = "内存占用超过<font color='#F19D18'>$para</font>";
      pushItem.actionUrl = "tmast://mobileaccel";
      pushItem.button.actionUrl = "tmast://mobileaccel";
      pushItem.button.content = "立即加速";
      break;
    case 1:
      pushItem.id = 1L;
      pushItem.content = "发现大量垃圾,手机该清理啦";
      pushItem.title = "垃圾堆积过多";
      pushItem.actionUrl = "tmast://spaceclean";
      pushItem.button.actionUrl = "tmast://spaceclean";
      pushItem.button.content = "立即清理";
      break;
    default:
      break;
    }
    // A null msgItem makes shouldPush use its default gaps of 8 hours for memory and 6 for
    // cleanup.
    if (!shouldPush(pushItem, null))
      return buildPushItem(kind - 1);
    return pushItem;
  }

  /**
   * Reads the store app's install status through the V1 call, falling back to V2 when V1 reports 1
   * or throws. 0 and 2 mean installed, 1 means not; a V2 exception leaves the status at 1, and any
   * other code returns false.
   */
  public boolean isYYBInstalled()
  {
    int installedStatus;
    try
    {
      installedStatus = TMAssistantCallYYB_V1.getInstance().checkQQDownloaderInstalled();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      installedStatus = 1;
    }
    if (installedStatus == 1)
    {
      try
      {
        installedStatus = TMAssistantCallYYB_V2.getInstance().checkQQDownloaderInstalled();
      }
      catch (Exception e2)
      {
        e2.printStackTrace();
      }
    }
    Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus (0为已安装/1为未安装) =" + installedStatus);
    if (installedStatus == 0)
    {
      Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝已安装");
      return true;
    }
    if (installedStatus == 1)
    {
      Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝未安装");
      return false;
    }
    if (installedStatus == 2)
    {
      Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝已安装");
      return true;
    }
    return false;
  }

  /**
   * Read from the live config on each call rather than from the cached field.
   */
  @Override
  public long getPeriod()
  {
    PushConfig config = PushConfigManager.getInstance().getPushConfig();
    Logger.debug("GetPushTimerJob", "jxlhPush getPeriod pushConfig = " + config);
    if (config != null)
    {
      long interval = config.interval;
      Logger.debug("GetPushTimerJob", "jxlhPush getPeriod pushConfig.interval=" + interval);
      if (interval > 0L)
        return interval;
    }
    // Fallback when there is no config or the interval is not positive. It is the same interval
    // execute compares with elapsed seconds.
    return 7200L;
  }

  /**
   * True when the current hour of day lies in the range from startTime to endTime, both ends
   * inclusive; for 8 and 22 that admits 08:00 through 22:59. A null config gives false, and a
   * start later than the end, such as 22 to 6, matches no hour.
   */
  private boolean isDuringEffectiveTime()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    PushConfig config = PushConfigManager.getInstance().getPushConfig();
    Logger.info("GetPushTimerJob", "jxlhPush isDuringEffectiveTime pushConfig = " + config);
    if (config != null)
    {
      Logger.debug("GetPushTimerJob", "jxlhPush isDuringEffectiveTime currHour = " + currentHour + ",pushConfig.startTime = " + config.startTime + ",pushConfig.endTime = " + config.endTime);
      if ((currentHour >= config.startTime) && (currentHour <= config.endTime))
        return true;
      return false;
    }
    return false;
  }
}
