package com.tencent.yybsdk.apkpatch2.codec;

import com.tencent.yybsdk.apkpatch2.io.RangeInputStream;

import java.io.RandomAccessFile;

/**
 * Hands each task its own handles on the files it reads and writes; release takes
 * them back and must accept null (a handle that could not be obtained).
 */
public interface StreamProvider
{
    RangeInputStream obtainInflateSource() throws Exception;
    
    RandomAccessFile obtainInflateOutput() throws Exception;
    
    void releaseInflateSource(RangeInputStream source) throws Exception;
    
    void releaseInflateOutput(RandomAccessFile output) throws Exception;
    
    RangeInputStream obtainDeflateSource() throws Exception;
    
    RandomAccessFile obtainDeflateOutput() throws Exception;
    
    void releaseDeflateSource(RangeInputStream source) throws Exception;
    
    void releaseDeflateOutput(RandomAccessFile output) throws Exception;
}
