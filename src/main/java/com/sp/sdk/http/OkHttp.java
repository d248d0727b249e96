/*
 * Wraps one shared OkHttp client behind a singleton for form posts, plain gets, ranged downloads
 * and a single websocket. post runs the call on OkHttp's worker thread and, on that thread,
 * optionally decrypts the body and parses it with Gson. It then hands success or failure to the
 * caller on the main thread through mainHandler, closing any loading dialog first. The websocket
 * listener likewise reposts every event to the main thread. Loading dialogs use the context from
 * the latest getInstance call, and the separate handler lets callers schedule MSG_FIRST to close
 * the socket later.
 */
package com.sp.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.sp.sdk.view.MainLoadingDialog;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;

import org.json.JSONArray;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * 网络请求: 表单 POST, GET, 断点下载与长连接
 */
public class OkHttp {

    /**
     * 关闭支付长连接的消息
     */
    public static final int MSG_FIRST = 1;

    private static OkHttp instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Every callback that reaches caller code goes through this handler, so UI work happens on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private WebSocket webSocket;

    /**
     * Public so other code can send or delay MSG_FIRST; wbsClose removes pending ones, so a
     * scheduled close cannot fire after a manual close.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FIRST) {
                wbsClose();
            }
        }
    };

    private OkHttp() {
    }

    public static synchronized OkHttp getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttp();
        }
        // The context is replaced on every call, even when the instance already exists, so loading
        // dialogs attach to whichever caller came last.
        instance.context = context;
        return instance;
    }

    public <T> void post(String url, OkHttpParams params, OKHttpCallback<T> callback) {
        post(url, params, false, callback);
    }

    /**
     * @param decrypt 返回内容为 ["iv","密文"] 时先用 ParamsGenerate 的密钥解密
     */
    public <T> void post(String url, OkHttpParams params, final boolean decrypt, final OKHttpCallback<T> callback) {
        // Entries are added in OkHttpParams' insertion order.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        // Shown before the URL is checked, so even an immediate failure must go through
        // deliverFailure to dismiss it.
        final MainLoadingDialog loading = showLoading(callback.getLoadingText());
        Request request;
        try {
            request = new Request.Builder().url(url).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            // An invalid URL makes the builder throw; the failure is still posted rather than
            // called directly, so onFailure always runs on the main thread.
            deliverFailure(callback, loading, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, loading, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx codes become an IOException so they reach onFailure through the
                    // catch below; for example, a 500 yields the message HTTP 500.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String text = response.body().string();
                    if (decrypt) {
                        // Expects a JSON array with the IV at index 0 and the ciphertext at index
                        // 1; a non-array body or a missing index throws and goes to onFailure.
                        // AESEncryptor returns null instead of throwing, so a failed decryption
                        // continues with null text.
                        JSONArray array = new JSONArray(text);
                        text = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), array.getString(1), array.getString(0));
                    }
                    Type type = callback.getType();
                    // Parsing runs on the worker thread. A JSON mismatch throws here and becomes
                    // onFailure, while a null type or null text leaves data null.
                    final T data = type == null ? null : new Gson().<T>fromJson(text, type);
                    final String result = text;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss(loading);
                            callback.onSuccess(result, data);
                        }
                    });
                } catch (Exception e) {
                    deliverFailure(callback, loading, e);
                } finally {
                    // Closes the response on success and on failure, releasing the connection.
                    response.close();
                }
            }
        });
    }

    /**
     * No loading dialog, decryption or thread switch here: the raw Callback runs on OkHttp's
     * worker thread.
     */
    public void get(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * 从 fromByte 处续传, 服务器应返回 206
     */
    public void download(String url, DownloadListener listener, long fromByte, Callback callback) {
        Request request;
        try {
            // Requests bytes from the offset to the end: fromByte 1024 gives the header
            // bytes=1024-, and fromByte 0 asks for the whole file.
            request = new Request.Builder().url(url).header("Range", "bytes=" + fromByte + "-").build();
        } catch (IllegalArgumentException e) {
            // The listener is used only for this synchronous URL error, with code -1; all later
            // results go to callback on the worker thread.
            listener.fail(-1, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(callback);
    }

    /**
     * 建立长连接 (同时只保留一条), 回调在主线程
     */
    public void wbsSconnect(Context context, String url, final WsStatusListener listener) {
        // Closing first means this instance references at most one socket.
        wbsClose();
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, final Response response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpen(response);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(text);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final ByteString bytes) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(bytes);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, final int code, final String reason) {
                // Answers the peer's close so the closing handshake completes before onClosed.
                webSocket.close(code, reason);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosing(code, reason);
                    }
                });
            }

            @Override
            public void onClosed(WebSocket webSocket, final int code, final String reason) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosed(code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(t, response);
                    }
                });
            }
        });
    }

    public void wbsClose() {
        handler.removeMessages(MSG_FIRST);
        if (webSocket != null) {
            // 1000 is the websocket protocol's normal-closure code; the field is cleared so a
            // second call does nothing.
            webSocket.close(1000, "close");
            webSocket = null;
        }
    }

    private MainLoadingDialog showLoading(String text) {
        // No dialog is shown when there is no text, when the context is not an Activity, or when
        // the Activity is finishing; callers then get null, which dismiss accepts.
        if (text == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        MainLoadingDialog dialog = new MainLoadingDialog(context, text);
        dialog.show();
        return dialog;
    }

    private void dismiss(MainLoadingDialog loading) {
        // Tolerates the null from showLoading and a dialog that is already closed.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    private void deliverFailure(final OKHttpCallback<?> callback, final MainLoadingDialog loading, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss(loading);
                callback.onFailure(e);
            }
        });
    }
}
