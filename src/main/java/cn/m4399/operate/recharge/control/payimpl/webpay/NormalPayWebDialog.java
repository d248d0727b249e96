/*
 * Fullscreen dialog that hosts a WebView for a web payment and reports the outcome through a
 * PayCallback2. Loads that reach a result page end the dialog with onResult or onDisplayUrl, and a
 * confirmed back press ends it with onLeave. The payFinished flag is shared by the key listener,
 * onCancel and the WebViewClient: once it is set, later cancels report nothing and any further
 * page start closes the dialog. setCallback must be called before the dialog is shown, because
 * every path calls the callback without a null check.
 */
package cn.m4399.operate.recharge.control.payimpl.webpay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.PayCallback2;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PageGuard;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalPayWebDialog extends DialogFragment {
    private View rootView;
    private PayCallback2 callback;
    private ProgressDialog progressDialog;
    /**
     * Set once a result or leave has been reported. After that, cancels stay silent and new page
     * loads are stopped.
     */
    private boolean payFinished = false;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Guards against reporting a leave after the page already reported a result.
        if (!payFinished) {
            callback.onLeave();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent fullscreen theme with no title bar, so the web page fills the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On an expired page the default view is returned, and the WebView, spinner and back-key
        // listener are never set up.
        if (PageGuard.isPageExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_page_pay_web"), container, false);
        if (getActivity() != null) {
            // The spinner is created only while attached to an activity. Later code checks it for
            // null.
            progressDialog = new ProgressDialog(getActivity(),
                    ResourceUtil.getStringRes("m4399_rec_on_opening_web"));
            progressDialog.show();
        }
        initWebView();

        // Ask for confirmation before leaving the page with the back key
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface pageDialog, int keyCode, KeyEvent event) {
                // Acting only on the first ACTION_UP makes one press open one confirm dialog.
                // Returning true consumes the key, so the page is not cancelled behind the
                // confirm.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && event.getRepeatCount() == 0) {
                    // After payFinished the method falls through to return false, and the default
                    // back handling closes the dialog.
                    if (!payFinished) {
                        new ConfirmDialog(getActivity(),
                                new AbsDialog.DialogBuilder()
                                        .setTitleRes(ResourceUtil.getStringRes("m4399_rec_pay_web_promot"))
                                        .setNegativeButton(
                                                ResourceUtil.getStringRes("m4399_rec_pay_web_cancel"), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositiveButton(ResourceUtil.getStringRes("m4399_rec_pay_web_ok"),
                                                new DialogInterface.OnClickListener() {
                                                    // Confirming closes the confirm dialog and the page,
                                                    // reports the leave, and marks the flow finished.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        pageDialog.cancel();
                                                        callback.onLeave();
                                                        payFinished = true;
                                                    }
                                                }),
                                ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_pay_web_message")))
                                .show();
                        return true;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner is tied to the activity, so it is dismissed with the view to keep it from
        // outliving the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The url argument is loaded by initWebView. The id becomes part of the stats event key on
     * load errors.
     */
    public static NormalPayWebDialog newInstance(boolean isCard, String url, int id) {
        Bundle args = new Bundle();
        args.putBoolean("card_type", isCard);
        args.putString("url", url);
        args.putInt("id", id);
        NormalPayWebDialog fragment = new NormalPayWebDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(PayCallback2 callback) {
        this.callback = callback;
    }

    /**
     * Reads the "url" argument, so the dialog must be created through newInstance.
     */
    private void initWebView() {
        WebView webView = (WebView) rootView.findViewById(ResourceUtil.getIdRes("pay_webview"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // Mixed-content mode exists from API 21, which is what "> 20" selects.
        if (Build.VERSION.SDK_INT > 20) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PageClient());
        // The view stays hidden until the first page finishes, so only the spinner shows during
        // the initial load.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(getArguments().getString("url"));
    }

    /**
     * Delegates the substring test on the URL to SettingsStore.contains.
     */
    private boolean containsText(String url, String key) {
        return SettingsStore.contains(url, key);
    }

    private class PageClient extends WebViewClient {

        /**
         * Stops the load, drops the spinner, dismisses the page and sets payFinished, so any later
         * page start returns here at once.
         */
        private void stopAndClose(WebView view) {
            view.stopLoading();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            NormalPayWebDialog.this.dismiss();
            payFinished = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The spinner is hidden, not dismissed, so onPageStarted can show it again for the
            // next page.
            view.setVisibility(View.VISIBLE);
            if (progressDialog != null) {
                progressDialog.hide();
            }
            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("onPageStarted: " + url);
            // A navigation after the result was reported is cut off instead of being shown.
            if (payFinished) {
                stopAndClose(view);
                return;
            }
            // The URL checks run in order. For example, "…/pay_info_display.php?ac=display"
            // matches the first test and reports 4000, not a display URL. Only a URL with
            // "ac=display" and no "pay_info_display.php" is handed to onDisplayUrl.
            if (NormalPayWebDialog.this.containsText(url, "pay_info_display.php")) {
                callback.onResult(4000, PayResult.getMessageForCode(4000));
                stopAndClose(view);
            } else if (NormalPayWebDialog.this.containsText(url, "ac=display")) {
                callback.onDisplayUrl(url);
                stopAndClose(view);
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Reports the failing URL, the description and the error code as stats under a key
            // built from the id argument. For example, id 5 gives "pay.third.5.load_url".
            JSONObject info = new JSONObject();
            try {
                info.put("url", failingUrl);
                RequestParams params = new RequestParams();
                if (description != null) {
                    params.put("errorResponse", description);
                }
                params.put("statusCode", errorCode);
                info.put("response", params.toString());
                StatsReporter.report(
                        String.format("pay.third.%s.load_url", getArguments().getInt("id") + ""),
                        info);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any main-page load error ends the payment with code 7001 and the load-failure text.
            callback.onResult(7001, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_error_load_wap")));
            stopAndClose(view);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The SSL callback has no failing-URL parameter, so the WebView's current URL is
            // reported instead.
            JSONObject info = new JSONObject();
            try {
                info.put("url", view.getUrl());
                RequestParams params = new RequestParams();
                if (error != null) {
                    params.put("errorResponse", error.toString());
                }
                info.put("response", params.toString());
                StatsReporter.report(
                        String.format("pay.third.%s.load_url", getArguments().getInt("id") + ""),
                        info);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The default WebViewClient handling cancels the request. The alert that follows only
            // informs the user, and its single button just closes it.
            super.onReceivedSslError(view, handler, error);
            new AlertDialog.Builder(view.getContext())
                    .setTitle(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_ssl_error")))
                    .setMessage(
                            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_ssl_error_code")))
                    .setNegativeButton(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_cancel")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .create().show();
        }
    }
}
