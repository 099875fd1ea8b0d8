/*
 * A timer job that decides, on each run, whether to start a service in the
 * com.tencent.android.qqdownloader package, and records each attempt in a small key-value file.
 * execute reads the ActiveProcessConfig from PushConfigManager and checks the hour window with
 * isDuringEffectiveTime. It then reads the call count and last call time from push_config.txt. It
 * calls callYYBService only when the count is below upperTimes, enough seconds have passed,
 * isYYBInstalled is true and isYYBRunning is false. callYYBService always ends in
 * updateCallRecord, which rewrites that file, and getPeriod feeds the timer its interval from the
 * same config.
 */
package com.tencent.external.tmassistantsdk.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.TMAssistantCallYYB_V1;
import com.tencent.external.tmassistantsdk.TMAssistantCallYYB_V2;
import com.tencent.external.tmassistantsdk.notification.config.PushConfigManager;
import com.tencent.external.tmassistantsdk.notification.timer.TimerJob;
import com.tencent.external.tmassistantsdk.notification.util.FileUtils;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CallYYBServiceTimerJob extends TimerJob {

    /**
     * TimerJob 实例,单例模式
     */
    public static CallYYBServiceTimerJob instance = null;

    /**
     * Static guard checked by execute before any work and cleared at the end of every execute run
     * that got past the config check.
     */
    public static boolean calling = false;

    /**
     * Set to true on each execute run and exposed through getStarted; nothing in this class sets
     * it back to false.
     */
    private boolean started = false;

    /**
     * SharedPreferences
     */
    protected SharedPreferences preferences = null;

    protected Handler handler = null;
    public CallYYBServiceTimerJob() {
        preferences = AppContext.getInstance().getSharedPreferences();
    }

    /**
     * 单例模式, 获取实例
     *
     * @return Singleton实例
     */
    public static synchronized CallYYBServiceTimerJob getInstance() {
        // Lazy creation inside a synchronized static method, so concurrent first calls through
        // getInstance share one instance.
        if (instance == null) {
            instance = new CallYYBServiceTimerJob();
        }
        return instance;
    }

    public boolean getStarted() {
        return started;
    }

    @Override
    public void execute() {
        Logger.info("CallYYBSeviceTimerJob",
                          "jxlhCaller CallYYBSeviceTimerJob works and getPush...");
        this.started = true;
        int times = 0;
        int calledCount = 0;
        long passTime;
        long interval = 0;

        ActiveProcessConfig callerConfig = PushConfigManager.getInstance().getActiveProcessConfig();
        Logger.debug("CallYYBSeviceTimerJob", "jxlhCaller callerConfig = " + callerConfig);
        // Returning here skips the reset of calling at the end of the method and leaves the record
        // file untouched.
        if(callerConfig == null){
            return;
        }

		// upperTimes caps how many calls the record may count, and interval is compared below with
		// passTime, which is in seconds.
		times = callerConfig.upperTimes;
		interval = callerConfig.interval;

        if (!calling && isDuringEffectiveTime()) {
            long now = System.currentTimeMillis();

            //该文件为该SDK所在宿主独自保存的宿主与SDK交互的次数和其他参数的信息
            String filePath = FileUtils.getConfigDir() + "/push_config.txt";

            // readMap can return null, for example when no record exists yet, so both branches
            // must set calledCount and passTime.
            HashMap<String, String> record = FileUtils.readMap(filePath);
            String storedCount = "";
            if (record != null) {
                storedCount = record.get("called_count");
                if (storedCount != null) {
                    calledCount = Integer.parseInt(storedCount);
                }
                String lastCallTime = record.get("last_calltime");
                // 距上次call的秒数；没有记录时直接使用当前时间
                passTime = lastCallTime == null ? now : ((now - Long.parseLong(lastCallTime)) / 1000);
            }else{
                Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller map is null");
                calledCount = 0;
                passTime = now;
            }

            Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller callerSp.times = " + times);
            Logger.verbose("CallYYBSeviceTimerJob",
                              "jxlhCaller calledCount = " + calledCount);
            Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller passTime = " + passTime);
            Logger.verbose("CallYYBSeviceTimerJob",
                              "jxlhCaller callerSp.interval = " + interval);

            Logger.verbose("CallYYBSeviceTimerJob",
                              "jxlhCaller isYYBInstalled = " + this.isYYBInstalled());
            Logger.verbose("CallYYBSeviceTimerJob",
                    "jxlhCaller isYYBRunning = " + this.isYYBRunning());

            // All four conditions must hold. Example: upperTimes 3, stored count 2, last call 7200
            // s ago and interval 3600 means the call goes ahead if the app is installed and not
            // running. A stored count of 3 blocks it. With no last_calltime, passTime is the
            // current epoch in milliseconds, far above any plausible interval.
            if (calledCount < times && passTime >= interval && this.isYYBInstalled() && !this.isYYBRunning()) {
                Logger.verbose("CallYYBSeviceTimerJob",
                        "jxlhCaller work and callYYBService...");
                this.callYYBService();
            } else {
                Logger.verbose("CallYYBSeviceTimerJob",
                        "jxlhCaller "
                                + " 请检查时间间隔、已call起应用宝进程次数、应用宝是否安装以及应用宝进程是否在运行....");
            }
        }
		// Reached whether or not the hour window matched, so the guard is cleared after every run
		// that had a config.
		calling = false;
	}

	/**
	 * Asks the V1 helper first and falls back to V2 only when V1 reported 1 or threw; starting at
	 * 1 makes a V1 exception behave like "not installed" so V2 still gets asked.
	 */
	public boolean isYYBInstalled() {
		int installedStatus = 1;
		try {
			installedStatus = TMAssistantCallYYB_V1.getInstance().checkQQDownloaderInstalled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (installedStatus == 1) {
			try {
				installedStatus = TMAssistantCallYYB_V2.getInstance().checkQQDownloaderInstalled();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Per the log text, 0 means installed and 1 not installed; status 2 is also treated as
		// installed, and any other value as not installed.
		Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller YYBinstalledStatus (0为已安装/1为未安装) =" + installedStatus);
		if (installedStatus == 0) {
			Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller YYBinstalledStatus 应用宝已安装");
			return true;
		} else if (installedStatus == 1) {
			Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller YYBinstalledStatus 应用宝未安装");
			return false;
		}else if (installedStatus == 2) {
			Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller YYBinstalledStatus 应用宝已安装");
			return true;
		}
		return false;
	}

    @Override
    public long getPeriod() {
        long interval = 0;
        ActiveProcessConfig callerConfig = PushConfigManager.getInstance().getActiveProcessConfig();
        if(callerConfig != null){
            interval = callerConfig.interval;
            Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller getPeriod callerSp.interval=" + interval);
            if(interval > 0){
                return interval;
            }
        }
        return 3600l * 3L; // 3 个小时
    }

    /**
     * True only when a config exists and the current 24-hour clock hour lies in the half-open
     * range [startTime, endTime). Example: start 8, end 22 accepts 21:59 and rejects 22:00. A
     * range with start at or after end matches no hour, since the check does not wrap past
     * midnight.
     */
    private boolean isDuringEffectiveTime() {
        long start = 0;
        long end = 0;
        int currHour = 0;
        boolean result = false;

        // jxlhCaller 获得当前时间的小时 HOUR_OF_DAY 24小时， HOUR 12小时
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currHour = calendar.get(Calendar.HOUR_OF_DAY);

        ActiveProcessConfig callerConfig = PushConfigManager.getInstance().getActiveProcessConfig();

        if(callerConfig != null){
            start = callerConfig.startTime;
            end = callerConfig.endTime;
            Logger.verbose("CallYYBSeviceTimerJob",
                    "jxlhCaller isDuringEffectiveTime currHour = " + currHour + ",callerSp.startTime = " + start
                            + ",callerSp.endTime = " + end);
            if (currHour >= start && currHour < end) {
                result = true;
            }
        }else{
            return result;
        }
        return result;
    }

    /**
     * Builds an explicit intent naming both package and service class, so only that one component
     * is targeted.
     */
    public void callYYBService() {
        try {
            Intent intent = new Intent("com.tencent.android.qqdownloader.SDKService");
            String packageName = "com.tencent.android.qqdownloader";
            String className = "com.tencent.assistant.sdk.SDKSupportService";
            intent.setClassName(packageName, className);
            Logger.debug("CallYYBSeviceTimerJob",
                    "jxlhCaller begin callService YYB:SDKSupportService");
            Logger.debug("CallYYBSeviceTimerJob",
                    "jxlhCaller begin callService YYB:SDKSupportService packageName=" + packageName);

            // Any exception thrown by startService is caught and logged below rather than
            // propagated to the timer.
            AppContext.getInstance().getContext().startService(intent);

        } catch (Exception e) {
            Logger.debug("CallYYBSeviceTimerJob",
                    "jxlhCaller callService YYB:SDKSupportService error = " + e);
            e.printStackTrace();
        }
        // Runs whether or not startService succeeded, so a failed attempt still counts toward
        // upperTimes and restarts the interval wait.
        updateCallRecord();
    }

    private boolean isYYBRunning() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT > 20) {
        } else {
            // Any process whose name merely contains the package string counts, so sub-processes
            // of that package also register as running.
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            if (apps != null) {
                for (ActivityManager.RunningAppProcessInfo appProc : apps) {
                    if (appProc.processName.contains("com.tencent.android.qqdownloader")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the record from the values read here and writes it back to the same path. It sets
     * last_calltime to now, updates called_count, and carries over only showed_count, push_idlist
     * and last_showtime.
     */
    public void updateCallRecord() {
        String calledTimesStr = null;
        //该文件为该SDK所在宿主独自保存的宿主与SDK交互的次数和其他参数的信息
        String filePath = FileUtils.getConfigDir() + "/push_config.txt";

        String storedCount = null;
        String pushIdList = null;
        String pushLastShowTime = null;
        String pushShowTimes = null;

        HashMap<String, String> record = FileUtils.readMap(filePath);

        // An empty map is handled like a missing one: the count starts at 1 and no push keys are
        // carried over.
        if (record != null && record.size() > 0) {
            storedCount = record.get("called_count");
            if (storedCount != null) {
                int calledCount = Integer.parseInt(storedCount);
                Logger.debug("CallYYBSeviceTimerJob", "jxlhCaller old calledYYBCount=" + calledCount);
                ActiveProcessConfig callerConfig = PushConfigManager.getInstance().getActiveProcessConfig();

                if (callerConfig != null) {
                    // Increments but never goes past upperTimes. Example: stored 2 with upperTimes
                    // 3 becomes 3, and stored 3 stays 3, which keeps execute from calling again.
                    if (calledCount < callerConfig.upperTimes) {
                        calledCount++;
                    }
                } else {
                    // Without a config the stored count is reset to 0 rather than incremented.
                    calledCount = 0;
                }
                // 更新后的record
                calledTimesStr = calledCount + "";
                Logger.debug("CallYYBSeviceTimerJob", "jxlhCaller new CallYYBTimes1=" + calledTimesStr);
            } else {
                // A record that exists but lacks called_count counts this call as the first.
                calledTimesStr = 1 + "";
                Logger.debug("CallYYBSeviceTimerJob", "jxlhCaller new CallYYBTimes2=" + calledTimesStr);
            }
            pushShowTimes = record.get("showed_count");
            pushIdList = record.get("push_idlist");
            pushLastShowTime = record.get("last_showtime");
        } else {
            // 没有记录时创建该key值
            calledTimesStr = 1 + "";
        }

        String currTime = System.currentTimeMillis() + "";

        // Built from scratch, so any key in the old file other than the three push keys and the
        // call keys is not written back.
        HashMap<String, String> newHashMap = new HashMap<String, String>();
        //更新上次call的时间
        newHashMap.put("last_calltime", currTime);
        if (pushShowTimes != null) {
            Logger.debug("CallYYBSeviceTimerJob", "jxlhCaller callYYB pushShowTimes=" + pushShowTimes);
            newHashMap.put("showed_count", pushShowTimes);
        }
        if (pushIdList != null) {
            Logger.debug("CallYYBSeviceTimerJob", "jxlhCaller  callYYB pushIdList=" + pushIdList);
            newHashMap.put("push_idlist", pushIdList);
        }
        if (pushLastShowTime != null) {
            Logger.debug("CallYYBSeviceTimerJob",
                    "jxlhCaller  callYYB pushLastShowTime=" + pushLastShowTime);
            newHashMap.put("last_showtime", pushLastShowTime);
        }
        //更新已经call的总次数
        if ((calledTimesStr != null)) {
            newHashMap.put("called_count", calledTimesStr);
        }
        Logger.verbose("CallYYBSeviceTimerJob", "jxlhCaller callYYB filePath = " + filePath);
        FileUtils.writeMap(newHashMap, filePath);
    }

}
