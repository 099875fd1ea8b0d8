/*
 * Exposes one byte window of a file as an InputStream, so a reader stops at the window's end
 * instead of the file's end. setOffset seeks the underlying file and setLength arms the byte
 * budget; both can be called again to reuse one open handle for another window. The stream keeps
 * no position of its own, so the window start is wherever the last seek left the file.
 */
package com.tencent.yybsdk.apkpatch2.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads the window [offset, offset + length) of a file; set the offset, then the length.
 */
public class RangeInputStream extends InputStream
{
    private final RandomAccessFile file;
    
    // 窗口内剩余的字节数
    private int remaining = 0;
    
    public RangeInputStream(String path) throws FileNotFoundException
    {
        file = new RandomAccessFile(path, "r");
    }
    
    public void setOffset(int offset) throws IOException
    {
        file.seek(offset);
    }
    
    public void setLength(int length)
    {
        remaining = length;
    }
    
    @Override
    public int read() throws IOException
    {
        // A length of zero or less, including a never-set length, reads as end of stream at once.
        if (remaining <= 0)
        {
            return -1;
        }
        int b = file.read();
        // A -1 from the file (its end lies inside the window) leaves remaining unchanged.
        if (b >= 0)
        {
            remaining--;
        }
        return b;
    }
    
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return 0;
        }
        if (remaining <= 0)
        {
            return -1;
        }
        // Caps the request at the bytes left, e.g. len 8192 with remaining 100 reads at most 100.
        int n = file.read(b, off, Math.min(len, remaining));
        if (n > 0)
        {
            remaining -= n;
        }
        return n;
    }
    
    @Override
    public void close() throws IOException
    {
        file.close();
    }
}
