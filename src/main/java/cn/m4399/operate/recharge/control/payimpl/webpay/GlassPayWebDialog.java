package cn.m4399.operate.recharge.control.payimpl.webpay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.Logger;
import cn.m4399.operate.PageGuard;
import cn.m4399.operate.PayCallback2;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.StatsReporter;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlassPayWebDialog extends DialogFragment {
    private PayCallback2 payCallback;
    private View rootView;
    private ProgressDialog progressDialog;
    private boolean finished = false;
    /**
     * Becomes true once the external app has been launched; onResume reads it to deliver weixinUrl
     * after the user comes back.
     */
    private boolean wxPending;
    private String weixinUrl;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!finished) {
            payCallback.onLeave();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PageGuard.isPageExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(
                ResourceUtil.getLayoutRes("m4399_rec_page_pay_web"),
                container, false);

        initWebView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first, but wxPending is only set after a successful
        // launch, so earlier resumes do nothing.
        super.onResume();
        // Deliver the pending weixin url once resumed.
        if (wxPending) {
            dismissAllowingStateLoss();

            payCallback.onDisplayUrl(weixinUrl);
        }
    }

    public static GlassPayWebDialog newInstance(String payUrl) {
        Bundle extra = new Bundle();
        extra.putString("url", payUrl);
        GlassPayWebDialog cardPayWeb = new GlassPayWebDialog();
        cardPayWeb.setArguments(extra);
        return cardPayWeb;
    }

    public void setPayCallback(PayCallback2 callback) {
        payCallback = callback;
    }

    private void initWebView() {
        WebView webView = (WebView) rootView.findViewById(ResourceUtil.getIdRes("pay_webview"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new GlassPayWebViewClient());
        webView.setVisibility(View.INVISIBLE);

        Map<String, String> extraHttpHeaders = new HashMap<>();
        // The pay URL is requested with a Referer header added through the extra headers map.
        extraHttpHeaders.put("Referer", "http://pay.example");
        webView.loadUrl(getArguments().getString("url"), extraHttpHeaders);
    }

    private boolean matchUrl(String url, String pattern) {
        return SettingsStore.contains(url, pattern);
    }

    private class GlassPayWebViewClient extends WebViewClient {
        private void finishPayment(WebView view) {
            view.stopLoading();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Unlike dismiss, dismissAllowingStateLoss does not throw when the activity has
            // already saved its state, which can happen while another app is in front.
            dismissAllowingStateLoss();

            finished = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page that starts after the result was delivered is stopped immediately.
            if (finished) {
                finishPayment(view);
                return;
            }

            if (matchUrl(url, "pay_info_display.php")) {
                payCallback.onResult(4000, PayResult.getMessageForCode(4000));

                finishPayment(view);
                return;
            }

            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(getActivity(), ResourceUtil.getStringRes("m4399_rec_launching_wxapp"));

                progressDialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.debug("%s, %s", description, failingUrl);

            if (failingUrl.startsWith("weixin://")) {
                Intent wxUrl = new Intent();
                try {
                    wxUrl.setData(Uri.parse(failingUrl));
                    // startActivity throws if no installed app handles the scheme, which leads
                    // into the failure branch below.
                    startActivity(wxUrl);
                } catch (Exception e) {
                    JSONObject wxData = new JSONObject();
                    try {
                        Bundle extras = wxUrl.getExtras();
                        if (extras != null) {
                            wxData.put("params", extras.toString());
                        }
                        // The report carries the launch failure reason under "reason", plus the
                        // intent extras when there are any.
                        wxData.put("reason", e.toString());

                        StatsReporter.report("pay.third.wechat.launch_app", wxData);
                    } catch (JSONException jsonE) {
                        jsonE.printStackTrace();
                    }

                    e.printStackTrace();

                    // The user gets result 7001 with the missing-protocol message, and the dialog
                    // closes.
                    payCallback.onResult(7001,
                            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_wx_pay_failed_miss_protocol")));

                    finishPayment(view);
                    return;
                }

                // Delivered in onResume() after returning from the wechat app.
                weixinUrl = failingUrl;
                // Nothing is delivered yet: the dialog stays open, and onResume hands over
                // weixinUrl once the user returns.
                wxPending = true;
                return;
            }

            // Other load errors are reported with the status code, the description when present
            // and the failing URL, serialized by RequestParams into the "response" field.
            JSONObject wxData = new JSONObject();
            try {
                RequestParams requestParams = new RequestParams();
                requestParams.put("statusCode", errorCode);
                if (description != null) {
                    requestParams.put("errorResponse", description);
                }
                requestParams.put("url", failingUrl);
                wxData.put("response", requestParams.toString());

                StatsReporter.report("pay.third.wechat.request_scheme", wxData);
            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }

            payCallback.onResult(7001,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_wx_pay_failed_miss_protocol")));

            finishPayment(view);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling the handler aborts loading of the page with the bad certificate; the
            // alert only informs the user, and the payment dialog stays open.
            handler.cancel();
            new AlertDialog.Builder(view.getContext())
                    .setTitle(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_ssl_error")))
                    .setMessage(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_ssl_error_code")))

                    .setNegativeButton(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_cancel")),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }
}
