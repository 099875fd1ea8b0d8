/*
 * Blocking HTTP GET helpers over HttpURLConnection that catch failures and return an empty or null
 * result instead of throwing. getUrlContent fetches a body as text, and getStreamByUrl tests
 * whether a URL answers. GetMapLst builds a query against the AppGlobal.HttpUrl host and reads a
 * reply that may be gzip-compressed.
 */
package Common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import velmerex.mobileorder.WebActivity;

public class HttpTool {

	//获得字符串
	public static String getUrlContent(String url) {
		HttpURLConnection conn = null;
		String s = "";
		try {
			conn = (HttpURLConnection) (new URL(url)).openConnection();

			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();

			InputStream input = conn.getInputStream();
			BufferedReader bf = new BufferedReader(new InputStreamReader(input));
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			// Lines are appended without separators, so a multi-line body comes back as one line;
			// any failure returns "".
			while ((line = bf.readLine()) != null) {
				strBuffer.append(line);
			}
			input.close();
			bf.close();
			conn.disconnect();

			s = strBuffer.toString();
		} catch (Exception e) {

		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return s;
	}

	//判断是否可建立链接
	public static InputStream getStreamByUrl(String path) {
		// is becomes non-null only if both connecting and opening the response succeed; it is
		// closed before being returned.
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) (new URL(path)).openConnection();

			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.connect();
			is = conn.getInputStream();

			is.close();
			conn.disconnect();

		} catch (Exception e) {

		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return is;
	}

	/**
	 * Sends a GET to HttpUrl + WebActivity.sHttp with do=action, appending every parameter with
	 * a leading '&'. For savecust the same three arguments go out under different names.
	 */
	public static String GetMapLst(String action, String uid, String arg1,
			String arg2) {

		HttpURLConnection conn = null;
		String data = "";
		// 执行拼接的url参数
		String urlString = "http://" + AppGlobal.HttpUrl + WebActivity.sHttp
				+ "?do=" + action;
		// 给上面拼接好的url设置参数
		String param = "";
		try {
			// Each value is URL-encoded as UTF-8: uid "u1", arg1 "a b" and arg2 "" give
			// "&fusrID=u1&arg1=a+b&arg2=". The action is appended unencoded. A null argument
			// throws here, and the method returns "".
			param += "&fusrID=" + URLEncoder.encode(uid, "UTF-8");
			param += "&arg1=" + URLEncoder.encode(arg1, "UTF-8");
			param += "&arg2=" + URLEncoder.encode(arg2, "UTF-8");
			// The string built above is replaced, not extended.
			if (action.equals("savecust")) {
				param = "&fusrid=" + URLEncoder.encode(uid, "UTF-8")
						+ "&fsno=" + URLEncoder.encode(arg1, "UTF-8") + "&fcustrmk="
						+ URLEncoder.encode(arg2, "UTF-8");
			}
			// 构建GET请求URL
			URL url = new URL(urlString + param);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);

			// Any status other than 200 leaves data as "".
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = new BufferedInputStream(conn.getInputStream());
				String contentEncoding = conn.getContentEncoding();
				// Gzip is requested, but the body is unwrapped only when the response header
				// declares it.
				if(contentEncoding != null && contentEncoding.contains("gzip")) {
					is = new GZIPInputStream(is);
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int i = 0;
				while(-1 != (i = is.read(b))){
					bos.write(b,0,i);
				}
				is.close();
				bos.close();
				// The bytes are decoded with the platform default charset.
				data = new String(bos.toByteArray());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return data;
	}

}
