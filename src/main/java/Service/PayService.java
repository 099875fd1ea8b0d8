package Service;

import Common.AppGlobal;

public class PayService {
    // fields: the declaration's fields as "&name=value" pairs, their values already encoded
    public static String Save(String fields, String xml, String gthNo) {
        String resultvalue = "";
        try {
            String url = AppGlobal.HttpUrl + "/web/mob/gthmst.aspx?do=save" + fields;

            String temp = HttpUtility.GetMapLst(url, AppGlobal.User, xml, gthNo, 0);
            if (!temp.equals("")) {
                resultvalue = temp;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;

    }

}
