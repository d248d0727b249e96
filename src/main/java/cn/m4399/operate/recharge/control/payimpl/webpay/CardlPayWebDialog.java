/*
 * Runs a web payment page in a full-screen, non-cancelable dialog and turns the pages it reaches
 * into PayCallback2 calls. newInstance stores the pay URL in the arguments; setPayCallback has to
 * be called before the dialog is shown, since the callback is used without a null check.
 * onCreateView loads the URL into a hidden WebView, and PayWebViewClient watches each page start.
 * A result page reports code 4000, a display page hands back its URL, and a load error reports
 * 7001; each of these ends through finishPayment. The finished flag, shared with onCancel, keeps
 * onLeave from firing after a result has gone out.
 */
package cn.m4399.operate.recharge.control.payimpl.webpay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import cn.m4399.operate.recharge.model.PayResult;
import cn.m4399.operate.support.app.ProgressDialog;

public class CardlPayWebDialog extends DialogFragment {
    private PayCallback2 payCallback;
    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * Set once a result has been delivered; after that, any new page start is stopped and onCancel
     * stays silent.
     */
    private boolean finished = false;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!finished) {
            payCallback.onLeave();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent full-screen theme without a title, so only the layout's content covers the
        // activity.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On an expired page the base implementation's view is returned, and neither the layout
        // nor the WebView is created.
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

    /**
     * The URL is kept in the arguments bundle under "url", which the fragment retains if it is
     * recreated.
     */
    public static CardlPayWebDialog newInstance(String payUrl) {
        Bundle extra = new Bundle();
        extra.putString("url", payUrl);
        CardlPayWebDialog cardPayWeb = new CardlPayWebDialog();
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

        webView.setWebViewClient(new PayWebViewClient());
        // The WebView is hidden, and nothing shown here makes it visible, so the flow is driven
        // through the client callbacks and dialogs.
        webView.setVisibility(View.INVISIBLE);

        webView.loadUrl(getArguments().getString("url"));
    }

    private boolean matchUrl(String url, String pattern) {
        return SettingsStore.contains(url, pattern);
    }

    private class PayWebViewClient extends WebViewClient {
        /**
         * Stopping the load first cuts the current page short; a page that still starts afterwards
         * is caught by the finished check and finishes again.
         */
        private void finishPayment(WebView view) {
            view.stopLoading();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            dismiss();
            finished = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("onPageStarted: " + url);
            // A page that starts after the result was delivered is stopped immediately.
            if (finished) {
                finishPayment(view);
                return;
            }

            // The result page check runs before the display check, so a URL matching both patterns
            // reports code 4000.
            if (matchUrl(url, "pay_info_display.php")) {
                payCallback.onResult(4000, PayResult.getMessageForCode(4000));

                finishPayment(view);
                return;
            }

            // The matched URL is passed to the callback unchanged, and this dialog then closes.
            if (matchUrl(url, "ac=display")) {
                payCallback.onDisplayUrl(url);

                finishPayment(view);
                return;
            }

            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(getActivity(), ResourceUtil.getStringRes("m4399_rec_on_recharging"));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error, whatever its code, becomes result 7001 with the generic online
            // payment failure text.
            payCallback.onResult(7001,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_failed_pay_online")));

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
