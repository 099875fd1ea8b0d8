package Service;

import Common.AppGlobal;

public class PayService {
    // fields: the declaration's fields as "&name=value" pairs, their values already encoded
    public static String Save(String fields, String mobile, String memo) {
        String resultvalue = "";
        try {
            String hpl = AppGlobal.HttpUrl + "/web/mob/gthmst.aspx?do=save" + fields;

            String temp = HttpUtility.GetMapLst(hpl, AppGlobal.User, mobile, memo, 0);
            if (!temp.equals("")) {
                resultvalue = temp;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;

    }

}
