/*
 * Secondary HTML page opened from the user center, with a caller-supplied title that also selects
 * its toolbar. The feedback title gets a customer-service icon, a back-to-game tool and a script
 * hook that dismisses the dialog after a successful submission. Any other title gets a plain
 * back-and-close toolbar. When the router action is supported, links under a fixed URL keyword
 * become router tab jumps, after which the page reloads itself. Closing goes through the inherited
 * broadcast, so it also closes the user center beneath.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.RouterHelper;
import cn.m4399.operate.extension.ics.CustomerServiceWebFragment;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.NavToolbar;
import cn.m4399.operate.support.component.webview.JsInterface;

public class AlUserCenterHtmlDialog extends AlHtmlCloseDialog {
    /**
     * Holds the title passed to the constructor, not a URL. bindContent compares it with localized
     * strings to pick the page variant and shows it as the toolbar title.
     */
    private final String url2;

    public AlUserCenterHtmlDialog(Activity activity, String title, String url) {
        super(activity, url, 0,
                new AbsDialog.DialogBuilder()
                        .setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_user_center_general_html")));
        url2 = title;
    }

    @Override
    public void dismiss() {
        // The parent dismiss runs first, so the close receiver is unregistered. The inner WebView
        // is then looked up by id inside the webView wrapper and destroyed if it is found.
        super.dismiss();
        WebView realWebView = (WebView) webView
                .findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        if (realWebView != null) {
            realWebView.destroy();
        }
    }

    @Override
    protected void bindContent() {
        super.bindContent();
        // Set corner for user center.
        View container = findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_container"));
        // Only the page whose title equals the localized information-center string switches its
        // container to a software layer. All other titles keep the default layer type.
        if (url2.equals(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_usercenter_information_center")))) {
            container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        String feedback = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_feedback"));
        // The feedback title builds the feedback toolbar and script hook. Every other title gets
        // the generic toolbar with a return button and a single close tool.
        if (url2.equals(feedback)) {
            initFeedbackView(container);
        } else {
            new NavToolbar(container)
                    .setTitle(url2)
                    .setReturnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    })
                    .setToolListener(ResourceUtil.getLayoutRes("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCloseRequested();
                        }
                    });
        }
    }

    @Override
    protected JsInterface[] createJsInterfaces() {
        // Without router support this returns null, so no link interface is handed over for this
        // page.
        boolean supportJump = RouterHelper.isActionSupported("com.m4399.gamecenter.action.ROUTER");
        if (!supportJump) {
            return null;
        }
        return new JsInterface[]{new JsInterface() {
            @Override
            public void handle(WebView view, String url) {
                try {
                    // Strips the keyword prefix and the ".html" suffix to leave a tab number. A
                    // link made of the keyword followed by "3.html" becomes "3" and opens router
                    // tab 3. A non-numeric remainder throws NumberFormatException, which is caught
                    // and only printed.
                    String replace = url.replace(getUrlKeyword(), "");
                    replace = replace.replace(".html", "");
                    // Support is rechecked at click time rather than relying on the check made
                    // when the interfaces were built.
                    boolean supportJump = RouterHelper.isActionSupported("com.m4399.gamecenter.action.ROUTER");
                    if (supportJump) {
                        // After the jump, the page is reloaded with a fresh interface array, so
                        // link interception stays in place for the reloaded page.
                        RouterHelper.openRouterTab(getOwnerActivity(), Integer.parseInt(replace));
                        // Reload the dialog's own page after the jump.
                        webView.load(AlUserCenterHtmlDialog.this.url, AlUserCenterHtmlDialog.this, createJsInterfaces());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getUrlKeyword() {
                return "http://a.4399.cn/mobile/";
            }
        }};
    }

    private void initFeedbackView(View container) {
        // The handler is exposed to page script under the name CommitComplaintsSuccess. Its
        // listener dismisses this dialog when the page reports a successful submission, and that
        // path does not send the close broadcast.
        ComplaintsJSHandler jsHandler = new ComplaintsJSHandler();
        webView.addJsInterface(jsHandler, "CommitComplaintsSuccess");
        jsHandler.setListener(new ComplaintsJSHandler.ComplaintsListener() {
            @Override
            public void onSuccess() {
                AlUserCenterHtmlDialog.this.dismiss();
            }
        });

        new NavToolbar(container)
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setTitle(url2)
                .addTools(ResourceUtil.getLayoutRes("m4399_ope_quit_nav_tools_iv_text"),
                        new NavToolbar.NavToolbarItem(
                                ResourceUtil.getIdRes("m4399_ope_id_iv_service"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Starts customer service in a new UserCenterActivity,
                                        // using the service URL from the current user detail.
                                        // Nothing dismisses this dialog here.
                                        AbsActivity.builder(getOwnerActivity(), UserCenterActivity.class)
                                                .setEntryFragment(CustomerServiceWebFragment.class)
                                                .putString("AbsFragment.KEY_FRAGMENT_TITLE",
                                                        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_customer_service_web_title")))
                                                .putString("HtmlFragment.KEY_ENTRY_URL",
                                                        OperateContext.getInstance().getUserDetail().customerUrl)
                                                .start();
                                    }
                                }
                        ),
                        new NavToolbar.NavToolbarItem(
                                ResourceUtil.getIdRes("m4399_ope_id_tv_to_game"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The back-to-game tool broadcasts the close action,
                                        // dismissing this dialog and the user center beneath it.
                                        onCloseRequested();
                                    }
                                }
                        )
                );
    }
}
