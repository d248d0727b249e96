/*
 * Shows one web page in a fragment that can appear as a dialog or inside an activity, with an
 * optional navigation bar. onCreate reads the entry URL from the arguments. initViews then builds
 * the bar and attaches a web client whose page-finished hook decides whether the return button
 * steps back through web history or leaves the fragment. Once the view exists, the URL is loaded
 * with the fragment as error listener. A load failure swaps the web view for an error view that
 * offers retry and system settings. The nested builder packs URL, title and navigation mode into
 * the argument bundle and can show, embed or launch the fragment.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;
import cn.m4399.operate.support.component.webview.WebErrorListener;

/**
 * A fragment simply shows the content of specified host page.
 * <p/>
 * Extend the class and re-implement the layout and callback methods.
 */
public class HtmlFragment extends AbsFragment implements WebErrorListener {
    /**
     * Argument key for the page address. FragmentBuilder.setEntryUrl writes the same text as a
     * literal, so the two must change together.
     */
    public static final String ENTRY_URL_KEY = "HtmlFragment.KEY_ENTRY_URL";
    /**
     * Argument key for the bar mode read in createNavigationBar. It is also repeated as a literal
     * in FragmentBuilder.setNavigation.
     */
    public static final String NAVIGATION_KEY = "HtmlFragment.KEY_NAVIGATION";

    protected String entryUrl;
    protected AlWebView webView;
    protected View errorView;
    private NavToolbar navigationBar;
    /**
     * Kept in a field so onActivityResult can pass activity results to the same client that
     * initViews attached.
     */
    private FileChooseWebChromeClient chromeClient;

    public static HtmlFragment.FragmentBuilder newBuilder() {
        return new HtmlFragment.FragmentBuilder();
    }

    /**
     * Every later listener call goes through the bar returned here, so this must run before
     * anything binds to the bar. When arguments exist but hold no mode, getInt falls back to 0.
     * With no arguments at all the mode is 2.
     */
    private NavToolbar createNavigationBar() {
        // 0: navigation bar outside the page, 1: inside the page, 2: no navigation bar
        int navigation = getArguments() != null
                ? getArguments().getInt(NAVIGATION_KEY, 0)
                : 2;
        // Any value other than 0 or 1 ends in the placeholder bar of the else branch, not only 2.
        if (navigation == 0 || navigation == 1) {
            int layout = navigation == 1 ?
                    ResourceUtil.getIdRes("m4399_webview_stub_inside_nav")
                    : ResourceUtil.getIdRes("m4399_webview_stub_outside_nav");
            ViewStub stub = (ViewStub) findView(layout);
            // The stub has to be inflated before NavToolbar looks up the bar under rootView.
            stub.inflate();

            NavToolbar bar = new NavToolbar(rootView);
            // Override page title if it is fixed.
            String fixedTitle = getTitle();
            // The fixed title is applied only in mode 0. In mode 1 the bar keeps the title its
            // layout already shows.
            if (navigation == 0 && !TextUtils.isEmpty(fixedTitle)) {
                bar.setTitle(fixedTitle);
            }
            return bar;
        } else {
            return new NavToolbar.SimpleNavigationBar(getContext());
        }
    }

