/*
 * Holds what one request produced: status, headers, cookies, redirect location and the raw entity,
 * filled in through setters by whoever runs the request. The body text is read from the entity
 * lazily in getContent. Only status, location, the header map and content can be read back;
 * cookie, cookieMap and request are stored without a getter.
 */
package com.arcsoft.hpay100.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求的结果: 状态码、响应头、Cookie、跳转地址与响应内容
 */
public class HttpResult {
    private int statusCode;
    private Header[] headers;
    private String cookie;
    private Map cookieMap;
    private HttpEntity entity;
    private HttpUriRequest request;
    private String location;
    private String content;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    /**
     * 响应头按名称, 同名的取最后一个
     */
    public HashMap getHeaderMap() {
        // Keys are the header names exactly as received, so lookups are case-sensitive:
        // "Set-Cookie" and "set-cookie" would be separate keys.
        HashMap<String, Header> map = new HashMap<>();
        if (headers != null) {
            for (Header header : headers) {
                map.put(header.getName(), header);
            }
        }
        return map;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setCookieMap(Map cookieMap) {
        this.cookieMap = cookieMap;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public void setRequest(HttpUriRequest request) {
        this.request = request;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * 响应内容 (UTF-8), 读取一次后缓存
     */
    public String getContent() throws IOException {
        // The entity is read only on the first call and the text is cached. Later calls return the
        // cached string without touching the entity again.
        if (content == null && entity != null) {
            content = EntityUtils.toString(entity, "utf-8");
        }
        return content;
    }
}
