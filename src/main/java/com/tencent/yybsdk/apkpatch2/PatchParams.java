package com.tencent.yybsdk.apkpatch2;

/**
 * Where a patch run starts: all zero for a fresh run, or the values a
 * PatchCallback.onProgress reported (newOffset, oldPos, patchOffset) to resume.
 */
public class PatchParams
{
    // 新文件的写入位置
    public int newOffset;
    
    // 旧文件的读取位置
    public int oldOffset;
    
    // 已处理的补丁字节数, 从补丁头之后算起
    public int patchOffset;
}
