/*
 * Hosts a WebView whose title, opening URL, request method and optional bridge name all come from
 * the launching intent. Calls from the page go through JsBridge, which moves to the UI thread,
 * drops the call unless the page loaded now has the opening URL's host, parses the JSON and hands
 * it to LoginModel. Answers reach the page by two routes. One is callJs, reached from a
 * NativeCallback or SPCommonCallback. The other is an action_js_callback_result broadcast that the
 * receiver turns into callJs. File picks are started from the game's activity and come back as a
 * file_select broadcast that settles the chooser callback stored in mFileCallback. The receiver is
 * registered in onCreate and unregistered in onDestroy, before the WebView is destroyed.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * SDK 网页: GET 打开页面, 或向页面 POST 参数 (支付页); 页面通过 js 对象 (如 spsdk) 调用 LoginModel 的接口,
 * 结果经 action_js_callback_result 广播回到页面, 以 method_name 指定的 js 函数接收
 */
public class SPWebviewActivity extends Activity {

    /**
     * Request code sent with the chooser intent, so the result can be told apart when it returns
     * to the game's activity.
     */
    public static final int REQUEST_FILE_CHOOSER = 51426;

    private WebView mWebView;
    private LoginModel mLoginModel;
    /**
     * Set by onShowFileChooser and cleared as soon as a file_select broadcast answers it; null
     * while no chooser is waiting.
     */
    private ValueCallback<Uri[]> mFileCallback;
    /**
     * Host of the opening URL, compared without case against the page loaded at each bridge call;
     * it is null when the intent carried no URL, and then every bridge call is dropped.
     */
    private String mHost;

