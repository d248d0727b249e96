/*
 * Opens a password-change web page in a dialog. open() first asks OauthUrlLoader for the page URL
 * behind a loading indicator, and shows the dialog only when that succeeds and the activity is not
 * finishing. After each page load, a timeout check script runs; its errors go to the base error
 * handling and are reported. When the success keyword is matched, a confirmation is shown whose
 * button closes this dialog and turns quick login back on.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.extension.index.AlHtmlCloseDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.NavToolbar;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.JsInterface;
import cn.m4399.operate.support.component.webview.WebErrorListener;

class ChangePasswordDialog extends AlHtmlCloseDialog {

  /**
   * Type value sent to the URL service to choose which page URL it returns.
   */
  private static final String CHANGE_PASSWORD_TYPE = "CHANGE_PASSWORD";

  /**
   * The only way to create the dialog, because the constructor is private; nothing is shown if the
   * URL request fails, since the loader then shows its own toast.
   */
  static void open(final Activity ownerActivity) {
    OauthUrlLoader.requestUrlWithLoading(ownerActivity, CHANGE_PASSWORD_TYPE, new ResultCallback<String>() {
      @Override
      public void onComplete(ApiResult<String> r) {
        // The isFinishing check keeps a dialog window from being attached to an activity that is
        // going away while the request was in flight.
        if (r.isSuccess() && !ownerActivity.isFinishing()) {
          new ChangePasswordDialog(ownerActivity, r.getData()).show();
        }
      }
    });
  }

  private ChangePasswordDialog(Activity ownerActivity, String url) {
    super(ownerActivity, url, 0, new DialogBuilder().setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_user_center_general_html")));
  }

  @Override
  protected void bindContent() {
    super.bindContent();

    setupNavBar();

    webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
      @Override
      public void onPageFinished(WebView view, String url) {
        // Here the base page-finished handling runs before the timeout check script, the reverse
        // of the order in BindPhoneDialog.
        super.onPageFinished(view, url);
        ChangePasswordDialog.this.webView.runScript("javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);", new WebErrorListener() {
          @Override
          public void onError(String errUrl, String data) {
            ChangePasswordDialog.super.onError(errUrl, data);

            // Report the error page
            new ErrorReporter().setUrl(errUrl).setUserAgent(ChangePasswordDialog.this.webView.getUserAgent()).setErrorResponse(data).send();
          }
        }, new JsInterface() {

          @Override
          public void handle(WebView v, String p) {
            // Pop up the password change message; confirming closes the dialog and logs out.

            new ConfirmDialog(
                getOwnerActivity(),
                new DialogBuilder().setPositiveButton(ResourceUtil.getStringRes("m4399_ope_confirm"), new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface unused, int which) {
                    // Order matters: the confirmation closes itself first, then this dialog closes
                    // through onCloseRequested, and only then is the quick login flag set.
                    unused.dismiss();
                    onCloseRequested();
                    AccountFacade.setQuickLoginEnabled(true);
                  }
                })
                    .setTitleRes(ResourceUtil.getStringRes("m4399_ope_usercenter_change_pwd_warnning_msg"))
            ).show();
          }

          @Override
          public String getUrlKeyword() {
            // Marker that JsInterface matches to trigger handle.
            return "result=success";
          }
        });
      }
    });
  }

  private void setupNavBar() {
    // navigation toolbar: return button, title and close button
    new NavToolbar(findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_container")))
        .setTitle(ResourceUtil.getStringRes("m4399_ope_usercenter_action_change_pwd"))
        .setReturnListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Return just dismisses this dialog; the tool button at 193 uses onCloseRequested
            // instead.
            ChangePasswordDialog.this.dismiss();
          }
        })
        .setToolListener(ResourceUtil.getLayoutRes("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ChangePasswordDialog.this.onCloseRequested();
          }
        });
  }
}
