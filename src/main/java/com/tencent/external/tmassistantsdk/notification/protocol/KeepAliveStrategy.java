/*
 * Apache HttpClient keep-alive policy that searches the response's Keep-Alive header elements for
 * a timeout given in seconds and returns it in milliseconds.
 */
package com.tencent.external.tmassistantsdk.notification.protocol;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps a pooled connection alive for the "timeout" the server gives in its Keep-Alive header,
 * or 30 seconds when it gives none.
 */
final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {

    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
        while (it.hasNext()) {
            HeaderElement element = it.nextElement();
            if ("timeout".equalsIgnoreCase(element.getName()) && element.getValue() != null) {
                try {
                    // Seconds to milliseconds: timeout=5 gives 5000. A value that is not a number
                    // is skipped and the search goes on to the next element.
                    return Long.parseLong(element.getValue()) * 1000;
                } catch (NumberFormatException e) {
                }
            }
        }
        // Reached when no element gave a usable timeout.
        return 30 * 1000;
    }
}
