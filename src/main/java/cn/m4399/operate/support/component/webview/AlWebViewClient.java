/*
 * Custom WebViewClient for AlWebView that intercepts navigation, runs a per-page load timeout and
 * reports failures to the view's error listener. shouldOverrideUrlLoading tries, in order, sms
 * links, .apk downloads and URL-keyword filters before letting the WebView load normally;
 * onPageStarted and onReceivedError also check the filters. onPageStarted arms a 30-second timer
 * on a main-thread Handler and onPageFinished disarms it by clearing the pending URL. Filters are
 * installed by setFilters from AlWebView.load, and release must run before the view is discarded
 * so pending timer callbacks are removed.
 */
package cn.m4399.operate.support.component.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.Downloader;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.ResourceUtil;

/**
 * WebViewClient
 */
public class AlWebViewClient extends WebViewClient {
    // webview 加载 url 超时
    private static final long TIMEOUT_MS = 30000L;
    /**
     * Set for each load; a matching filter stops loading and fires once, and the rest are ignored
     * until setFilters is called again.
     */
    private JsInterface[] filters;
    private boolean filterTriggered;
    private AlWebView webView;
    private Context context;
    private final Handler handler;
    /**
     * Becomes null after a filter fires or on release, which disables the timeout for all later
     * pages of this client.
     */
    private LoadTimeoutTask timeoutTask;
    /**
     * URL of the most recent onPageStarted; the timeout only fires if its URL is still this one.
     */
    private String pageUrl;
    /**
     * The first URL this client ever started; it is never reset, so later loads through the same
     * client keep the original value.
     */
    private String firstUrl;

    protected AlWebViewClient(Context context, AlWebView alWebView) {
        this.webView = alWebView;
        this.context = context;
        timeoutTask = new LoadTimeoutTask();
        // Bound to the main looper so the timeout task runs on the UI thread, where the WebView
        // may be stopped.
        handler = new Handler(Looper.getMainLooper());
    }

    void release() {
        // Pending timeout callbacks are removed before the references are dropped, so a late timer
        // cannot run on a released client.
        handler.removeCallbacksAndMessages(null);
        filters = null;
        timeoutTask = null;
        webView = null;
        context = null;
    }

