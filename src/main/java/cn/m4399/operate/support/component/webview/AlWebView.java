/*
 * Hosts an Android WebView inside an inflated layout and wires it to AlWebViewClient for
 * navigation, filtering, timeouts and downloads, and to AlWebViewChromeClient for progress and
 * error-page titles. Callers start pages through load or loadWithHeaders, which store the URL and
 * error listener in fields that both clients read to report failures. Back navigation, script
 * execution with a body check, user-agent suffixing and data clearing are thin wrappers over the
 * WebView. release runs on detach and swaps in plain clients so the custom ones, and the listener,
 * are no longer referenced.
 */
package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Downloader;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.component.progress.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;

public class AlWebView extends RelativeLayout {
    public static final String BLANK_URL = "about:blank";
    private WebView webView;
    /**
     * Error listener set by load or loadWithHeaders; both clients read it, and while it is null
     * neither load errors nor error titles are reported.
     */
    WebErrorListener chromeClient;
    private AlWebViewClient webViewClient;
    /**
     * The URL last passed to load or loadWithHeaders, used by shouldGoBack to treat the entry page
     * as the start of history.
     */
    private String currentUrl;
    /**
     * Read by AlWebViewClient.handleApkDownload; when null, .apk links go to a new Downloader
     * instead.
     */
    Downloader downloader;

    public AlWebView(Context context) {
        super(context);
        init(context);
    }

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutRes("m4399_ope_support_webview_layout"), this);
        initWebView();
    }

    private void initWebView() {
        webView = findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        // The back key is consumed only when the page has history; returning false otherwise lets
        // the hosting screen handle back itself.
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client keeps a reference to this view so it can read chromeClient and downloader
        // when errors or downloads occur.
        webViewClient = new AlWebViewClient(getContext(), this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new AlWebViewChromeClient(this));
        configureSettings();
    }

    private void configureSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Before KitKat images stay off at first; AlWebViewClient.onPageFinished turns image
        // loading on once the first page finishes.
        settings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        appendUserAgent(AppContext.getOptions().userAgent);
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    public void appendUserAgent(String suffix) {
        if (!TextUtils.isEmpty(suffix)) {
            String defaultUA = webView.getSettings().getUserAgentString();
            // A default of "Mozilla/5.0 (Linux)" with suffix "App/1" becomes "Mozilla/5.0 (Linux)
            // App/1"; an empty default yields the suffix alone, and an empty suffix leaves the
            // agent unchanged.
            String newUA = TextUtils.isEmpty(defaultUA) ? suffix : (defaultUA + " " + suffix);
            webView.getSettings().setUserAgentString(newUA);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 加载 url 并清除之前的历史记录
     */
    public void loadUrlAndClearHistory(String url) {
        webView.loadUrl(url);
        webView.clearHistory();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always releases, so the custom clients and listener are dropped whenever the
        // view leaves the window.
        release();
    }

    public void setDownloader(Downloader downloader) {
        // The same object serves as the WebView's download listener and as the handler
        // AlWebViewClient uses for .apk links.
        webView.setDownloadListener(downloader);
        this.downloader = downloader;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
    }

    public void setWebViewClient(AlWebViewClient alWebViewClient) {
        this.webViewClient = alWebViewClient;
        webView.setWebViewClient(webViewClient);
    }

    public void load(String currentUrl, WebErrorListener chromeClient, JsInterface... jsInterfaces) {
        // The URL and listener are stored before loading because the clients may read them from
        // the very first callback.
        this.currentUrl = currentUrl;
        this.chromeClient = chromeClient;
        // Replacing the filters also resets the triggered flag, so each load can fire at most one
        // filter.
        webViewClient.setFilters(jsInterfaces);
        webView.loadUrl(currentUrl, new HashMap<String, String>());
    }

    public void loadWithHeaders(String currentUrl, Map<String, String> headers,
                                WebErrorListener chromeClient, JsInterface... jsInterfaces) {
        this.currentUrl = currentUrl;
        this.chromeClient = chromeClient;
        webViewClient.setFilters(jsInterfaces);
        webView.loadUrl(currentUrl, headers);
    }

    /**
     * Runs a script that hands the page's body to window.TimeoutCheck.checkResponse: a body that
     * contains the filter's keyword goes to the filter, an empty one to the error listener.
     */
    public void runScript(String script, final WebErrorListener errorListener, final JsInterface filter) {
        // The URL is captured now, so callbacks report the page that was current when the script
        // was added, not when it answered.
        final String url = webView.getUrl();
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void checkResponse(final String body) {
                // JavaScript interface methods are called on a WebView background thread, so the
                // check is posted back to the WebView's thread before touching it.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-blank body without the keyword matches neither branch and is
                        // silently ignored.
                        if (body != null && body.contains(filter.getUrlKeyword())) {
                            filter.handle(webView, url);
                        } else if (body == null || body.trim().isEmpty()) {
                            errorListener.onError(url, body);
                        }
                    }
                });
            }
        }, "TimeoutCheck");
        webView.evaluateJavascript(script, null);
    }

    public void addJsInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public boolean shouldGoBack(String url) {
        return !url.equals(BLANK_URL) && !url.equals(currentUrl) && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Goes back in the page history unless the page shown is the given one; false when it did not.
     */
    public boolean navigateBack(String url) {
        if (webView.canGoBack() && !url.equals(webView.getUrl())) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearData() {
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are re-enabled and then both session and persistent cookies are removed after
        // history, form data and cache are cleared.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    /**
     * 释放 webview 相关的引用
     */
    public void release() {
        // 先清除相关的 Listener 的引用
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        // 销毁自定义的 Listener
        webViewClient.release();
        // AlWebViewClient.release has already removed any pending load-timeout callbacks, so none
        // fire after this.
        webViewClient = null;
        chromeClient = null;
    }

    /**
     * Chrome client that drives the layout's progress bar and turns page titles that match known
     * error titles into listener errors.
     */
    public static class AlWebViewChromeClient extends WebChromeClient {
        private final AlWebView mAlWebView;
        private String[] mErrorTitle;

        public AlWebViewChromeClient(AlWebView alWebView) {
            mAlWebView = alWebView;
        }

        private String[] errorTitles() {
            // The error-title array is loaded from resources on first use and cached for the
            // lifetime of this client.
            if (mErrorTitle == null) {
                mErrorTitle = ResourceUtil.getResources2().getStringArray(
                        ResourceUtil.getArrayRes("m4399_webview_error_titles"));
            }
            return mErrorTitle;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress bar is looked up in the inflated layout on every progress change rather
            // than cached.
            SmoothProgressBar progressBar = mAlWebView.findViewById(ResourceUtil.getIdRes("m4399_smooth_progress_bar"));
            progressBar.changeProgress(newProgress, true);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.debug("onReceivedTitle: %s, %s", title, mAlWebView.currentUrl);
            WebErrorListener chromeClient = mAlWebView.chromeClient;
            if (chromeClient != null && title != null) {
                // 判断webview是否是因为网络异常加载错误页面
                for (String error : errorTitles()) {
                    // Titles are matched by substring, so a page title merely containing one of
                    // the resource strings counts as an error page.
                    if (title.contains(error)) {
                        chromeClient.onError(mAlWebView.currentUrl, title);
                        // After reporting, the WebView is sent to about:blank so the error page
                        // does not stay visible.
                        view.loadUrl(BLANK_URL);
                    }
                }
            }
        }
    }
}
