/*
 * Pairs a URL keyword with the action for a matching load, which receives the WebView and the full
 * URL.
 */
package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/**
 * Intercepts a page load whose URL contains the keyword.
 */
public interface JsInterface {

    String getUrlKeyword();

    void handle(WebView webView, String url);
}
