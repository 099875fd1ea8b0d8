/*
 * A Serializable holder for one complaint row plus the current page and total page count that came
 * with it. Every field, including dates and pages, is kept as raw text without parsing or checks.
 */
package Entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default one is computed from the class shape and changes
 * when fields are added, removed or retyped.
 */
public class ComplaitdetailItem implements Serializable{
    private String fclmno;
    //客户需求生产日期
    private String fcustneedprodate;
    //投诉描述
    private String fclmdesc;
    //投诉日期
    private String fclmdate;
    //是否转订单
    private String fiftran;
    //订单生成人
    private String ftransactor;
    //订单生成日期
    private String ftrandate;
    //第几页
    private String currentpage;
    //回复信息
    private String fReply;
    //总页数
    private String ftotalpage;


    public String getFtotalpage() {
        return ftotalpage;
    }

    public void setFtotalpage(String ftotalpage) {
        this.ftotalpage = ftotalpage;
    }

    /**
     * Only this getter turns null into "". The other getters return null for fields that were
     * never set.
     */
    public String getFclmno() {
        return fclmno == null ? "" : fclmno;
    }

    public void setFclmno(String fclmno) {
        this.fclmno = fclmno;
    }
    public String getFcustneedprodate() {
        return fcustneedprodate;
    }

    public void setFcustneedprodate(String fcustneedprodate) {
        this.fcustneedprodate = fcustneedprodate;
    }

    public String getFclmdesc() {
        return fclmdesc;
    }

    public void setFclmdesc(String fclmdesc) {
        this.fclmdesc = fclmdesc;
    }

    public String getFclmdate() {
        return fclmdate;
    }

    public void setFclmdate(String fclmdate) {
        this.fclmdate = fclmdate;
    }

    /**
     * The transfer flag is kept as text, and its accepted values are not checked here.
     */
    public String getFiftran() {
        return fiftran;
    }

    public void setFiftran(String fiftran) {
        this.fiftran = fiftran;
    }

    public String getFtransactor() {
        return ftransactor;
    }

    public void setFtransactor(String ftransactor) {
        this.ftransactor = ftransactor;
    }

    public String getFtrandate() {
        return ftrandate;
    }

    public void setFtrandate(String ftrandate) {
        this.ftrandate = ftrandate;
    }

    /**
     * Page numbers are strings, so they must be parsed before any numeric comparison or
     * arithmetic.
     */
    public String getCurrentpage() {
        return currentpage;
    }

    public void setCurrentpage(String currentpage) {
        this.currentpage = currentpage;
    }

    public String getfReply() {
        return fReply;
    }

    public void setfReply(String fReply) {
        this.fReply = fReply;
    }
}
