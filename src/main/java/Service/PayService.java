/*
 * Saves a record by appending the caller's fields to the gthmst.aspx save URL, then sending the
 * current user, the XML and the number as arg0 to arg2. Returns the reply, or an empty string on
 * failure.
 */
package Service;

import Common.AppGlobal;

public class PayService {
    // fields: the declaration's fields as "&name=value" pairs, their values already encoded
    public static String Save(String fields, String xml, String gthNo) {
        String resultvalue = "";
        try {
            String url = AppGlobal.HttpUrl + "/web/mob/gthmst.aspx?do=save" + fields;

            String answer = HttpUtility.GetMapLst(url, AppGlobal.User, xml, gthNo, 0);
            if (!answer.equals("")) {
                resultvalue = answer;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultvalue;

    }

}
