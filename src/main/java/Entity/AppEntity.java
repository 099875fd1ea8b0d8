/*
 * Holds four string settings, each starting as "" so its getter reads empty rather than null until
 * a setter runs.
 */
package Entity;

public class AppEntity
{
    /**
     * Setters store whatever they are given, including null, which then replaces the "" default.
     */
    private String _fCName = "";
    private String _fWebUrl = "";
    private String _fEBSUrl = "";
    private String _fWebLogoPath = "";

    public String get_fCName()
    {
        return _fCName;
    }

    public void set_fCName(String _fCName)
    {
        this._fCName = _fCName;
    }

    public String get_fWebUrl()
    {
        return _fWebUrl;
    }

    public void set_fWebUrl(String _fWebUrl)
    {
        this._fWebUrl = _fWebUrl;
    }

    public String get_fEBSUrl()
    {
        return _fEBSUrl;
    }

    public void set_fEBSUrl(String _fEBSUrl)
    {
        this._fEBSUrl = _fEBSUrl;
    }

    public String get_fWebLogoPath()
    {
        return _fWebLogoPath;
    }

    public void set_fWebLogoPath(String _fWebLogoPath)
    {
        this._fWebLogoPath = _fWebLogoPath;
    }
}
