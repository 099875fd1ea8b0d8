/*
 * Thin wrappers that each send three values to one action of the server's default_m.aspx (login,
 * logout, getinfo, updatepwd, getcustflag) through HttpUtility.GetMapLst, and return the reply
 * text unparsed. Each builds its URL from AppGlobal.HttpUrl and maps its three parameters to arg0,
 * arg1 and arg2 in order. Each yields an empty string when the request fails, returns a non-200
 * status, or throws.
 */
package Service;

import Common.AppGlobal;

/*
 用户管理服务
*/
public class LoginService
{
    public static String Login(String userCode, String password, String memo)
    {
        String resultvalue = "";
        try
        {
            String url = AppGlobal.HttpUrl + "/default_m.aspx?do=login";

            // userCode, password and memo travel as arg0, arg1 and arg2 in the query string of a
            // GET request.
            String answer = HttpUtility.GetMapLst(url, userCode, password, memo, 0);
            if (!answer.equals(""))
            {
                resultvalue = answer;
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
            String url = AppGlobal.HttpUrl + "/default_m.aspx?do=logout";

            // The device value goes out as arg0 and the mobile number as arg1.
            String answer = HttpUtility.GetMapLst(url, deviceDog, mobile, memo, 0);
            if (!answer.equals(""))
            {
                resultvalue = answer;

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return resultvalue;

    }

    public static String GetInfo(String userCode, String password, String memo) {
        String resultvalue = "";
        try {
            String url = AppGlobal.HttpUrl + "/default_m.aspx?do=getinfo";

            String answer = HttpUtility.GetMapLst(url, userCode, password, memo, 0);
            if (!answer.equals("")) {
                resultvalue = answer;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;
    }

    public static String UpdatePwd(String userCode, String oldPwd, String newPwd) {
        String resultvalue = "";
        try {
            String url = AppGlobal.HttpUrl + "/default_m.aspx?do=updatepwd";

            // The old and new passwords travel as arg1 and arg2.
            String answer = HttpUtility.GetMapLst(url, userCode, oldPwd, newPwd, 0);
            if (!answer.equals("")) {
                resultvalue = answer;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;
    }
    
    public static String GetCustFlag(String userCode, String mobile, String memo) {
        String resultvalue = "";
        try {
            String url = AppGlobal.HttpUrl + "/default_m.aspx?do=getcustflag";

            String answer = HttpUtility.GetMapLst(url, userCode, mobile, memo, 0);
            if (!answer.equals("")) {
                resultvalue = answer;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;
    }

}
