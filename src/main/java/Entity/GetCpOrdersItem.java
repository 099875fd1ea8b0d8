/*
 * A Serializable holder for one order in a paged list: the order number and date, plus the current
 * page and total page count that arrived with it, all kept as text.
 */
package Entity;

import java.io.Serializable;

public class GetCpOrdersItem implements Serializable{
    //订单编号
    private String fordno;
    //订单日期
    private String fordrdate;
    //页面上得到当前页面
    private String currentpage;
    //页面上得到总页数
    private String ftotalpage;

    public String getFordno() {
        return fordno;
    }

    public void setFordno(String fordno) {
        this.fordno = fordno;
    }
    public String getFordrdate() {
        return fordrdate;
    }

    public void setFordrdate(String fordrdate) {
        this.fordrdate = fordrdate;
    }
    /**
     * Page values are strings and must be parsed before they are compared numerically.
     */
    public String getCurrentpage() {
        return currentpage;
    }

    public void setCurrentpage(String currentpage) {
        this.currentpage = currentpage;
    }

    public String getFtotalpage() {
        return ftotalpage;
    }

    public void setFtotalpage(String ftotalpage) {
        this.ftotalpage = ftotalpage;
    }
}
