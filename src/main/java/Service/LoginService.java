package Service;

import Common.AppGlobal;

/*
 用户管理服务
*/
public class LoginService
{
    public static String Login(String baidCode, String userName, String passWord)
    {
        String resultvalue = "";
        try
        {
            String hpl = AppGlobal.HttpUrl + "/default_m.aspx?do=login";

            String temp = HttpUtility.GetMapLst(hpl, baidCode, userName, passWord, 0);
            if (!temp.equals(""))
            {
                resultvalue = temp;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return resultvalue;
    }

    // 退出登录
    public static String Logout(String deviceDog, String mobile, String memo)
    {
        String resultvalue = "";
        try
        {
            String hpl = AppGlobal.HttpUrl + "/default_m.aspx?do=logout";

            String temp = HttpUtility.GetMapLst(hpl, deviceDog, mobile, memo, 0);
            if (!temp.equals(""))
            {
                resultvalue = temp;

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return resultvalue;

    }

    public static String GetInfo(String deviceDog, String mobile, String memo) {
        String resultvalue = "";
        try {
            String hpl = AppGlobal.HttpUrl + "/default_m.aspx?do=getinfo";

            String temp = HttpUtility.GetMapLst(hpl, deviceDog, mobile, memo, 0);
            if (!temp.equals("")) {
                resultvalue = temp;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;
    }

    public static String UpdatePwd(String deviceDog, String mobile, String memo) {
        String resultvalue = "";
        try {
            String hpl = AppGlobal.HttpUrl + "/default_m.aspx?do=updatepwd";

            String temp = HttpUtility.GetMapLst(hpl, deviceDog, mobile, memo, 0);
            if (!temp.equals("")) {
                resultvalue = temp;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;
    }
    
    public static String GetCustFlag(String deviceDog, String mobile, String memo) {
        String resultvalue = "";
        try {
            String hpl = AppGlobal.HttpUrl + "/default_m.aspx?do=getcustflag";

            String temp = HttpUtility.GetMapLst(hpl, deviceDog, mobile, memo, 0);
            if (!temp.equals("")) {
                resultvalue = temp;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;
    }

}
