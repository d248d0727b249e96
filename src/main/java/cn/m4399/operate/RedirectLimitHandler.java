/*
 * Extends the default redirect decision so that 301 and 302 responses count as redirects during
 * the handler's first four calls, even when the default handler declines.
 */
package cn.m4399.operate;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class RedirectLimitHandler extends DefaultRedirectHandler {

     final HttpRequester client;

     int redirectCount = 0;

    RedirectLimitHandler(HttpRequester httpClient) {
        super();
        this.client = httpClient;
    }

    @Override
    public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        // The count rises on every call, whether or not it is a redirect; from the fifth call on,
        // only the default decision applies.
        this.redirectCount++;
        boolean redirectRequested = super.isRedirectRequested(response, context);
        if (!redirectRequested && (redirectCount < 5)) {
            int httpCode = response.getStatusLine().getStatusCode();
            if (httpCode == 301 || httpCode == 302) {
                redirectRequested = true;
            }
        }

        return redirectRequested;
    }

}
