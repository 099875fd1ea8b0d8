package com.tencent.yybsdk.apkpatch2.codec;

/**
 * Receives task errors from pool threads: -2 disk full, -48 deflated length, -49
 * inflated length, -50 inflate failure, -51 deflate failure.
 */
public interface ErrorListener
{
    void onError(int errorCode, String errorMessage);
}
