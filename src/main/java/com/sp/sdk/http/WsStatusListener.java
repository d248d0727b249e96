/*
 * Provides one empty method per websocket event, so a subclass overrides only the events it needs;
 * OkHttp.wbsSconnect calls each one on the main thread.
 */
package com.sp.sdk.http;

import okhttp3.Response;
import okio.ByteString;

/**
 * 长连接状态, 在主线程回调; 子类按需覆盖
 */
public class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
