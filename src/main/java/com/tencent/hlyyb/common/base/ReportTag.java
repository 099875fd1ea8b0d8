package com.tencent.hlyyb.common.base;

/**
 * The tag of the action report stream, field 3 of each record line.
 */
public final class ReportTag
{
    public static String get()
    {
        return "HalleyAction";
    }
}
