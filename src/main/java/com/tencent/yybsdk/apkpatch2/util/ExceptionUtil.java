package com.tencent.yybsdk.apkpatch2.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil
{
    /**
     * The stack trace of e, causes included, as text for an error message.
     */
    public static String getDetail(Throwable e)
    {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
