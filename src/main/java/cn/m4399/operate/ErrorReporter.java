/*
 * Collects error details through chained setters into a string map and sends them as one
 * asynchronous POST. setEntry, setFragment and setActivity all write the same "entry" key, and
 * setErrorResponse and setError share "errorResponse", so for each key the last call wins. send()
 * builds the body from device info, a millisecond timestamp, the action, and a "detail" JSON
 * string that merges the map with the optional request params. The server reply is only logged.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * 错误上报器。
 */
public class ErrorReporter {
    private static final String REPORT_URL = "https://sdk.example/playtime/report_error.html";

    private String action;
    /**
     * Each key here becomes a top-level field of the detail JSON, and a later setter overwrites an
     * earlier value for the same key.
     */
    private final Map<String, String> details = new HashMap<>();
    /**
     * Kept apart from details so the request params are nested under one "params" field instead of
     * mixed into the other keys.
     */
    private Map<String, String> params;

    /**
     * 设置发送此反馈的目的或时机。
     */
    public ErrorReporter setAction(String action) {
        this.action = action;
        return this;
    }

    /**
     * 设置引发此反馈所在的页面。
     */
    public ErrorReporter setEntry(String entry) {
        details.put("entry", entry);
        return this;
    }

    /**
     * 设置服务器错误响应。
     */
    public ErrorReporter setErrorResponse(String error) {
        details.put("errorResponse", error);
        return this;
    }

    /**
     * 设置出错时请求的地址。
     */
    public ErrorReporter setUrl(String url) {
        details.put("url", url);
        return this;
    }

    /**
     * 设置出错时的 UA 信息。
     */
    public ErrorReporter setUserAgent(String ua) {
        details.put("ua", ua);
        return this;
    }

    /**
     * 设置出错时请求的参数信息。
     */
    public ErrorReporter setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * 设置出错时服务器返回的响应码。
     */
    public ErrorReporter setStatusCode(int statusCode) {
        details.put("statusCode", String.valueOf(statusCode));
        return this;
    }

    /**
     * 设置出错时的 Exception 信息。
     */
    public ErrorReporter setError(Throwable error) {
        // Shares its key with setErrorResponse, so whichever is called last is sent; a null error
        // throws NullPointerException here.
        details.put("errorResponse", error.toString());
        return this;
    }

    /**
     * 设置出错时关联到的 Intent。
     */
    public ErrorReporter setIntent(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                details.put("intentExtras", intent.getExtras().toString());
            }
            details.put("package", intent.getPackage());
        }
        return this;
    }

    /**
     * @see android.support.v4.app.Fragment
     */
    public ErrorReporter setFragment(Fragment fragment) {
        if (fragment != null) {
            details.put("entry", fragment.getClass().getSimpleName());
        }
        return this;
    }

    /**
     * @see android.app.Activity
     */
    public ErrorReporter setActivity(Activity act) {
        if (act != null) {
            details.put("entry", act.getClass().getSimpleName());
        }
        return this;
    }

    public void send() {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("device", OperateContext.getInstance().getDeviceInfo());
        // Epoch milliseconds sent as a decimal string.
        postParams.put("timestamp", System.currentTimeMillis() + "");
        postParams.put("action", action);

        JSONObject detailJson = new JSONObject(details);
        try {
            if (params != null) {
                detailJson.put("params", params);
            }
        } catch (JSONException e) {
            // On failure the report still goes out, just without the params field.
            e.printStackTrace();
        }
        postParams.put("detail", detailJson.toString());

        // RedDotResponse accepts any 200 reply with a JSON body; the callback logs the result at
        // error level whether or not the send succeeded.
        RequestBuilder.post().setUrl(REPORT_URL).addBodyParams(postParams).executeAsync(
                RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> got) {
                        Logger.error("Report SDK exception: %s", got.toString());
                    }
                });
    }
}
