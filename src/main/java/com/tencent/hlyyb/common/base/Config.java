package com.tencent.hlyyb.common.base;

/**
 * Report settings. Each is a system property of the same name that the host (or a test) sets;
 * an unset or malformed value gives the default.
 */
public final class Config
{
    /**
     * The value of key clamped to [min, max], or defaultValue when it is unset.
     */
    public static int getInt(String key, int min, int max, int defaultValue)
    {
        String value = System.getProperty(key);
        if (value == null)
            return defaultValue;
        try
        {
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * The value of key, or "" when it is unset.
     */
    public static String getString(String key)
    {
        return System.getProperty(key, "");
    }
}