    String getCurrentUrl() {
        return pageUrl;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Logger.debug("++++++  onPageFinished: %s", url);
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        if (timeoutTask != null) {
            // Clearing the pending URL disarms the timer: when it runs it finds an empty URL and
            // does nothing.
            timeoutTask.pendingUrl = "";
        }
        webView.requestFocus();
        // 清除第一次访问的 url 之前的访问记录
        if (url.equals(firstUrl)) {
            // History before the first started URL is dropped, so back navigation cannot leave the
            // first real page.
            webView.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Logger.debug(">>>>>>>  onPageStarted : %s", url);
        // 保存正在访问的 url
        pageUrl = url;

        // 第一次访问的 url
        if (firstUrl == null) {
            firstUrl = url;
        }

        // 快速调用配置了 Filter 的 url
        if (handleFilter(webView, url)) {
            return;
        }

        // 启动 url 加载超时定时器
        if (timeoutTask != null) {
            // Removing before reposting keeps a single timer: page A started at 0 s and page B at
            // 10 s leaves only B's timer, due at 40 s.
            handler.removeCallbacks(timeoutTask);
            timeoutTask.pendingUrl = url;
            handler.postDelayed(timeoutTask, TIMEOUT_MS);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description,
                                String failingUrl) {
        Logger.debug("======  onReceivedError: %s, %s", description, failingUrl);
        if (handleFilter(webView, failingUrl)) {
            return;
        }
        // Errors are only surfaced when a listener exists; the blank page then replaces the
        // WebView's own error page before the listener is told.
        if (this.webView.chromeClient != null) {
            webView.loadUrl(AlWebView.BLANK_URL);
            this.webView.chromeClient.onError(failingUrl, getErrorMessage(description));
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request,
                                    WebResourceResponse resourceResponse) {
        Logger.verbose("======  onReceivedHttpError");
        super.onReceivedHttpError(webView, request, resourceResponse);
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler handler,
                                   SslError error) {
        // With the option set, the load continues without asking; otherwise the user chooses in a
        // dialog between proceeding and cancelling.
        if (AppContext.getOptions().ignoreSslErrors) {
            handler.proceed();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(ResourceUtil.getStringByName("m4399_webview_ssl_error_title"))
                    .setMessage(ResourceUtil.getStringByName("m4399_webview_ssl_error_message"))
                    .setPositiveButton(ResourceUtil.getStringByName("m4399_action_goon"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handler.proceed();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(ResourceUtil.getStringByName("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.debug("******  shouldOverrideUrlLoading: %s", url);
        // Each handler returns true when it consumed the URL, so the first match wins and the
        // default is consulted only when none did.
        return handleSms(url)
                || handleApkDownload(webView, url)
                || handleFilter(webView, url)
                || super.shouldOverrideUrlLoading(webView, url);
    }

    private boolean handleSms(String url) {
        if (url.startsWith("sms")) {
            // Java's split drops trailing empty strings, so "sms:" gives one part and is not
            // handled, while "sms:123" opens a compose screen for "smsto:123".
            if (url.split(":").length < 2) {
                return false;
            }
            String number = url.split(":")[1];
            Intent it = new Intent(Intent.ACTION_SENDTO);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setData(Uri.parse("smsto:" + number));
            NoticeToast.launch(AppContext.getAppContext(), it);
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("NewApi")
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url;
        // On API 21 and later the URL is taken from the request and run through the same handlers
        // as the String overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            url = request.getUrl().toString();
            Logger.debug("++++++  shouldOverrideUrlLoading: %s", url);
        } else {
            return super.shouldOverrideUrlLoading(webView, request);
        }

        return handleSms(url) || handleApkDownload(webView, url)
                || handleFilter(webView, url)
                || super.shouldOverrideUrlLoading(webView, request);
    }

    public void setFilters(JsInterface... filters) {
        this.filters = filters;
        filterTriggered = false;
    }

    /**
     * 判断是否有过滤过的 url，有则直接调用接口。所有与 h5 通信的接口，加载 url 时调用，都会拦截到本地
     *
     * @param webView webview
     * @param url     当前链接
     * @return true:已拦截
     */
    private boolean handleFilter(WebView webView, String url) {
        // Filters apply only while set, non-empty and not yet triggered for this load.
        if (filters != null && filters.length > 0 && !filterTriggered && filters != null) {
            for (JsInterface filter : filters) {
                if (filter != null && url.contains(filter.getUrlKeyword())) {
                    webView.stopLoading();
                    filterTriggered = true;
                    filter.handle(webView, url);
                    timeoutTask = null;
                    return true;
                }
            }
        }

        return false;
    }

    private boolean handleApkDownload(WebView webView, String url) {
        // Any URL ending in .apk is stopped and downloaded instead of loaded, even if a filter
        // would also match.
        if (url.endsWith(".apk")) {
            webView.stopLoading();
            Downloader downloader = this.webView.downloader;
            if (downloader != null) {
                downloader.download(url);
            } else {
                new Downloader().download(url);
            }
            return true;
        }
        return false;
    }

    /**
     * 获取不同错误码对应的错误提示
     *
     * @param error description 的所有可用的返回值
     * @return 错误对应的提示
     */
    private String getErrorMessage(String error) {
        // Lack of connectivity takes precedence over whatever the WebView described.
        if (!ActivityStateHelper.isNetworkAvailable()) {
            return ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_network_error_no_connection"));
        }

        // Matching is case-insensitive on the description, so "net::ERR_TIMED_OUT" maps to the
        // timeout message and unknown descriptions to the general message.
        String uppercaseError = error.toUpperCase();
        if (uppercaseError.contains("INTERNET_DISCONNECTED")) {
            return ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_network_error_no_connection"));
        } else if (uppercaseError.contains("TIMED_OUT")) {
            return ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_network_error_timeout"));
        } else {
            return ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_network_error_normal"));
        }
    }

    private class LoadTimeoutTask implements Runnable {
        private String pendingUrl;

        @Override
        public void run() {
            // The timeout reports only if the page never finished, no newer page replaced it and a
            // listener exists.
            if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(pageUrl) && webView.chromeClient != null) {
                webView.stopLoading();
                webView.chromeClient.onError(pendingUrl, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_network_error_timeout")));
            }
        }
    }
}
