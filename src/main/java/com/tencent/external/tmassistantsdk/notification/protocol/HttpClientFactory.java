/*
 * Builds Apache HttpClient instances for the push protocol and tunes them to the device's current
 * network. createHttpClient sets up a pooled, thread-safe connection manager for plain and TLS
 * connections. It then applies the carrier proxy, speed-based timeouts, a retry handler and a
 * keep-alive strategy to that same client. applyProxy and applyTimeouts each read the network
 * state at call time and overwrite only the matching client parameter.
 */
package com.tencent.external.tmassistantsdk.notification.protocol;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.tencent.external.tmassistantbase.net.NetworkUtils;
import com.tencent.external.tmassistantbase.util.AppContext;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {

    private static String TAG = "HttpClientUtils";
    /**
     * Limit on sends per request, checked by RequestRetryHandler; with 3, a request goes out at
     * most three times.
     */
    static int MAX_RETRY_COUNT = 3;

    public static DefaultHttpClient createHttpClient() {

        // 基础设置
        HttpParams params = new BasicHttpParams();

        // Pool limits: 100 connections overall and 50 to any one host, and a caller waits at most
        // 1000 ms for a free pooled connection.
        ConnManagerParams.setMaxTotalConnections(params, 100);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(50));
        ConnManagerParams.setTimeout(params, 1000);

        // Requests with a body are sent without an Expect: 100-continue handshake, and pooled
        // connections are reused without a stale check, each saving time per request. A connection
        // the server has already closed then surfaces as an IOException for the retry handler.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // 连接池种类
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // Finally, create the client from its components
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient client = new DefaultHttpClient(cm, params);

        applyProxy(client);
        applyTimeouts(client);
        setRetryHandler(client);
        // A failure while installing the keep-alive strategy is swallowed, so the client is still
        // returned with the library's default keep-alive behaviour.
        try {
            setKeepAliveStrategy(client);
        } catch (Throwable e) {
        }

        return client;
    }

    public static void applyProxy(HttpClient client) {
        int nActiveNetworkType = 0;

        Context context = AppContext.getInstance().getContext();

        // Without a context or the ACCESS_NETWORK_STATE permission, the proxy parameter is left
        // untouched.
        if (context == null)
            return;

        int nPermission = -1;
        try {
            nPermission = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

            if (activeNetInfo != null) {
                nActiveNetworkType = activeNetInfo.getType();
            }
        } catch (Throwable e) {

        }

        // When no active network is reported, or the lookup throws, the type stays 0, which is the
        // value of ConnectivityManager.TYPE_MOBILE, so this branch runs then too.
        if (nActiveNetworkType == ConnectivityManager.TYPE_MOBILE) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            // The system proxy is used only when both host and port are set, since the port is -1
            // when none is configured. Otherwise the parameter is cleared so a proxy set by an
            // earlier call does not linger.
            if (proxyHost != null && proxyPort != -1) {
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else {
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
            }
        } else {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
        }
    }

    // 链接超时和读写超时时间
    public static void applyTimeouts(HttpClient client) {
        // Starts at 10 s connect and 30 s read, and the first matching speed class wins: fast
        // gives 5/30, medium 10/40, slow 15/45, and none of them keeps 10/30. The values are
        // turned into milliseconds below, so slow yields 15000 and 45000.
        int nConnectTimeout = 10;
        int nSocketTimeout = 30;

        if (NetworkUtils.isFastNetwork()) {
            nConnectTimeout = 5;
        } else if (NetworkUtils.isMediumNetwork()) {
            nSocketTimeout = 40;
            nConnectTimeout = 10;
        } else if (NetworkUtils.isSlowNetwork()) {
            nConnectTimeout = 15;
            nSocketTimeout = 45;
        }

        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, nConnectTimeout * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, nSocketTimeout * 1000);
    }

    private static void setRetryHandler(DefaultHttpClient httpClient) {
        HttpRequestRetryHandler myRetryHandler = new RequestRetryHandler();
        httpClient.setHttpRequestRetryHandler(myRetryHandler);
    }

    private static void setKeepAliveStrategy(DefaultHttpClient httpClient) {

        ConnectionKeepAliveStrategy myStrategy = new KeepAliveStrategy();
        httpClient.setKeepAliveStrategy(myStrategy);

    }
}
