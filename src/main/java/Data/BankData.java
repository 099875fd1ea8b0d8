/*
 * Fetches the current user's withdrawal bank list from the server and turns the JSON reply into
 * BankInfo items. The request URL is built from the static AppGlobal.HttpUrl and AppGlobal.User,
 * so both must be set first. The reply must carry a "table" array.
 */
package Data;

import Common.AppGlobal;

import Entity.BankInfo;

import Service.HttpUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankData
{
    //提现银行信息
    public static List<BankInfo>  getBankInfo()
    {
        // The list is created before the try, so a failed request or a bad reply gives an empty
        // list, never null.
        List<BankInfo> bankInfoList = new ArrayList<BankInfo>();
        try
        {
            String url = AppGlobal.HttpUrl + "/web/mob/GetBank.ashx?do=getbank&fusrid=" + AppGlobal.User+"";
            String postdata = "";
            String param = "";

            String resMessage = HttpUtility.GetMapLst(url, param, postdata, "", 0);


            JSONObject jsonData = new JSONObject(resMessage);
            JSONArray ja = jsonData.optJSONArray("table");

            if(ja!=null)
            {
                // The placeholder goes first only when "table" exists, so n banks give n+1
                // entries.
                BankInfo defaultBank = new BankInfo();
                defaultBank.setBankCode("");
                defaultBank.setBankName("请选择");
                defaultBank.setBankAcc("");
                bankInfoList.add(defaultBank);

                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject jsonitem = (JSONObject) ja.get(i);

                    BankInfo bankInfo = new BankInfo();
                    // A missing key throws here, and the catch still returns the rows added so
                    // far.
                    bankInfo.setBankCode(jsonitem.getString("fBankCode"));
                    bankInfo.setBankName(jsonitem.getString("fBanknName"));
                    bankInfo.setBankAcc(jsonitem.getString("fBankAccount"));

                    bankInfoList.add(bankInfo);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return bankInfoList;
    }


}
