/*
 * Wraps one DefaultHttpClient that carries connect and read timeouts, and routes form and GET
 * requests through HttpUtil using that client. The redirect flag set by the noRedirect overloads
 * is stored on the client's shared params, so it stays in force for later calls on the same pool.
 * postString goes through HttpUtil.postJson and does not receive the client. release shuts down
 * the connection manager, so it belongs after the last request.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;
import java.util.Map;

/**
 * 一个带超时设置的 HTTP 客户端, 用完后 release
 */
public class HttpPool {
    private final DefaultHttpClient client = new DefaultHttpClient();

    /**
     * Both timeouts are in milliseconds, as HttpConnectionParams expects. They are written into
     * the client params before any request is made.
     */
    private HttpPool(int connectTimeout, int readTimeout) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), readTimeout);
    }

    /**
     * The context is not used; the timeouts come from HttpUtil's defaults.
     */
    public static HttpPool create(Context context) {
        return new HttpPool(HttpUtil.CONNECT_TIMEOUT, HttpUtil.SOCKET_TIMEOUT);
    }

    public static HttpPool create(Context context, int connectTimeout, int readTimeout) {
        return new HttpPool(connectTimeout, readTimeout);
    }

    /**
     * The ssl flag has no effect here; this builds the same client as the three-argument overload.
     */
    public static HttpPool create(Context context, int connectTimeout, int readTimeout, boolean ssl) {
        return new HttpPool(connectTimeout, readTimeout);
    }

    /**
     * 以 JSON 文本为请求体
     */
    public HttpResult postString(Context context, String url, Map headers, String body) throws IOException {
        // This pool's client is not passed on, so its timeouts and redirect setting are not handed
        // to this call.
        return HttpUtil.postJson(context, url, headers, body);
    }

    public HttpResult post(Context context, String url, Map headers, Map params, String encoding) throws IOException {
        return HttpUtil.postForm(context, url, headers, params, encoding, client);
    }

    /**
     * @param noRedirect true 时不跟随跳转, 301/302 的地址见结果的 getLocation
     */
    public HttpResult post(Context context, String url, Map headers, Map params, String encoding, boolean noRedirect)
            throws IOException {
        // The setting persists on the client. After post(..., true), the plain post and get
        // overloads also stop following redirects until an overload called with false resets it.
        client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, !noRedirect);
        return HttpUtil.postForm(context, url, headers, params, encoding, client);
    }

    /**
     * 表单请求, 不附加公共参数
     */
    public HttpResult postParams(Context context, String url, Map headers, Map params) throws IOException {
        // The encoding is fixed to HttpUtil.CHARSET_UTF8. The trailing false is the extra flag
        // that the other postForm call does not take.
        return HttpUtil.postForm(context, url, headers, params, HttpUtil.CHARSET_UTF8, client, false);
    }

    public HttpResult get(Context context, String url, Map headers, Map params, String encoding) throws IOException {
        return HttpUtil.get(context, url, headers, params, encoding, client);
    }

    /**
     * @param noRedirect true 时不跟随跳转
     */
    public HttpResult get(Context context, String url, Map headers, Map params, String encoding, boolean noRedirect)
            throws IOException {
        // This writes the same shared parameter as the post overload, so the two affect each
        // other.
        client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, !noRedirect);
        return HttpUtil.get(context, url, headers, params, encoding, client);
    }

    public void release() {
        client.getConnectionManager().shutdown();
    }
}
