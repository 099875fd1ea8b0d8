/*
 * A Serializable holder for one product line of an order: order number, row number, goods ID,
 * order type, goods name and a relative image path. Every getter returns null when its field is
 * unset.
 */
package Entity;

import java.io.Serializable;

public class GetCpProductInfo implements Serializable{
    //订单编号
    private String fordno;
    //行号
    private String fsno;
    //产品编号
    private String fgoodsid;
    //订单类型
    private String fifcategory;
    //产品名称
    private String fgoodsname;
    //图片相对地址
    private String fsimplepicfile;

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

    /**
     * The order type is kept as raw text, and no value check is made.
     */
    public String getFifcategory() {
        return fifcategory;
    }

    public void setFifcategory(String fifcategory) {
        this.fifcategory = fifcategory;
    }

    public String getFgoodsname() {
        return fgoodsname;
    }

    public void setFgoodsname(String fgoodsname) {
        this.fgoodsname = fgoodsname;
    }

    public String getFsimplepicfile() {
        // The path is returned exactly as stored, with no base address joined to it.
        return fsimplepicfile;
    }

    public void setFsimplepicfile(String fsimplepicfile) {
        this.fsimplepicfile = fsimplepicfile;
    }
}
