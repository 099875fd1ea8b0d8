/*
 * Copies one range of a source stream to a given offset in an output file, either raw-deflating it
 * at the chosen level or copying it unchanged when the level is zero or less. The provider
 * supplies the stream and the file and gets both back after the work, and the listener receives an
 * error code for any failure; both setters must be called before run. The source range spans
 * bufferSize bytes from srcOffset, while srcLength is the length the deflated output is expected
 * to have. Codes are -51 when obtaining fails or for any other exception, -48 for a length
 * mismatch, and -2 when an exception message mentions "No space".
 */
package com.tencent.yybsdk.apkpatch2.codec;

import com.tencent.yybsdk.apkpatch2.io.RangeInputStream;
import com.tencent.yybsdk.apkpatch2.util.ExceptionUtil;

import java.io.RandomAccessFile;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;

/**
 * DeflateTask
 */
public class DeflateTask implements Runnable
{
    private RangeInputStream source;
    
    public RandomAccessFile output;
    
    public final int srcOffset;// 待压缩数据的起始位置
    
    public final int srcLength;// 压缩的长度
    
    /**
     * A level above 0 is passed to Deflater, and 0 or less selects a plain copy.
     */
    public final byte level;
    
    public final int dstOffset;// 写入输出文件的起始位置
    
    private StreamProvider provider;
    
    private ErrorListener listener;
    
    private boolean cancelled = false; // 支持取消标志
    
    private int errorCode = 0;  // 任务级错误码
    
    private String errorMessage = "";  // 任务级错误信息
    
    /**
     * This is the number of source bytes read from srcOffset, and it also bounds the deflater's
     * internal buffer.
     */
    public final int bufferSize;
    
    public DeflateTask(int srcOffset, int dstOffset, int srcLength, int bufferSize, byte level)
    {
        this.srcOffset = srcOffset;
        this.dstOffset = dstOffset;
        this.srcLength = srcLength;
        this.bufferSize = bufferSize;
        this.level = level;
    }
    
    public void setProvider(StreamProvider provider)
    {
        this.provider = provider;
    }
    
    public void setListener(ErrorListener listener)
    {
        this.listener = listener;
    }
    
    
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
    	// 如果已被取消,则直接返回
    	if (cancelled) return;
    	
    	try
    	{
    		// If obtaining fails the task reports -51 to the listener, releases a source already
    		// obtained and returns; the finally below is not reached.
    		source = provider.obtainDeflateSource();
    		output = provider.obtainDeflateOutput();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		errorMessage = "DeflateThreadError:" + e.getClass().getName() + " " + ExceptionUtil.getDetail(e);
    		errorCode = -51;
    		listener.onError(errorCode, errorMessage);
    		try
    		{
    			provider.releaseDeflateSource(source);
    		}
    		catch(Exception ex)
    		{
    		}
    		return;
    	}
        
        try
        {
            output.seek(dstOffset);
            source.setOffset(srcOffset);
            source.setLength(bufferSize);
            
            // Output chunks are capped at 8192 bytes and the deflater buffer at 65536, so
            // srcLength 3000 and bufferSize 100000 give 3000 and 65536.
            int streamBufSize = (srcLength > 8192)?8192:srcLength;
            int deflateBufSize = (bufferSize > 65536)?65536:bufferSize;
            // A zero size becomes 128 because DeflaterInputStream rejects a buffer size of 0, and
            // a zero-length array would make read return 0 and end the copy at once.
            streamBufSize = streamBufSize == 0?128:streamBufSize;
            deflateBufSize = deflateBufSize == 0?128:deflateBufSize;
            
            int len;
            byte[] buffer;
            
            if (this.level > 0)
            {
                // The true argument selects raw deflate data, with no zlib header or checksum.
                Deflater deflater = new Deflater(this.level, true);
                DeflaterInputStream dis = new DeflaterInputStream(source, deflater, deflateBufSize);
                
                buffer = new byte[streamBufSize];
                
                int deflateLen = 0;// 压缩的长度
                
                // read returns -1 at the end of the data, and deflateLen sums every chunk written.
                while ((len = dis.read(buffer)) > 0)
                {
                    output.write(buffer, 0, len);
                    deflateLen += len;
                }
                // This releases the native resources held by the Deflater.
                deflater.end();
                
                // A mismatch is reported, but the bytes already written stay in the file and the
                // task still ends normally.
                if (deflateLen != srcLength)
                {
                    errorMessage = "deflateLen is error";
                    errorCode = -48;
                    listener.onError(errorCode, errorMessage);
                }
                
            }
            else
            {
                buffer = new byte[streamBufSize];
                
                while ((len = source.read(buffer)) > 0)
                {
                    output.write(buffer, 0, len);
                }
            }
            
        }
        catch(Exception e)
        {
            // When the message contains "No space", only the code changes, so errorMessage keeps
            // its previous value.
            if (!cancelled)
            {
            	if (e.getMessage() != null && e.getMessage().contains("No space"))
            		errorCode = -2;
            	else
            	{
            		errorMessage = "DeflateThreadError:" + e.getClass().getName() + " " + ExceptionUtil.getDetail(e);
            		errorCode = -51;
            	}
                listener.onError(errorCode, errorMessage);
            }
        }
        finally
        {
            try
            {
                // Both objects are released even after an error, and any throwable raised here is
                // dropped so it cannot hide the earlier report.
                this.provider.releaseDeflateSource(source);
                this.provider.releaseDeflateOutput(output);
            }
            catch(Throwable e)
            {
            }
        }
    }
    
}
