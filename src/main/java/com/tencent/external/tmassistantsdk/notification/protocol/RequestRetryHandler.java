/*
 * Decides whether HttpClient resends a request after an IOException, capping the attempts with
 * HttpClientFactory.MAX_RETRY_COUNT.
 */
package com.tencent.external.tmassistantsdk.notification.protocol;

import com.tencent.external.tmassistantbase.util.TMLog;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class RequestRetryHandler implements HttpRequestRetryHandler {
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount is the number of attempts already made, so with a limit of 3 the request
        // is retried only after the first and second failures.
        if (executionCount >= HttpClientFactory.MAX_RETRY_COUNT) {
            // Do not retry if over max retry count
            return false;
        }

        if (exception instanceof NoHttpResponseException) {
            return true;
        }

        if (exception instanceof ClientProtocolException) {
            return true;
        }
        TMLog.d("Orwin", "HttpClient Excpetion:" + exception.toString());
        // Any other IOException is retried only for requests without a body; an entity-enclosing
        // request such as a POST is not resent.
        HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
        boolean hasEntity = (request instanceof HttpEntityEnclosingRequest);
        if (!hasEntity) {
            return true;
        }
        return false;
    }
}
