/*
 * A bean of four strings, each with a getter and setter, through which a JSON mapper fills each
 * progress child row. StatusExpandAdapter reads the four getters to fill the child view.
 */
package Entity;

/**
 * 生产进度的子行（GroupStatusEntity.childList 的一项），由 Jackson 按属性名解析，
 * 服务器应答中每个子对象只能带这四个键：
 * fprcname 工序名称，fstatus 状态（如 "完成"），fempname 操作人，fdate 时间。
 */
public class ChildStatusEntity
{
    private String fprcname;
    private String fstatus;
    private String fempname;
    private String fdate;

    public String getFprcname()
    {
        return fprcname;
    }

    public void setFprcname(String fprcname)
    {
        this.fprcname = fprcname;
    }

    public String getFstatus()
    {
        return fstatus;
    }

    public void setFstatus(String fstatus)
    {
        this.fstatus = fstatus;
    }

    public String getFempname()
    {
        return fempname;
    }

    public void setFempname(String fempname)
    {
        this.fempname = fempname;
    }

    public String getFdate()
    {
        return fdate;
    }

    public void setFdate(String fdate)
    {
        this.fdate = fdate;
    }
}
