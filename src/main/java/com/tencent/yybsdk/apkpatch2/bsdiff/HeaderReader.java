package com.tencent.yybsdk.apkpatch2.bsdiff;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the patch header: one 8-byte value, the size of the new file. Values in a
 * patch are bsdiff offsets: 8 bytes little-endian, the sign in the top bit of the last
 * byte. Exactly the header bytes are read, so the body starts right after them.
 */
class HeaderReader
{
    private final int newSize;
    
    HeaderReader(InputStream in) throws IOException, InvalidHeaderException
    {
        long size = readOffset(in);
        if (size < 0 || size > Integer.MAX_VALUE)
        {
            throw new InvalidHeaderException("bad new size in patch header: " + size);
        }
        newSize = (int) size;
    }
    
    int getNewSize()
    {
        return newSize;
    }
    
    static long readOffset(InputStream in) throws IOException
    {
        byte[] buf = new byte[8];
        for (int n = 0, len; n < 8; n += len)
        {
            len = in.read(buf, n, 8 - n);
            if (len < 0)
            {
                throw new EOFException("patch ends inside an 8-byte value");
            }
        }
        long value = buf[7] & 0x7f;
        for (int i = 6; i >= 0; i--)
        {
            value = (value << 8) | (buf[i] & 0xff);
        }
        return (buf[7] & 0x80) != 0 ? -value : value;
    }
}
