/*
 * A Serializable holder for one image entry: an upload id, image text, file name, row and line
 * numbers, a type and a bold flag. The six-argument constructor fills everything but bold, which
 * stays false until setBold. The empty constructor leaves every string null for the setters to
 * fill.
 */
package Entity;

import java.io.Serializable;

public class CpImageInfo implements Serializable
{
    private String upload_id;
    private String fimg;
    private String filename;
    private String frowno;
    private String fsno;
    private String type;
    private boolean bold;

    public CpImageInfo()
    {
    }

    /**
     * frowno comes before fsno and both are strings, so swapped arguments still compile and are
     * stored silently in the wrong fields.
     */
    public CpImageInfo(String upload_id, String fimg, String filename, String frowno, String fsno, String type)
    {
        this.upload_id = upload_id;
        this.fimg = fimg;
        this.filename = filename;
        this.frowno = frowno;
        this.fsno = fsno;
        this.type = type;

    }

    public String getUpload_id()
    {
        return upload_id;
    }

    public void setUpload_id(String upload_id)
    {
        this.upload_id = upload_id;
    }

    public String getFimg()
    {
        return fimg;
    }

    public void setFimg(String fimg)
    {
        this.fimg = fimg;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public String getFrowno()
    {
        return frowno;
    }

    public void setFrowno(String frowno)
    {
        this.frowno = frowno;
    }

    public String getFsno()
    {
        return fsno;
    }

    public void setFsno(String fsno)
    {
        this.fsno = fsno;
    }


    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isBold()
    {
        return bold;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }
}
