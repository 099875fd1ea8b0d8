package com.tencent.yybsdk.apkpatch2.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Output file of a patch run. Writes are gathered in a buffer; flush() writes them
 * through to the file, so other handles on the file then read them.
 */
public class PatchOutputFile
{
    private final RandomAccessFile file;
    
    private final byte[] buffer = new byte[65536];
    
    private int count = 0;
    
    public PatchOutputFile(String path, String mode) throws IOException
    {
        file = new RandomAccessFile(path, mode);
    }
    
    public void seek(long pos) throws IOException
    {
        flush();
        file.seek(pos);
    }
    
    public void write(byte[] b, int off, int len) throws IOException
    {
        if (count + len > buffer.length)
        {
            flush();
        }
        if (len >= buffer.length)
        {
            file.write(b, off, len);
            return;
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }
    
    public void flush() throws IOException
    {
        if (count > 0)
        {
            file.write(buffer, 0, count);
            count = 0;
        }
    }
    
    public void close() throws IOException
    {
        try
        {
            flush();
        }
        finally
        {
            file.close();
        }
    }
}
