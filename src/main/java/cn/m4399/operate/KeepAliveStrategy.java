/*
 * Gives the HTTP client a fixed keep-alive duration for every response, whatever the response
 * headers or context.
 */
package cn.m4399.operate;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

// Set the http connection keep alive strategy, time: 3 * 60 * 1000 ms
final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {
    final HttpRequester owner;

    KeepAliveStrategy(HttpRequester owner) {
        this.owner = owner;
    }

    @Override
    public final long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        return 3 * 60 * 1000;
    }
}
