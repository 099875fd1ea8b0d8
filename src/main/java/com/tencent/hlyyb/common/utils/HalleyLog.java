/*
 * Passes each message straight to android.util.Log at the level its method is named for, under the
 * caller's tag, with no filtering or formatting added.
 */
package com.tencent.hlyyb.common.utils;

import android.util.Log;

/**
 * Log wrapper of the reporter.
 */
public final class HalleyLog
{
    public static void v(String tag, String msg)
    {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
