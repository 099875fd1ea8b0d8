package bean;

/**
 * 菜单权限（Gson 解析）：menu 菜单代码，ifShow 为 "1" 时显示
 */
public class RightBean
{
    private String menu;
    private String ifShow;

    public String getMenu()
    {
        return menu;
    }

    public String getIfShow()
    {
        return ifShow;
    }
}
