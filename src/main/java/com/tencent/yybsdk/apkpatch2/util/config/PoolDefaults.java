/*
 * Holds the default thread count used for the pool.
 */
package com.tencent.yybsdk.apkpatch2.util.config;

public class PoolDefaults
{
    // 线程池默认线程数: 每个处理器一个
    public static final int threadCount = Runtime.getRuntime().availableProcessors();
}
