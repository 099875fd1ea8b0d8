/*
 * Sends an error report to the server's errorreport action. Returns true only when the reply body
 * is exactly "1"; an empty reply, any other reply, or an exception gives false.
 */
package Service;

import Common.AppGlobal;

/*
 * 错误异常处理服务，发送相关的错误给服务器
 * 
 * */
public class ExceptService {
    public static boolean Save(String authcode, String url, String entity) {
        boolean blResult = false;
        try {
            String strUrl = AppGlobal.HttpUrl + "/web/mob/dlvmst.aspx?do=errorreport";
            String strResult = HttpUtility.GetMapLst(strUrl, authcode, url, entity, 0);
            if (!strResult.equals("")) {
                if(strResult.equals("1")) {
                    blResult = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return blResult;
    }
}
