package com.tencent.yybsdk.apkpatch2.bsdiff;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one control entry, three 8-byte values (24 bytes): the diff length, the extra
 * length and the seek of the old file after the diff (may be negative).
 */
class ControlReader
{
    private final int diffLength;
    
    private final int extraLength;
    
    private final int seekLength;
    
    ControlReader(InputStream in) throws IOException
    {
        diffLength = (int) HeaderReader.readOffset(in);
        extraLength = (int) HeaderReader.readOffset(in);
        seekLength = (int) HeaderReader.readOffset(in);
    }
    
    int getDiffLength()
    {
        return diffLength;
    }
    
    int getExtraLength()
    {
        return extraLength;
    }
    
    int getSeekLength()
    {
        return seekLength;
    }
}
