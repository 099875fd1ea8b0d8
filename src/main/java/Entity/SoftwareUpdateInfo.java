/*
 * Carries the result of an update check: whether a newer version exists, the version string,
 * change notes, package and patch sizes, and an update method code.
 */
package Entity;

/**
 * All fields are public, so code can read or write them directly as well as through the accessors.
 * Both routes change the same value.
 */
public class SoftwareUpdateInfo
{
    //是否有新版本
    public boolean hasNewVersion = false;
    //新版本号
    public String newVersion = "";
    //版本更新内容
    public String updateContent = "";
    //更新包大小
    public long updateSize = 0;



    //差分包大小
    public long patchSize;

    //更新方式
    public int updateMethod;

    public boolean isHasNewVersion()
    {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion)
    {
        this.hasNewVersion = hasNewVersion;
    }

    public String getNewVersion()
    {
        return newVersion;
    }

    public void setNewVersion(String newVersion)
    {
        this.newVersion = newVersion;
    }

    public String getUpdateContent()
    {
        return updateContent;
    }

    public void setUpdateContent(String updateContent)
    {
        this.updateContent = updateContent;
    }

    public long getUpdateSize()
    {
        return updateSize;
    }

    public void setUpdateSize(long updateSize)
    {
        this.updateSize = updateSize;
    }


    public long getPatchSize()
    {
        return patchSize;
    }

    public void setPatchSize(long patchSize)
    {
        this.patchSize = patchSize;
    }

    public int getUpdateMethod()
    {
        return updateMethod;
    }

    /**
     * updateMethod is an int code whose values are not defined here. Like patchSize, it defaults
     * to 0 until it is set.
     */
    public void setUpdateMethod(int updateMethod)
    {
        this.updateMethod = updateMethod;
    }
}
