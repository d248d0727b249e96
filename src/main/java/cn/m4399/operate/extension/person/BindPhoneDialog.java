/*
 * Shows a phone-binding web page inside a dialog with a title, a return button and a close button.
 * After each page finishes loading, a script passes the page body to the page's timeout check.
 * Script errors go to the base dialog's error handling and are also reported with the URL, user
 * agent and response body. When the "result=success" keyword is matched, the login data is
 * reloaded, then the caller's callback gets success and the dialog closes.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.extension.index.AlHtmlCloseDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.NavToolbar;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.JsInterface;
import cn.m4399.operate.support.component.webview.WebErrorListener;

class BindPhoneDialog extends AlHtmlCloseDialog {

  /**
   * May be null; it is checked before it is called once the binding succeeds.
   */
  private final ResultCallback<Void> callback;

  BindPhoneDialog(Activity a, String url, ResultCallback<Void> callback) {
    super(a, url, 0, new AbsDialog.DialogBuilder().setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_user_center_general_html")));
    this.callback = callback;
  }

  @Override
  protected void bindContent() {
    // The base content is bound first; the toolbar lookup and the replacement web client below
    // come after it.
    super.bindContent();

    setupNavBar();

    webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
      @Override
      public void onPageFinished(WebView view, String url) {
        // The timeout check script is started before the base client's page-finished handling
        // runs.
        BindPhoneDialog.this.webView.runScript("javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);", new WebErrorListener() {
          @Override
          public void onError(String errUrl, String data) {
            BindPhoneDialog.super.onError(errUrl, data);

            // Report the error page
            new ErrorReporter().setUrl(errUrl).setUserAgent(BindPhoneDialog.this.webView.getUserAgent()).setErrorResponse(data).send();
          }
        }, new JsInterface() {

          // Called once the success keyword is matched: it refreshes the stored login data, so the
          // caller can read the new phone number from it.
          @Override
          public void handle(WebView wv, String keyURL) {
            // Fetch new login data
            OperateContext.getInstance().loadLoginResult(true, new ResultCallback<UserAccount>() {
              @Override
              public void onComplete(ApiResult<UserAccount> r) {
                // The callback always gets ApiResult.SUCCESS, whatever the login reload returned;
                // the caller decides from the refreshed account data what changed.
                if (null != callback) {
                  callback.onComplete(ApiResult.SUCCESS);
                }
                // Dismissed after the callback, so the settings page has already updated its row
                // when this dialog goes away.
                dismiss();
              }
            });
          }

          @Override
          public String getUrlKeyword() {
            // Marker that JsInterface matches to trigger handle.
            return "result=success";
          }
        });
        super.onPageFinished(view, url);
      }
    });
  }

  private void setupNavBar() {
    // navigation toolbar: return button, title and close button
    new NavToolbar(findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_container")))
        .setTitle(ResourceUtil.getStringRes("m4399_ope_usercenter_action_bind_phone"))
        .setReturnListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The return button only dismisses this dialog, while the close tool at 87 goes
            // through the base class's onCloseRequested.
            BindPhoneDialog.this.dismiss();
          }
        })
        .setToolListener(ResourceUtil.getLayoutRes("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            BindPhoneDialog.this.onCloseRequested();
          }
        });
  }
}
