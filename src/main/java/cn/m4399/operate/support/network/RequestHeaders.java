/*
 * Wraps the header map of one request, starting from a User-Agent header, and stores entries by
 * the same rules as RequestBuilder.putParam.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.AppContext;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {
    private HashMap<String, String> headers;

    static RequestHeaders defaultHeaders() {
        RequestHeaders requestHeaders = new RequestHeaders();
        requestHeaders.headers = new HashMap<>();

        String agent = System.getProperty("http.agent");
        // Append the configured suffix to the system user agent, if any.
        String suffix = AppContext.getOptions().userAgentSuffix;
        if (!TextUtils.isEmpty(suffix))
            agent += " " + suffix;

        // An empty User-Agent value is stored as an empty string by putParam.
        return requestHeaders.addHeader("User-Agent", agent);
    }

    /**
     * Returns the live map, so changes made through it reach this object.
     */
    HashMap<String, String> getHeaders() {
        return headers;
    }

    public RequestHeaders addHeader(String key, String value) {
        RequestBuilder.putParam(headers, key, value);
        return this;
    }

    public RequestHeaders addHeaders(Map<String, String> params) {
        RequestBuilder.mergeMaps(headers, params);
        return this;
    }
}
