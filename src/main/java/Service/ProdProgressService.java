/*
 * Fetches the production progress of an order item, with one status per work group, from the
 * getprodprogress action. Parses the JSON reply into GroupStatusEntity objects with Jackson.
 */
package Service;

import Common.AppGlobal;

import Entity.GroupStatusEntity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/*
 生产进度服务
*/
public class ProdProgressService
{

    //获取工种状态
    public static List<GroupStatusEntity> GetGroupList(String ordNo, String goodsCode)
    {
        List<GroupStatusEntity> lstResult = new ArrayList<GroupStatusEntity>();
        try
        {
            String url = AppGlobal.HttpUrl + "/Default_M.aspx?do=getprodprogress";
            String memo = "";

            // An empty reply or a parse error leaves the empty list created above in place, so a
            // failed call yields an empty list.
            String resultStr = HttpUtility.GetMapLst(url, ordNo, goodsCode, memo, 0);
            if (!resultStr.equals(""))
            {
                ObjectMapper objectMapper = new ObjectMapper();
                // The anonymous TypeReference subclass keeps the generic element type at runtime,
                // so Jackson builds GroupStatusEntity items rather than plain maps.
                lstResult = objectMapper.readValue(resultStr, new TypeReference<List<GroupStatusEntity>>() {});

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return lstResult;

    }

}
