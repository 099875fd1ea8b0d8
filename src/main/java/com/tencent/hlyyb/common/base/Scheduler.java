package com.tencent.hlyyb.common.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs timer tasks after a delay on the main looper. The tasks only hand work on to the report
 * thread, so they stay short.
 */
public final class Scheduler
{
    private static Scheduler instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized Scheduler getInstance()
    {
        if (instance == null)
            instance = new Scheduler();
        return instance;
    }

    /**
     * Runs task after delayMillis. A run of the same task that is still waiting is replaced, so a
     * timer is rearmed rather than doubled.
     */
    public void schedule(Runnable task, long delayMillis)
    {
        this.handler.removeCallbacks(task);
        this.handler.postDelayed(task, delayMillis);
    }
}
