/*
 * Collects the method, URL, headers, query parameters and form body parameters for one HTTP call,
 * then runs it in one of four ways. Two are synchronous, returning an HttpResponse2 or a parsed
 * ApiResult, and two go through the Volley queue, giving a typed result or a raw response. Query
 * parameters are joined onto the URL by HttpMethod.buildUrl each time buildUrl is called, while
 * body parameters are read by the Volley requests as form fields. Builders come only from get,
 * post and head, and POST starts with a form-urlencoded Content-Type header.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResultCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestBuilder {
    public static final int DEFAULT_CONNECT_TIMEOUT = 45 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 45 * 1000;

    HttpMethod method;
    String url;
    RequestHeaders headers;
    Map<String, String> queryParams;
    Map<String, String> bodyParams;

    private RequestBuilder(HttpMethod method) {
        this.method = method;
        headers = RequestHeaders.defaultHeaders();
        if (this.method.equals(HttpMethod.POST)) {
            headers.addHeader("Content-Type", getContentType());
        }
    }

    /**
     * Creates the map when it is null, so callers must keep the returned map. An empty or null key
     * adds nothing, and an empty or null value is stored as an empty string; putParam(null, "a",
     * null) returns {a=}.
     */
    static Map<String, String> putParam(Map<String, String> params, String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (TextUtils.isEmpty(key)) {
            return params;
        }
        params.put(key, TextUtils.isEmpty(value) ? "" : value);
        return params;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(HttpMethod.GET);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(HttpMethod.POST);
    }

    public static RequestBuilder head() {
        return new RequestBuilder(HttpMethod.HEAD);
    }

    /**
     * Entries of other replace any with the same key in target; with both maps null, the result is
     * a new empty map.
     */
    static Map<String, String> mergeMaps(Map<String, String> target, Map<String, String> other) {
        if (target == null) {
            target = new HashMap<>();
        }

        if (other != null) {
            target.putAll(other);
        }
        return target;
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        headers.addHeader(key, value);
        return this;
    }

    public RequestBuilder addHeaders(Map<String, String> params) {
        headers.addHeaders(params);
        return this;
    }

    public RequestBuilder applyHeaders(RequestHeaders requestHeaders) {
        headers.addHeaders(requestHeaders.getHeaders());
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        this.queryParams = putParam(queryParams, key, value);
        return this;
    }

    public RequestBuilder addParams(Map<String, String> params) {
        this.queryParams = mergeMaps(queryParams, params);
        return this;
    }

    /**
     * Unlike addParam, a null value drops the pair entirely, while an empty string is still
     * stored.
     */
    public RequestBuilder addBodyParam(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            bodyParams = putParam(bodyParams, key, value);
        }
        return this;
    }

    public RequestBuilder addBodyParams(Map<String, String> params) {
        bodyParams = mergeMaps(bodyParams, params);
        return this;
    }

    public int getMethodValue() {
        return method.value();
    }

    public void logRequest() {
        HashMap<String, String> headers = this.headers.getHeaders();
        // Only POST logs a body, rendered by bodyToJson.
        if (method.equals(HttpMethod.POST)) {
            Logger.error("\n%s %s\n \tHeaders:%s\n, \tBody: %s", method.label, buildUrl(), headers,
                    bodyToJson(this));
        } else {
            Logger.error("\n%s %s\n \tHeaders:%s", method.label, buildUrl(), headers);
        }
    }

    public String buildUrl() {
        return HttpMethod.buildUrl(this.url, queryParams);
    }

    public HttpResponse2 execute() {
        return new SyncRequestSender().send(this);
    }

    public <T extends ResultParser> ApiResult<T> executeAs(Class<T> clazz) {
        // Sends through SyncRequestSender and converts with toResult, so the parser sees the
        // response's resultCode as its status.
        return new SyncRequestSender().send(this).toResult(clazz);
    }

    public <T extends ResultParser> void executeAsync(Class<T> clazz, ResultCallback<T> callback) {
        new JsonRequestSender().enqueue(this, clazz, callback);
    }

    public void executeAsyncRaw(ResultCallback<HttpResponse2> callback) {
        new RawRequestSender().enqueue(this, callback);
    }

    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    /**
     * Renders the body parameters as JSON-like text for the log. Values made only of digits stay
     * unquoted, empty ones become "", and everything else is wrapped in quotes as it is. {a=12,
     * b=x} gives {"a":12, "b":"x"} in the map's iteration order, while -5 is quoted because the
     * minus sign is not a digit.
     */
    private static String bodyToJson(RequestBuilder request) {
        Map<String, String> params = request.bodyParams;
        if (params == null) {
            return "{}";
        }

        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (; ; ) {
            Map.Entry<String, String> entry = iterator.next();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                value = "\"\"";
            } else if (!TextUtils.isDigitsOnly(value)) {
                value = '\"' + value + '\"';
            }
            sb.append('\"');
            sb.append(entry.getKey());
            sb.append('\"');
            sb.append(':');
            sb.append(value);

            // The closing brace is written right after the last entry, so no separator trails it.
            if (!iterator.hasNext()) {
                return sb.append('}').toString();
            }
            sb.append(',').append(' ');
        }
    }

    /**
     * The content type which is considered to construct the body info.
     *
     * @return a string represents the content type of form.
     */
    String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
