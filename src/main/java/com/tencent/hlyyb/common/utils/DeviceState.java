package com.tencent.hlyyb.common.utils;

import com.tencent.hlyyb.common.base.Config;

/**
 * Device state parameters A2, A4, A6 and A7 of each record, set by the host as the settings
 * report_param_A2 and so on; "" when unset.
 */
public final class DeviceState
{
    public static String getParamA2()
    {
        return Config.getString("report_param_A2");
    }

    public static String getParamA4()
    {
        return Config.getString("report_param_A4");
    }

    public static String getParamA6()
    {
        return Config.getString("report_param_A6");
    }

    public static String getParamA7()
    {
        return Config.getString("report_param_A7");
    }
}
