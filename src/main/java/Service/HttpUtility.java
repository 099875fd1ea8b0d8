/*
 * Builds a GET URL from a host and path plus three UTF-8-encoded arguments and a JSON flag.
 * Fetches it with Apache HttpClient under 5-second timeouts. Returns the body on status 200, and
 * an empty string for any other status or error.
 */
package Service;

import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/*
HTTP请求工具类
*/
public class HttpUtility
{
    /**
     * @param url 请求的服务地址（不含http://）
     * @param arg0 参数arg0
     * @param arg1 参数arg1
     * @param arg2 参数arg2（arg0~arg2按UTF-8编码后附加）
     * @param urlOnly 1:直接请求url，不附加参数 其他:附加参数及datatype=json
     * @return 状态码为200时返回响应内容，否则返回空字符串
     */
    public static String GetMapLst(String url, String arg0, String arg1, String arg2, int urlOnly)
    {
        String resultvalue = "";
        String fullUrl = "http://" + url;

        if (url.indexOf("?") > -1)
        {
            fullUrl += "&arg0=" + Uri.encode(arg0) + "&arg1=" + Uri.encode(arg1) + "&arg2=" + Uri.encode(arg2);
        }
        else
        {
            fullUrl += "?arg0=" + Uri.encode(arg0) + "&arg1=" + Uri.encode(arg1) + "&arg2=" + Uri.encode(arg2);
        }
        
        fullUrl += "&datatype=json";  

        if (urlOnly == 1)
        {
            // urlOnly 1 throws away every appended parameter, datatype included, and requests the
            // bare URL.
            fullUrl = "http://" + url;
        }

        try
        {
            // 生成HTTP客户端
            DefaultHttpClient httpClient = new DefaultHttpClient();

            // 设置连接超时及读取超时
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            // CONNECTION_TIMEOUT limits the connect time and SO_TIMEOUT limits the wait between
            // reads, both in milliseconds.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

            // 获取数据
            HttpResponse httpResponse = httpClient.execute(new HttpGet(fullUrl));
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                resultvalue = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
            httpClient.getConnectionManager().shutdown();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return resultvalue;
    }
}
