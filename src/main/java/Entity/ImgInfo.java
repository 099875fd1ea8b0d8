/*
 * Holds one image entry: a line number, image text, a row number and a bold flag that defaults to
 * false.
 */
package Entity;

public class ImgInfo
{
    private String fsno;
    private String fimg;
    private String frowno;
    private boolean bold;

    public String  getFsno()
    {
        // A null fsno reads back as "", so callers can compare it without a null check. The other
        // getters return null when unset.
        return fsno==null?"":fsno;
    }

    public void setFsno(String fsno)
    {
        this.fsno = fsno;
    }

    public String getFimg()
    {
        return fimg;
    }

    public void setFimg(String fimg)
    {
        this.fimg = fimg;
    }

    public String getFrowno()
    {
        return frowno;
    }

    public void setFrowno(String frowno)
    {
        this.frowno = frowno;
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
