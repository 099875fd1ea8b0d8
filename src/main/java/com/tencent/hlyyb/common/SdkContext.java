package com.tencent.hlyyb.common;

import android.content.Context;

/**
 * Global SDK state that the host sets before the reporter is first used: the application context
 * and two report parameters (A1, A23) that go into every record.
 */
public final class SdkContext
{
    public static String reportParamA1 = "";
    public static String reportParamA23 = "";

    private static Context appContext;

    /**
     * Must be called before ActionReporter.getInstance(), which reads DeviceInfo from this context.
     */
    public static void setAppContext(Context context)
    {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext()
    {
        return appContext;
    }
}
