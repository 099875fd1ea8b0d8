/*
 * Holds one gallery image's paths, name and added time in seconds; getDate formats that time as
 * year-month-day text.
 */
package Data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相册中的一张图片：路径与加入时间（MediaStore DATE_ADDED，单位秒）
 */
public class ImageTime
{
    private long time;
    private String thumbPath;
    private String filePath;
    private String fileName;

    public void setTime(long time)
    {
        this.time = time;
    }

    //加入日期，如 2016-05-20
    public String getDate()
    {
        // Seconds times 1000 gives the milliseconds Date expects; the formatter is built per call
        // and uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
    }

    public void setThumbPath(String thumbPath)
    {
        this.thumbPath = thumbPath;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
}
