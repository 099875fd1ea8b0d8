package com.tencent.yybsdk.apkpatch2.bsdiff;

public interface PatchCallback
{
    /**
     * Called after each control block. newOffset, oldPos and patchOffset resume the
     * patch later; return false to stop here.
     */
    boolean onProgress(int newOffset, int newSize, int oldPos, int patchOffset);
    
    /**
     * The new file is written out up to positions.get(index). May throw
     * RejectedExecutionException to end the patch.
     */
    void onPositionReached(int index);
}
