package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.activity.SPWebviewActivity;

/**
 * 打开 SDK 网页 (SPWebviewActivity); cls 为 null 时用 SPWebviewActivity
 */
public class XCommUtil {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_JS_NAME = "jsName";
    /**
     * 是否为 H5 登录页
     */
    public static final String EXTRA_IS_LOGIN = "isLogin";
    public static final String EXTRA_POST_DATA = "postData";
    /**
     * 1 为 POST, 否则 GET
     */
    public static final String EXTRA_METHOD = "method";

    public static void startWebViewActivity(Context context, String title, String url, Class<?> cls) {
        startWebViewActivity(context, title, url, null, false, cls);
    }

    public static void startWebViewActivity(Context context, String title, String url, String jsName, Class<?> cls) {
        startWebViewActivity(context, title, url, jsName, false, cls);
    }

    public static void startWebViewActivity(Context context, String title, String url, String jsName, boolean isLogin, Class<?> cls) {
        Intent intent = newIntent(context, cls);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_JS_NAME, jsName);
        intent.putExtra(EXTRA_IS_LOGIN, isLogin);
        context.startActivity(intent);
    }

    /**
     * 向 url 提交 postData 后显示返回的页面 (如支付页)
     */
    public static void startWebViewActivity(Context context, String url, String postData, String jsName, int method, Class<?> cls) {
        Intent intent = newIntent(context, cls);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_POST_DATA, postData);
        intent.putExtra(EXTRA_JS_NAME, jsName);
        intent.putExtra(EXTRA_METHOD, method);
        context.startActivity(intent);
    }

    private static Intent newIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls == null ? SPWebviewActivity.class : cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
