/*
 * Holds one product line under complaint: complaint and order numbers, row number, goods ID and
 * name, complaint text and a list of image addresses. Unlike most of the neighbouring holders, it
 * is not Serializable.
 */
package Entity;

import java.util.ArrayList;

public class CpProductItem {
    //投诉编号
    private String fclmno;
    //订单编号
    private String fordno;
    //行号
    private String fsno;
    //产品编号
    private String fgoodsid;
    //产品名称
    private String fgoodsname;
    //投诉说明
    private String fclmdesc;
    //图片地址
    private ArrayList<String> images;


    public String getFclmno() {
        return fclmno;
    }

    public void setFclmno(String fclmno) {
        this.fclmno = fclmno;
    }

    public String getFordno() {
        return fordno;
    }

    public void setFordno(String fordno) {
        this.fordno = fordno;
    }

    public String getFsno() {
        return fsno;
    }

    public void setFsno(String fsno) {
        this.fsno = fsno;
    }

    public String getFgoodsid() {
        return fgoodsid;
    }

    public void setFgoodsid(String fgoodsid) {
        this.fgoodsid = fgoodsid;
    }

    public String getFgoodsname() {
        return fgoodsname;
    }

    public void setFgoodsname(String fgoodsname) {
        this.fgoodsname = fgoodsname;
    }

    public String getFclmdesc() {
        return fclmdesc;
    }

    public void setFclmdesc(String fclmdesc) {
        this.fclmdesc = fclmdesc;
    }

    public ArrayList<String> getImages() {
        // When no list is set, this returns a new empty list on each call, so items added to that
        // result are lost. To keep images, build a list and pass it to setImages.
        return images == null ? new ArrayList<String>() : images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
