/*
 * Gathers device and app strings once into static fields that record lines read; until init runs
 * they stay empty strings. Most Build reads fall back to the text "null" on failure, but getBrand
 * returns a real null.
 */
package com.tencent.hlyyb.common.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceInfo
{
    /**
     * 机型及系统版本，如 MODEL;Android 1.5,level 3
     */
    public static String systemInfo = "";
    /**
     * APP包名
     */
    public static String packageName = "";
    /**
     * APP版本号
     */
    public static String appVersion = "";
    /**
     * 手机的厂子
     */
    public static String brand = "";
    public static String model = "";

    private static String getModel()
    {
        try
        {
            return Build.MODEL;
        }
        catch (Throwable e)
        {
        }
        return "null";
    }

    /**
     * Must be called with a non-null context, because getPackageName is called on it directly.
     */
    public static void init(Context context)
    {
        String sysInfo = new StringBuffer().append(getModel()).append(";Android ").append(getOsVersion()).append(
            ",level ").append(getSdkLevel()).toString();
        String version = getAppVersion(context);
        String name = context.getPackageName();
        systemInfo = sysInfo;
        appVersion = version;
        packageName = name;

        brand = getBrand();
        model = getModel();
    }

    /**
     * 获取android版本 如 1.5
     */
    private static String getOsVersion()
    {
        try
        {
            return Build.VERSION.RELEASE;
        }
        catch (Throwable e)
        {
        }
        return "null";
    }

    private static String getAppVersion(Context context)
    {
        String packageName = context.getPackageName();

        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if ((versionName == null) || (versionName.trim().length() <= 0))
                return versionCode + "";
            versionName = versionName.trim();
            // Line breaks are removed because each record line ends with a newline.
            versionName = versionName.replace('\n', ' ');
            versionName = versionName.replace('\r', ' ');
            // The pipe is escaped because the record line uses '|' as its field separator.
            versionName = versionName.replace("|", "%7C");
            int dotCount = 0;
            char[] chars = versionName.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                char c = chars[i];
                if (c != '.')
                    continue;

                dotCount++;
            }

            // versions with fewer than four parts get the version code appended
            if (dotCount < 3)
                versionName = versionName + "." + versionCode;
            return versionName;
        }
        catch (Throwable ex)
        {
        }

        return "";
    }

    /**
     * 获取android sdk的 版本号
     */
    private static String getSdkLevel()
    {
        try
        {
            return Build.VERSION.SDK;
        }
        catch (Throwable e)
        {
        }
        return "null";
    }

    private static String getBrand()
    {
        try
        {
            return Build.BRAND;
        }
        catch (Throwable e)
        {
        }
        // A null brand makes the A9 param value print as "null" when params are joined.
        return null;
    }
}