    private final BroadcastReceiver mJsCallbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A file_select broadcast carries the chooser's resultCode and the returned Intent
            // under "data".
            if ("file_select".equals(intent.getStringExtra("type"))) {
                Intent data = intent.getParcelableExtra("data");
                if (mFileCallback != null) {
                    // A Uri is passed only for RESULT_OK with a non-null data Uri; otherwise null,
                    // which the WebView treats as a cancelled pick.
                    mFileCallback.onReceiveValue(intent.getIntExtra("resultCode", RESULT_CANCELED) == RESULT_OK && data != null
                            && data.getData() != null ? new Uri[]{data.getData()} : null);
                    // Cleared so a second file_select broadcast cannot answer the same chooser
                    // again.
                    mFileCallback = null;
                }
            } else {
                // Any other broadcast on this action is a page result: methodName names the js
                // function and resultStr is its argument.
                callJs(intent.getStringExtra("methodName"), intent.getStringExtra("resultStr"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, or the platform throws; the layout supplies its own
        // title row and back button instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(XResourceUtil.getLayoutId(this, "sp_webview"));
        mLoginModel = new LoginModel(this);
        Intent intent = getIntent();
        ((TextView) findViewById(XResourceUtil.getId(this, "sp_web_title"))).setText(intent.getStringExtra(XCommUtil.EXTRA_TITLE));
        findViewById(XResourceUtil.getId(this, "sp_web_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(XResourceUtil.getId(this, "sp_webview"));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // Returning true below tells the WebView this callback will be answered later,
                // here by the broadcast receiver.
                mFileCallback = filePathCallback;
                // 结果由游戏页面的 onActivityResult 转成 file_select 广播
                MasterAPI.getInstance().getActivity().startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
        // The bridge is added only when a name is given; the page then reaches it as a global
        // object of that name.
        String jsName = intent.getStringExtra(XCommUtil.EXTRA_JS_NAME);
        if (!TextUtils.isEmpty(jsName)) {
            mWebView.addJavascriptInterface(new JsBridge(), jsName);
        }
        IntentFilter filter = new IntentFilter("action_js_callback_result");
        // From Android 13 a runtime receiver must declare whether it is exported; older versions
        // use the permission form instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mJsCallbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mJsCallbackReceiver, filter, getPackageName() + Constant.RECEIVER_PERMISSION_SUFFIX, null);
        }
        String url = intent.getStringExtra(XCommUtil.EXTRA_URL);
        mHost = url == null ? null : Uri.parse(url).getHost();
        // EXTRA_METHOD 1 posts the form built from EXTRA_POST_DATA; any other value, including the
        // default 0, is a plain GET.
        if (intent.getIntExtra(XCommUtil.EXTRA_METHOD, 0) == 1) {
            mWebView.postUrl(url, formBody(intent.getStringExtra(XCommUtil.EXTRA_POST_DATA)));
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * {"k":"v"} 转为 k=v 表单
     */
    private static byte[] formBody(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject object = new JSONObject(json);
            // Each key and its optString value are URL-encoded in UTF-8 and joined by "&", e.g.
            // {"a":"1 2","b":"x"} gives a=1+2&b=x.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(object.optString(key), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    private void callJs(String function, String result) {
        // Does nothing without a function name or a WebView; the result is quoted as a JS string
        // literal, so callJs("done", "ok") runs javascript:done("ok").
        if (!TextUtils.isEmpty(function) && mWebView != null) {
            mWebView.evaluateJavascript("javascript:" + function + "(" + JSONObject.quote(result) + ")", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the activity closes only when no page is left to
        // go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so a late broadcast cannot reach callJs on a destroyed WebView.
        unregisterReceiver(mJsCallbackReceiver);
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * 页面调用的接口, 参数为 json 字符串, method_name 为接收结果的 js 函数
     */
    private class JsBridge {

        private void run(final String json, final Call call) {
            // JavascriptInterface methods are called on a WebView background thread, so the work
            // is posted to the UI thread, where getUrl may be read.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String current = mWebView == null ? null : mWebView.getUrl();
                    // The host is read when the posted task runs, so a page that has moved to
                    // another host gets no bridge calls.
                    if (current == null || mHost == null || !mHost.equalsIgnoreCase(Uri.parse(current).getHost())) {
                        return;
                    }
                    // JSON parse errors and anything invoke throws are only logged; the page then
                    // receives no answer.
                    try {
                        call.invoke(new JSONObject(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * The target js function comes from the request's own method_name; if that field is
         * missing, optString gives an empty name and callJs does nothing.
         */
        private NativeCallback reply(final JSONObject json) {
            return new NativeCallback() {
                @Override
                public void onResult(String result) {
                    callJs(json.optString("method_name"), result);
                }
            };
        }

        @JavascriptInterface
        public void login(String json) {
            // login, register, phoneLogin and getCode give LoginModel a ParamsGenerate but no
            // reply callback, so their results never go through reply.
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.login(object, new ParamsGenerate(SPWebviewActivity.this));
                }
            });
        }

        @JavascriptInterface
        public void register(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.register(object, new ParamsGenerate(SPWebviewActivity.this));
                }
            });
        }

        @JavascriptInterface
        public void phoneLogin(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.phoneLogin(object, new ParamsGenerate(SPWebviewActivity.this));
                }
            });
        }

        @JavascriptInterface
        public void getCode(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.getCode(object, new ParamsGenerate(SPWebviewActivity.this));
                }
            });
        }

        @JavascriptInterface
        public void getCode2(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.getCode2(object, reply(object));
                }
            });
        }

        @JavascriptInterface
        public void getPassword(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.getPassword(object, new ParamsGenerate(SPWebviewActivity.this), reply(object));
                }
            });
        }

        @JavascriptInterface
        public void modifyPassword(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.modifyPassword(object, reply(object));
                }
            });
        }

        @JavascriptInterface
        public void bindingPhone(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.bindingPhone(object, reply(object));
                }
            });
        }

        @JavascriptInterface
        public void bdIDCard(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.bdIDCard(object, reply(object));
                }
            });
        }

        @JavascriptInterface
        public void getAccount(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    // getAccount, deleteAccount and logout pass only the parsed request, with no
                    // callback at all.
                    mLoginModel.getAccount(object);
                }
            });
        }

        @JavascriptInterface
        public void deleteAccount(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.deleteAccount(object);
                }
            });
        }

        @JavascriptInterface
        public void logout(String json) {
            run(json, new Call() {
                @Override
                public void invoke(JSONObject object) {
                    mLoginModel.logout(object);
                }
            });
        }

        @JavascriptInterface
        public void resetPassword(String json) {
            run(json, new Call() {
                @Override
                public void invoke(final JSONObject object) {
                    // Success and error go to the same js function with only the message, so the
                    // page has to tell them apart from the message text.
                    mLoginModel.resetPassword(object, new SPCommonCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            callJs(object.optString("method_name"), msg);
                        }

                        @Override
                        public void onError(String msg) {
                            callJs(object.optString("method_name"), msg);
                        }
                    });
                }
            });
        }
    }

    private interface Call {
        /**
         * May throw, so bridge bodies can make checked calls; run catches whatever is thrown.
         */
        void invoke(JSONObject object) throws Exception;
    }
}
