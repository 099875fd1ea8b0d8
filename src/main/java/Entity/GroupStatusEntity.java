/*
 * Holds one parent record of eight string fields together with a list of ChildStatusEntity items,
 * so a single object carries a group and its children. None of the fields are checked or
 * defaulted.
 */
package Entity;

import java.util.List;

public class GroupStatusEntity
{
    /**
     * Unset fields read as null, because none of them has an initial value.
     */
    private String ftrafficno;
    private String fmrname;
    private String fprcname;
    private String ffmachiningsno;
    private String fremark;
    private String ftracename;
    private String ftracecode;
    private String fdate;

    public String getFtracecode()
    {
        return ftracecode;
    }

    public void setFtracecode(String ftracecode)
    {
        this.ftracecode = ftracecode;
    }

    public String getFtracename()
    {
        return ftracename;
    }

    public void setFtracename(String ftracename)
    {
        this.ftracename = ftracename;
    }

    public String getFdate()
    {
        return fdate;
    }

    public void setFdate(String fdate)
    {
        this.fdate = fdate;
    }

    /**
     * Only the reference is stored. setChildList keeps the caller's list and getChildList hands
     * that same list back, so changes made through either side are shared, and the field is null
     * until it is set.
     */
    private List<ChildStatusEntity> childList;

    public String getFtrafficno()
    {
        return ftrafficno;
    }

    public void setFtrafficno(String ftrafficno)
    {
        this.ftrafficno = ftrafficno;
    }

    public String getFmrname()
    {
        return fmrname;
    }

    public void setFmrname(String fmrname)
    {
        this.fmrname = fmrname;
    }

    public String getFprcname()
    {
        return fprcname;
    }

    public void setFprcname(String fprcname)
    {
        this.fprcname = fprcname;
    }

    public String getFfmachiningsno()
    {
        return ffmachiningsno;
    }

    public void setFfmachiningsno(String ffmachiningsno)
    {
        this.ffmachiningsno = ffmachiningsno;
    }

    public String getFremark()
    {
        return fremark;
    }

    public void setFremark(String fremark)
    {
        this.fremark = fremark;
    }

    public List<ChildStatusEntity> getChildList()
    {
        return childList;
    }

    public void setChildList(List<ChildStatusEntity> childList)
    {
        this.childList = childList;
    }
}
