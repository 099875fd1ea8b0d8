/*
 * Locates a zip archive's end-of-central-directory record by reading the file's tail once and
 * scanning it backwards for the record's signature. The file is closed on every path.
 */
package com.tencent.yybsdk.apkpatch2.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ZipOffsetHelper
{
    // 中央目录结束记录的固定长度 (不含注释)
    private static final int END_RECORD_SIZE = 22;
    
    /**
     * Returns the offset of the end-of-central-directory record (PK\005\006), searched
     * backwards from the end over the longest archive comment (65535 bytes).
     */
    public static long findEndRecordOffset(String filePath) throws IOException
    {
        RandomAccessFile file = new RandomAccessFile(filePath, "r");
        try
        {
            long length = file.length();
            if (length < END_RECORD_SIZE)
            {
                throw new IOException("file is too short for a zip: " + filePath);
            }
            // The record plus the longest possible comment; a 1000-byte file gives tail 1000 and
            // is read whole.
            int tail = (int) Math.min(length, END_RECORD_SIZE + 0xffff);
            byte[] data = new byte[tail];
            file.seek(length - tail);
            file.readFully(data);
            // Starts 22 bytes before the end so a full record fits after the match, and scanning
            // backwards returns the match nearest the end.
            for (int i = tail - END_RECORD_SIZE; i >= 0; i--)
            {
                if (data[i] == 0x50 && data[i + 1] == 0x4B && data[i + 2] == 0x05 && data[i + 3] == 0x06)
                {
                    // Turns the index within the tail back into an absolute file offset.
                    return length - tail + i;
                }
            }
            throw new IOException("end of central directory not found: " + filePath);
        }
        finally
        {
            file.close();
        }
    }
}
