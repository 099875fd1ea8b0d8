package com.tencent.hlyyb.common.base;

/**
 * Report parameters A19 and A33, set by the host as the settings report_param_A19 and
 * report_param_A33; "" when unset.
 */
public final class ReportParams
{
    public static String getParamA19()
    {
        return Config.getString("report_param_A19");
    }

    public static String getParamA33()
    {
        return Config.getString("report_param_A33");
    }
}
