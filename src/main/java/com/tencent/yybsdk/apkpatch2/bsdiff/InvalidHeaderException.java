/*
 * Checked exception that carries only a message, for a header that fails validation.
 */
package com.tencent.yybsdk.apkpatch2.bsdiff;

public class InvalidHeaderException extends Exception
{
    public InvalidHeaderException(String message)
    {
        super(message);
    }
}
