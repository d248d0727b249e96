/*
 * An Apache HTTP client preset with its own keep-alive strategy and redirect handler, each given
 * this client.
 */
package cn.m4399.operate;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 保持连接 3 分钟、最多跟随 5 次跳转的 HTTP 客户端
 */
final class HttpRequester extends DefaultHttpClient {

    HttpRequester() {
        setKeepAliveStrategy(new KeepAliveStrategy(this));
        setRedirectHandler(new RedirectLimitHandler(this));
    }
}
