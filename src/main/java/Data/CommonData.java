/*
 * Queries the server for the current user's book balance and two status counts. Each method builds
 * its URL from AppGlobal.HttpUrl, prints and swallows any exception, and then returns its default
 * or its last assigned value.
 */
package Data;

import Common.AppGlobal;

import Service.HttpUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonData
{

    //当前账面余额
    public static String getfCstAmt()
    {
        String resMessage = "";
        String fCstAmt = "0.00";
        try
        {
            String url = AppGlobal.HttpUrl + "/web/mob/GetCstAmt.ashx?do=getcstamt&fusrid=" + AppGlobal.User+"";
            String postdata = "";
            String param = "";

            resMessage = HttpUtility.GetMapLst(url, param, postdata, "", 0);

            JSONObject jsonData = new JSONObject(resMessage);
            JSONArray ja = jsonData.optJSONArray("table");

            if(ja!=null)
            {
                fCstAmt = "0.00";
                // With several rows, only the last fAmt is kept.
                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject jsonitem = (JSONObject) ja.get(i);
                    fCstAmt = jsonitem.getString("fAmt");
                }
            }

            //格式化金额
            if(fCstAmt!=null&&!fCstAmt.equals(""))
            {
                // Keeps the text before the first ";", so "12.50;0" gives "12.50". With no ";",
                // indexOf gives -1 and substring throws, so the catch returns the unsplit value
                // plus 元.
                fCstAmt = fCstAmt.substring(0,fCstAmt.indexOf(";"));
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return fCstAmt+"元";
    }

    //在定义的数量
    public static String getDefineNum()
    {
        String resMessage = "0";

        try
        {
            String url = AppGlobal.HttpUrl + "/Default_M.aspx?do=getdefinenum";
            // The user goes in as the second argument rather than in the URL. The raw reply is
            // returned unchanged, and "0" is returned only if the call throws.
            resMessage = HttpUtility.GetMapLst(url, AppGlobal.User, "", "",0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return resMessage;
    }

    //拒绝状态的数量
    public static String getRefuseNum()
    {
        String resMessage = "0";
        try
        {
            String url = AppGlobal.HttpUrl + "/Default_M.aspx?do=getrefusenum";
            resMessage = HttpUtility.GetMapLst(url, AppGlobal.User, "", "",0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return resMessage;

    }
}
