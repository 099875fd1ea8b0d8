package Service;

import Common.AppGlobal;

public class PayService {
    public static String Save(String deviceDog, String mobile, String memo) {
        String resultvalue = "";
        try {
            String hpl = AppGlobal.HttpUrl + "/web/mob/gthmst.aspx?do=save";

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
