/*
 * Singleton that owns the report handler thread, the record store, the in-memory record list and
 * two Scheduler timers. onAction is the entry point: it caps the number of waiting tasks and posts
 * an ActionRecordTask. Those tasks call back into triggerUpload and scheduleTimer. triggerUpload
 * lets only one UploadTask start while the reporting flag is set, and otherwise only notes a
 * pending cached upload. The regular timer runs at a long configurable interval; the real timer
 * runs every few seconds and stops after three empty ticks.
 */
package com.tencent.hlyyb.common.report;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.hlyyb.common.SdkContext;
import com.tencent.hlyyb.common.base.Config;
import com.tencent.hlyyb.common.base.Scheduler;
import com.tencent.hlyyb.common.report.store.RecordStore;
import com.tencent.hlyyb.common.utils.HalleyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * halley上报功能，用于上报行为数据
 */
public final class ActionReporter
{
    BaseRecordStore store;

    public Handler handler;

    /**
     * Zero means the real timer is off. It is set to 1 when started, and RealTimerTask adds one
     * per empty tick. Starting from 1, empty ticks give 2, 3 and 4, and at 4 scheduleTimer stops
     * the timer and resets the count to 0.
     */
    AtomicInteger realTimerMissNum;
    /**
     * Successful store inserts since the last store upload started; compared with the configured
     * threshold in ActionRecordTask.
     */
    AtomicInteger newRecordCount;

    List<String> cachedRecords;
    /**
     * Set by triggerUpload before it posts an UploadTask, and cleared again here if posting
     * throws.
     */
    volatile boolean reporting;
    /**
     * Set when a cached upload is requested while another upload is already running.
     */
    volatile boolean uploadPending;
    /**
     * Number of posted record tasks that have not yet run; each task decrements it when it starts.
     */
    AtomicInteger queueCount;
    private int queueLimit;
    TimerHelper timerHelper;

    /**
     * Created eagerly, so the constructor runs on first use of the class, and the app context must
     * already be available for DeviceInfo.init.
     */
    private static final ActionReporter INSTANCE = new ActionReporter();

    private ActionReporter()
    {
        this.realTimerMissNum = new AtomicInteger(0);
        this.newRecordCount = new AtomicInteger(0);
        this.cachedRecords = new ArrayList<String>();

        this.reporting = false;

        this.uploadPending = false;
        this.queueCount = new AtomicInteger(0);

        this.timerHelper = new TimerHelper(this);

        // Filled before any record task can run, since buildRecord reads these static fields.
        DeviceInfo.init(SdkContext.getAppContext());
        HandlerThread thread = new HandlerThread("halleyReportThread");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.store = new RecordStore();

        // The first regular tick comes after 10 seconds instead of the configured interval.
        scheduleTimer(true, false);
        this.queueLimit = Config.getInt("report_insert_new_record_num_limit", 5, 100, 15);
    }

    public static ActionReporter getInstance()
    {
        return INSTANCE;
    }

    /**
     * A fresh SimpleDateFormat per call, so no formatter instance is shared between the threads
     * that call this.
     */
    static String formatTime(long time, String pattern)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return format.format(calendar.getTime());
    }

    /**
     * Builds key=value pairs joined by '&' in the map's iteration order, e.g. {A1=x, A9=y} gives
     * "A1=x&A9=y". substring(1) drops the leading '&'.
     */
    static String joinParams(Map<String, String> params)
    {
        if (params == null)
            return "";
        Set<String> keys = params.keySet();
        if (keys == null)
            return "";
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = keys.iterator();
        while (true)
        {
            if (!iterator.hasNext())
            {
                String result = builder.substring(1);
                builder.setLength(0);
                return result;
            }
            String key = iterator.next();
            builder.append("&");
            builder.append(key);
            builder.append("=");
            builder.append(params.get(key));
        }
    }

    /**
     * Synchronized, so the check and the setting of reporting cannot interleave between the
     * handler thread and the timer callbacks.
     */
    final synchronized void triggerUpload(boolean cached, boolean timed)
    {
        // Only a cached, timed upload keeps the real timer going; every other call pushes the
        // regular timer back to its full interval.
        if ((cached) && (timed))
            scheduleTimer(false, true);
        else
            scheduleTimer(false, false);

        if (this.reporting == true)
        {
            if (cached == true)
            {
                this.uploadPending = true;
            }
        }
        else
        {
            // Only store uploads reset the insert counter; cached uploads leave it alone.
            if (cached == false)
                this.newRecordCount.set(0);

            this.reporting = true;
            boolean failed = false;
            try
            {
                UploadTask task = new UploadTask(this, cached, timed);
                // Posted at the front of the handler queue, so the upload runs before record tasks
                // already waiting.
                task.postTask(true);
            }
            catch (Throwable t)
            {
                failed = true;
            }
            // Clearing the flag after a failed post lets a later call start an upload.
            if (failed)
                this.reporting = false;
        }
    }

    /**
     * Delays are in milliseconds. The real-timer config value is in seconds, so a value of 5 gives
     * 5000 ms. The regular interval is used as-is.
     */
    final void scheduleTimer(boolean shortDelay, boolean realTimer)
    {
        long delay;
        Runnable runnable;
        if (realTimer)
        {
            if (this.realTimerMissNum.get() > 3)
            {
                HalleyLog.d("halley-cloud-HalleyAction", "trigger close real timer...");
                this.realTimerMissNum.set(0);
                return;
            }
            else
            {
                runnable = this.realTimerRunnable;
                delay = Config.getInt("report_real_timer_interval", 1, 60, 5) * 1000;
            }
        }
        else
        {
            if (shortDelay)
                delay = 10000L;
            else
                delay = Config.getInt("report_timer_interval", 30000, 600000, 60000);

            runnable = this.timerRunnable;
        }
        Scheduler.getInstance().schedule(runnable, delay);
    }

    public final void onAction(String eventName, boolean trace, Map<String, String> params, boolean realtime, boolean upload)
    {
        try
        {
            int queued = this.queueCount.getAndIncrement();
            HalleyLog.i("halley-cloud-HalleyAction", "onAction event:" + eventName + ",params:" + params + " newCount:" + queued);
            // The check uses the count from before the increment, so with a limit of 15 up to 16
            // tasks can be waiting. A rejected call undoes its own increment.
            if (queued > this.queueLimit)
            {
                HalleyLog.e("halley-cloud-HalleyAction", "queue in halleyReportThread is full, abandon report data");
                this.queueCount.decrementAndGet();
            }
            else
            {
                ActionRecordTask task = new ActionRecordTask(this, eventName, trace, params, realtime, upload);
                task.postTask(false);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Instance field initializers run before the constructor body, so both runnables exist when
     * the constructor calls scheduleTimer.
     */
    private final Runnable realTimerRunnable = new RealTimerTask(this);
    private final Runnable timerRunnable = new ReportTimerTask(this);
}
