/*
 * Rebuilds one section of a new file from an old file and a patch stream. After the header gives
 * the full output size, it positions the old file, the output file and the patch stream at the
 * offsets in params. It then repeatedly reads a control record, writes diff bytes (patch byte plus
 * old byte), copies extra bytes from the patch and moves the old pointer. The three offsets
 * advance together and go to the callback after every record. positions is read as ascending
 * output offsets: when the output passes one or more of them, the output is flushed and the index
 * of the last one passed is reported.
 */
package com.tencent.yybsdk.apkpatch2.bsdiff;

import com.tencent.yybsdk.apkpatch2.PatchParams;
import com.tencent.yybsdk.apkpatch2.io.PatchOutputFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Java Bspatch
 */
public class BsdiffPatcher
{
    // 支持取消操作的标志位
    private volatile boolean cancelled = false;
    
    /**
     * Applies the patch section described by params, reports progress to the callback
     * and the index of the last entry of positions that the output has reached.
     */
    public void applyPatch(String oldPath, String newPath, InputStream patchIns, List<Integer> positions, PatchCallback callback, PatchParams params) throws InvalidHeaderException,
            IOException
    {
        int newOffset = params.newOffset;
        int oldOffset = params.oldOffset;
        int patchOffset = params.patchOffset;
        
        // Read header
        HeaderReader header = new HeaderReader(patchIns);
        // outSize is the size of the whole new file, so the loop runs from the section's starting
        // offset until the output reaches that size.
        int outSize = header.getNewSize();
        
        RandomAccessFile oldFile = new RandomAccessFile(oldPath, "r");
        // Seek to the start offset of partial input
        oldFile.seek(oldOffset);
        
        PatchOutputFile newFile = new PatchOutputFile(newPath, "rw");
        // Seek to the start offset of partial output
        newFile.seek(newOffset);
        
        // The header has already been read at this point, so patchOffset is counted from the first
        // byte after it.
        patchIns.skip(patchOffset);
        
        // These buffers cap each chunk at 65536 bytes, so a diff block of 150000 bytes is handled
        // as 65536, 65536 and 18928.
        byte[] oldData = new byte[65536];
        byte[] diffData = new byte[65536];
        
        int oldPos;
        
        // 下一个待检查的位置下标
        int posAt = 0;
        // 最近一个已到达的位置下标
        int reachedAt = 0;
        boolean updateProgress;
        
        try
        {
            // Because cancelled is volatile, a cancel from another thread is seen here, but only
            // between control records; a block that has started is written in full.
            while (newOffset < outSize && !cancelled)
            {
                ControlReader control = new ControlReader(patchIns);
                
                int len;
                int diffLen = control.getDiffLength();
                int extraLen = control.getExtraLength();
                int seekLen = control.getSeekLength();
                
                // Each control record holds three 8-byte values, so patchOffset moves by 24 before
                // the block data.
                patchOffset += 3 * 8;
                
                updateProgress = false;
                
                for (int i = 0; i < diffLen; i += len)
                {
                    len = diffLen - i;
                    if (len > diffData.length)
                    {
                        len = diffData.length;
                    }
                    
                    new DataInputStream(patchIns).readFully(diffData, 0, len);
                    
                    oldFile.read(oldData, 0, len);
                    
                    for (int j = 0; j < len; j++)
                    {
                        // Byte addition wraps modulo 256: a patch byte of 5 and an old byte of -2
                        // (0xFE) give 3.
                        diffData[j] += oldData[j];
                    }
                    
                    newFile.write(diffData, 0, len);
                }
                
                // Extra bytes have no old counterpart and are copied straight from the patch, and
                // the old file pointer stays where the diff bytes left it.
                for (int i = 0; i < extraLen; i += len)
                {
                    len = extraLen - i;
                    if (len > diffData.length)
                    {
                        len = diffData.length;
                    }
                    
                    new DataInputStream(patchIns).readFully(diffData, 0, len);
                    
                    newFile.write(diffData, 0, len);
                }
                
                newOffset += diffLen + extraLen;
                // The seek length is applied after the diff bytes have been read, and a negative
                // value moves the old pointer backwards; oldPos is the resulting position passed
                // to the callback.
                oldPos = (int) oldFile.getFilePointer() + seekLen;
                oldFile.seek(oldFile.getFilePointer() + seekLen);
                patchOffset += diffLen + extraLen;
                
                if (null != callback)
                {
                    // A false return stops patching at once, and the finally block still closes
                    // both files.
                    if (!callback.onProgress(newOffset, outSize, oldPos, patchOffset))
                    {
                        return;
                    }
                }
                
                // This runs only when a callback exists, so onPositionReached below is never
                // called on null. For example, with positions 100, 200 and 300 and newOffset at
                // 250, the loop passes entries 0 and 1, leaves posAt at 2 and reports reachedAt 1;
                // an entry that has been passed is never reported again.
                if (positions != null && callback != null)
                {
                    // 跳过输出已经到达的所有位置
                    while (posAt < positions.size() && newOffset >= positions.get(posAt))
                    {
                        reachedAt = posAt;
                        updateProgress = true;
                        posAt++;
                        if (posAt == positions.size())
                        {
                            break;
                        }
                    }
                }
                if (updateProgress)
                {
                    // The output is flushed before the callback learns that the position has been
                    // reached.
                    newFile.flush();
                    try
                    {
                        callback.onPositionReached(reachedAt);
                    }
                    catch (RejectedExecutionException ex)
                    {
                        // A rejected callback ends patching quietly, in the same way as a false
                        // onProgress.
                        return;
                    }
                    
                }
            }
        }
        finally
        {
            // Close errors are swallowed so they cannot replace an exception thrown inside the
            // loop.
            try
            {
                if (oldFile != null)
                    oldFile.close();
                if (newFile != null)
                    newFile.close();
                
            }
            catch (Exception ex)
            {
                
            }
        }
    }
    
    /**
     * 取消补丁应用操作
     */
    public void cancel()
    {
        // This takes effect at the next check of the loop condition in applyPatch.
        this.cancelled = true;
    }
    
}
