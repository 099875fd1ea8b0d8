/*
 * Writes one range of a source stream to a given offset in an output file, raw-inflating it when
 * compressed is above zero or copying it unchanged otherwise. The provider supplies the output
 * file and the stream before the work and gets them back afterwards, and the listener is told of
 * failures; both setters must be called before run. The source range is srcLength bytes from
 * srcOffset, and the inflated size is checked against expectedLength. Codes are -49 for a length
 * mismatch, -2 when an exception message mentions "No space", and -50 for any other exception.
 */
package com.tencent.yybsdk.apkpatch2.codec;

import com.tencent.yybsdk.apkpatch2.io.RangeInputStream;
import com.tencent.yybsdk.apkpatch2.util.ExceptionUtil;

import java.io.RandomAccessFile;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * InflateTask
 */
public class InflateTask implements Runnable
{
    private RangeInputStream source;
    
    private RandomAccessFile output;
    
    private final int srcOffset; // 读取源数据的起始位置
    
    private final int srcLength;// 解压的长度
    
    private final byte compressed;
    
    private final int dstOffset; // 文件写入的起点
    
    private final int expectedLength;// 期望输出的长度
    
    private StreamProvider provider;
    
    private ErrorListener listener;
    
    private int errorCode = 0;    // 任务级错误码
    
    private String errorMessage = "";  // 任务级错误信息
    
    public InflateTask(int srcOffset, int dstOffset, byte compressed, int srcLength, int expectedLength)
    {
        this.srcOffset = srcOffset;
        this.dstOffset = dstOffset;
        this.compressed = compressed;
        this.srcLength = srcLength;
        this.expectedLength = expectedLength;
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
        try
        {
            // The output is obtained before the source, so if this step fails the finally block
            // passes a source that is still unset to releaseInflateSource.
            output = provider.obtainInflateOutput();
            output.seek(dstOffset);
            
            source = provider.obtainInflateSource();
            source.setOffset(srcOffset);// 源数据起始位置
            source.setLength(srcLength);// 源数据长度
            
            // streamBufSize sizes output chunks from the expected inflated length, and
            // inflateBufSize sizes the compressed input buffer from srcLength; each is capped at
            // 8192. For example, expectedLength 20000 and srcLength 500 give 8192 and 500.
            int streamBufSize = (expectedLength > 8192)?8192:expectedLength;
            int inflateBufSize = (srcLength > 8192)?8192:srcLength;
            // A zero becomes 128 because InflaterInputStream rejects a size of 0, and a
            // zero-length array would read 0 bytes and stop the copy.
            streamBufSize = streamBufSize == 0?128:streamBufSize;
            inflateBufSize = inflateBufSize == 0?128:inflateBufSize;
            
            int len;
            byte[] buffer = new byte[streamBufSize];
            
            if (this.compressed > 0)
            {
                // The true argument expects raw deflate data with no zlib header or checksum,
                // which matches the nowrap Deflater used by DeflateTask.
                Inflater inflater = new Inflater(true);
                InflaterInputStream iis = new InflaterInputStream(this.source, inflater, inflateBufSize);
                
                int inflateSum = 0;
                while ((len = iis.read(buffer)) > 0)
                {
                    output.write(buffer, 0, len);
                    inflateSum += len;
                }
                
                // A mismatch is reported, but the bytes already written stay in the output.
                if (inflateSum != expectedLength)
                {
                    errorMessage = "inflateLen is error";
                    errorCode = -49;
                    this.listener.onError(errorCode, errorMessage);
                }
                
            }
            else
            {
                while ((len = this.source.read(buffer)) > 0)
                {
                    output.write(buffer, 0, len);
                }
            }
            
        }
        catch (Exception e) 
        {
        	// errorMessage is left unchanged in the "No space" case, and the stack trace is
        	// printed for every exception.
        	if (e.getMessage() != null && e.getMessage().contains("No space"))
        		errorCode = -2;
        	else
        	{
        		errorMessage = "InflateError:" + e.getClass().getName() + " " + ExceptionUtil.getDetail(e);
        		errorCode = -50;
        	}
			e.printStackTrace();
			this.listener.onError(errorCode, errorMessage);
		
        }
        finally
        {
            try
            {
                this.provider.releaseInflateSource(source);
                this.provider.releaseInflateOutput(output);
                
            }
            catch(Throwable e)
            {
            }
        }
        
    }
}
