/*
 * Holds a URL, a list of HTTP headers and a success flag for one request; only the URL has a
 * setter here, the others are read-only.
 */
package cn.m4399.operate;

import java.util.List;

import org.apache.http.Header;

public final class HttpResult {
    private String url;

    private List<Header> headers;

    private boolean success;

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final List<Header> getHeaders() {
        return headers;
    }

    public final boolean isSuccess() {
        return success;
    }
}
