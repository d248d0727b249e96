/*
 * Callback given the failing URL and a description of the load error.
 */
package cn.m4399.operate.support.component.webview;

/**
 * Hears that a page failed to load.
 */
public interface WebErrorListener {

    void onError(String url, String description);
}