    /**
     * Restores the default buttons: return leaves the fragment and the close icon is hidden. Used
     * when the page has no history to step back through, and after a load error.
     */
    private void bindReturnClick() {
        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrDismiss();
            }
        }).hideClose();
    }

    @Override
    protected boolean isStateValid() {
        // A missing URL becomes an empty string rather than null. The method reports a valid state
        // in every case.
        entryUrl = getArguments() != null ? getArguments().getString(ENTRY_URL_KEY, "") : "";
        return true;
    }

    @Override
    protected void initViews() {
        // The bar must exist before the web client below is attached, because onPageFinished
        // rebinds its buttons.
        navigationBar = createNavigationBar();

        webView = (AlWebView) findView(ResourceUtil.getIdRes("m4399_webview_parent"));
        webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 在链接跳转时也有历史记录，应优先回退 WebView 中的历史记录。
                if (webView.shouldGoBack(url)) {
                    // With back history, return steps the web view back one page. The close icon,
                    // made visible by setCloseListener, leaves the fragment directly.
                    navigationBar.setReturnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.goBack();
                        }
                    }).setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBackOrDismiss();
                        }
                    });
                } else {
                    bindReturnClick();
                }
                super.onPageFinished(view, url);
            }
        });
        // Created with both the fragment and the web view. onActivityResult hands it every result,
        // whatever the request code.
        chromeClient = new FileChooseWebChromeClient(this, webView);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * A non-null dialog means the fragment is shown as a dialog, so it is dismissed. Otherwise
     * goBack from the base class takes over.
     */
    protected void goBackOrDismiss() {
        if (null != getDialog()) {
            dismiss();
        } else {
            goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets entryUrl here so it is already filled when onViewCreated loads it.
        isStateValid();
        // STYLE_NORMAL with the app theme resource, used when the fragment is shown as a dialog.
        setStyle(STYLE_NORMAL, AppContext.getThemeRes());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches no longer dismiss the dialog, so leaving goes through
        // the return or close buttons.
        setCancelable(false);
        // set window animations
        Window window = dialog.getWindow();
        // The dialog window can be null, so the animation style is set only when a window exists.
        if (null != window) {
            window.setWindowAnimations(AppContext.getOptions().animStyleRes);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Passes this as the error listener, so load failures arrive in onError.
        webView.load(entryUrl, this);
    }

    @Override
    public void onError(String message, String description) {
        // A ViewStub can be inflated only once. The error view is therefore created on the first
        // error and reused on later ones.
        if (null == errorView) {
            ViewStub stub = (ViewStub) findView(ResourceUtil.getIdRes("m4399_webview_stub_error_view"));
            errorView = stub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // The last finished page may have bound return to web history that is now hidden, so the
        // default binding is restored.
        bindReturnClick();
        errorView.findViewById(ResourceUtil.getIdRes("m4399_webview_error_view_container"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry undoes the visibility swap above before reloading. A second
                        // failure then comes back through this method and reuses the same error
                        // view.
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        webView.loadUrlAndClearHistory(entryUrl);
                    }
                });
        // Show network settings
        errorView.findViewById(ResourceUtil.getIdRes("m4399_webview_error_view_header"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SETTINGS opens the top-level system settings screen.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutRes("m4399_ope_support_fragment_html");
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Collects arguments in one Bundle and offers three uses: show as a dialog, place into an
     * existing AbsActivity, or start a container activity. The fragment class defaults to
     * HtmlFragment and can be replaced by a subclass.
     */
    public static class FragmentBuilder {
        Class<? extends HtmlFragment> fragmentClass = HtmlFragment.class;
        Bundle arguments;

        FragmentBuilder() {
            arguments = new Bundle();
        }

        public FragmentBuilder setFragmentClass(Class<? extends HtmlFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public HtmlFragment.FragmentBuilder setEntryUrl(String entryUrl) {
            // This literal matches ENTRY_URL_KEY.
            arguments.putString("HtmlFragment.KEY_ENTRY_URL", entryUrl);
            return this;
        }

        public FragmentBuilder setTitle(String title) {
            // Both title setters write the same key, one as a String and one as an int, so
            // whichever is called last wins.
            arguments.putString("AbsFragment.KEY_FRAGMENT_TITLE", title);
            return this;
        }

        public FragmentBuilder setTitleRes(Integer titleRes) {
            arguments.putInt("AbsFragment.KEY_FRAGMENT_TITLE", titleRes);
            return this;
        }

        public FragmentBuilder setNavigation(int mode) {
            arguments.putInt("HtmlFragment.KEY_NAVIGATION", mode);
            return this;
        }

        /**
         * Every call builds a new fragment instance from the current bundle.
         */
        public AbsFragment build() {
            return AbsFragment.create(fragmentClass, arguments);
        }

        public void show(FragmentActivity activity) {
            AbsFragment fragment = build();
            // The class name doubles as the fragment tag.
            fragment.show(activity.getSupportFragmentManager(), fragmentClass.getName());
        }

        public void addToActivity(FragmentActivity activity, boolean show) {
            // For any other activity type the call does nothing and no fragment is built.
            if (activity instanceof AbsActivity) {
                AbsFragment fragment = build();
                ((AbsActivity)activity).replaceFragment(fragment, show);
            }
        }

        /**
         * No fragment is built here. The class and arguments travel to the container as its entry
         * fragment and extras.
         */
        public void launchIn(Activity activity, Class<? extends AbsActivity> container) {
            AbsActivity.builder(activity, container)
                    .setEntryFragment(fragmentClass)
                    .setExtras(arguments)
                    .start();
        }
    }
}
