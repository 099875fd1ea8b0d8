/*
 * Holds one grid cell: a row number, a title, an optional URL, an int imgRes and a fNum text that
 * starts empty. Two constructors differ only in whether fUrl is given.
 */
package Entity;

//九宫格基本信息
public class IconInfo
{
    private int fRowNo;
    private String fTitle;
    private String fUrl;
    private int imgRes;
    /**
     * This constructor leaves fUrl null, so use the four-argument one when a URL is needed.
     */
    public IconInfo(int fRowNo,String fTitle,int imgRes)
    {
        this.fRowNo = fRowNo;
        this.fTitle = fTitle;
        this.imgRes = imgRes;
    }
    public IconInfo(int fRowNo,String fTitle,String fUrl,int imgRes)
    {
        this.fRowNo = fRowNo;
        this.fTitle = fTitle;
        this.fUrl = fUrl;
        this.imgRes = imgRes;
    }


    public int getfRowNo() {
        return fRowNo;
    }

    public void setfRowNo(int fRowNo) {
        this.fRowNo = fRowNo;
    }

    public String getfTitle() {
        return fTitle;
    }

    public void setfTitle(String fTitle) {
        this.fTitle = fTitle;
    }

    public String getfUrl() {
        return fUrl;
    }

    public void setfUrl(String fUrl) {
        this.fUrl = fUrl;
    }

    /**
     * fNum starts as "" and neither constructor touches it, so it reads empty until setfNum is
     * called.
     */
    private String fNum ="";

    public String getfNum()
    {
        return fNum;
    }

    public void setfNum(String fNum)
    {
        this.fNum = fNum;
    }

    public int getImgRes()
    {
        return imgRes;
    }

    public void setImgRes(int imgRes)
    {
        this.imgRes = imgRes;
    }
}
