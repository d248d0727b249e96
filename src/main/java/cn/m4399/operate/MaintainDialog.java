/*
 * Shows a web page in a dialog with a fixed theme, layout and medium width, the given title, and
 * cancelability taken from finishWhenCancel. bindContent replaces the web view client. Each loaded
 * page then gets a white background on its first 'section' element, and every link opens outside
 * the dialog. A close icon is shown only when the dialog is cancelable.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.webview.AlWebViewClient;

class MaintainDialog extends HtmlDialog {

    MaintainDialog(Context context, String url, String title, boolean finishWhenCancel) {
        super(context, url, 2, new AbsDialog.DialogBuilder()
                .setTheme(ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base"))
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_html_dialog_maintain"))
                .setWidth(ResourceUtil.getDimenRes("m4399_dialog_width_medium"))
                .setTitle(title)
                .setCancelable(finishWhenCancel));
    }

    @Override
    protected void bindContent() {
        super.bindContent();

        webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:(function () { " +
                        "var e = document.getElementsByClassName('section'); " +
                        "if(e != null) e[0].style.background = '#fff';" +
                        "})()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is sent to an ACTION_VIEW intent; returning true stops the
                // WebView from loading the URL itself.
                Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                MaintainDialog.this.getContext().startActivity(action);
                return true;
            }
        });

        // When not cancelable, the close icon keeps whatever state the layout gives it and gets no
        // click handler.
        if (params.cancelable) {
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_id_iv_close"), true);
            
            setClickListener(ResourceUtil.getIdRes("m4399_ope_id_iv_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
