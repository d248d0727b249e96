/*
 * Dialog that shows a web page in an AlWebView with a navigation bar chosen by navMode.
 * bindContent builds the bar, finds the web view and installs a client that, after each page
 * finishes, points the return button either at web history or at closing the dialog. It then loads
 * the url with this dialog as the error listener, together with the result of createJsInterfaces.
 * onError swaps the web view for a lazily inflated error view that offers a retry, which reloads
 * the url and clears history, and a jump to system settings.
 */
package cn.m4399.operate.support.app;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.JsInterface;
import cn.m4399.operate.support.component.webview.WebErrorListener;

public class HtmlDialog extends AbsDialog implements WebErrorListener {
    protected AlWebView webView;
    protected View errorView;

    protected final String url;

    /**
     * Mode 0 and mode 1 inflate a toolbar stub; any other value uses a SimpleNavigationBar and
     * puts the title in the dialog's own title view.
     */
    private final int navMode;
    private NavToolbar navigationBar;

    public HtmlDialog(Context context, String url,
                      int navMode, AbsDialog.DialogBuilder builder) {
        super(context, builder);
        this.url = url;
        this.navMode = navMode;
    }

    private NavToolbar createNavigationBar() {
        // Mode 1 puts the navigation bar inside the webview area, mode 0 outside
        boolean useEmbeddedNav = navMode == 1;

        boolean withNavBar = useEmbeddedNav
                || navMode == 0;

        if (!withNavBar) {
            if (params.title != null) {
                setTitle(params.title);
            }
            if (params.titleRes > 0) {
                setTitle(params.titleRes);
            }
            return new NavToolbar.SimpleNavigationBar(getContext());
        }

        // Both stubs are expected to contain a view with the same navigation bar id, which is
        // looked up after inflation.
        ViewStub stub = findViewById(useEmbeddedNav ?
                ResourceUtil.getIdRes("m4399_webview_stub_inside_nav")
                : ResourceUtil.getIdRes("m4399_webview_stub_outside_nav"));
        stub.inflate();

        NavToolbar bar = new NavToolbar(findViewById(ResourceUtil
                .getIdRes("m4399_navigation_bar")));

        // In embedded mode the builder's title is not applied here.
        if (!useEmbeddedNav) {
            if (params.title != null) {
                bar.setTitle(params.title);
            }
            if (params.titleRes > 0) {
                bar.setTitle(params.titleRes);
            }
        }

        return bar;
    }

    private void setBackAction() {
        // The return button runs the dialog's back handling, and the close button is hidden
        // because return already closes; Dialog's default back handling cancels only when the
        // dialog is cancelable.
        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).hideClose();
    }

    @Override
    protected void initViews() {
        // Runs before bindContent, so the navigation bar and web view are not set up yet.
        setCancelable(params.cancelable);
        applyWidth();
    }

    @Override
    protected void bindContent() {
        navigationBar = createNavigationBar();
        webView = findViewById(ResourceUtil
                .getIdRes("m4399_webview_parent"));
        webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When shouldGoBack returns true for the finished url, return steps back in web
                // history and close leaves the dialog; otherwise return closes the dialog.
                if (HtmlDialog.this.webView.shouldGoBack(url)) {
                    HtmlDialog.this.navigationBar.setReturnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HtmlDialog.this.webView.goBack();
                        }
                    }).setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HtmlDialog.this.onBackPressed();
                        }
                    });
                } else {
                    HtmlDialog.this.setBackAction();
                }
                // The listeners are swapped before the superclass handling runs.
                super.onPageFinished(view, url);
            }
        });
        // Passing this as the WebErrorListener routes load failures to onError.
        webView.load(url, this, createJsInterfaces());
    }

    protected void addJsInterface(Object jsInterface, String name) {
        // The web view is looked up again here, so an interface can be added as soon as the
        // content view is set.
        webView = findViewById(ResourceUtil
                .getIdRes("m4399_webview_parent"));
        webView.addJsInterface(jsInterface, name);
    }

    @Override
    public void onError(String url, String errorDescription) {
        // The error view is inflated once and reused for later errors; the click listeners below
        // are set again on each error, replacing the earlier ones.
        if (errorView == null) {
            ViewStub stub = findViewById(ResourceUtil
                    .getIdRes("m4399_webview_stub_error_view"));
            errorView = stub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);

        // Hide the webview while the error view shows.
        webView.setVisibility(View.GONE);
        setBackAction();

        // Set click listener for retry error view.
        errorView.findViewById(ResourceUtil
                .getIdRes("m4399_webview_error_view_container"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        // Retry reloads the dialog's original url, not the url that failed, and
                        // clears the history.
                        webView.loadUrlAndClearHistory(HtmlDialog.this.url);
                    }
                });

        // Set click listener for network settings jump.
        errorView.findViewById(ResourceUtil
                .getIdRes("m4399_webview_error_view_header"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
    }

    /**
     * Returns null by default; subclasses override it to supply interfaces for load.
     */
    protected JsInterface[] createJsInterfaces() {
        return null;
    }
}
