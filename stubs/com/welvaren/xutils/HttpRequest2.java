/*
 * Stand-in for the relocated HTTP library's client (no registry serves that library): sends the
 * request on HttpURLConnection on a background thread and reports to the callback on the main
 * thread. A status other than 2xx fails with the error text "error <status>".
 */
package com.welvaren.xutils;

import android.os.Handler;
import android.os.Looper;

import com.welvaren.xutils.c.a.d;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.RequestParams2;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.client.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest2 {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private int timeout = 15 * 1000;

    /**
     * Responses are not cached: the callers ask for 0 or 1 ms.
     */
    public void setCacheExpiry(long expiryMillis) {
    }

    public void setTimeout(int timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public void send(final HttpMethod method, String url, RequestParams2 params, final d callback) {
        String query = params == null ? "" : params.toQueryString();
        final String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callback.setTag(fullUrl);
        callback.a();
        callback.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                    connection.setRequestMethod(method.name());
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    int status = connection.getResponseCode();
                    if (status / 100 != 2) {
                        fail(mainHandler, callback, new HttpException(status, connection.getResponseMessage()), "error " + status);
                        return;
                    }
                    final ResponseInfo info = new ResponseInfo(status, read(connection.getInputStream()));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(info);
                            callback.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    fail(mainHandler, callback, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static void fail(Handler mainHandler, final d callback, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(error, msg);
                callback.onFailure(error, msg);
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
