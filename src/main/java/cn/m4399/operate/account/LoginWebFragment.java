/*
 * Hosts the web login page and turns its callback URL into a login. When the page reaches the
 * OAuth callback keyword, the fragment fetches that URL. It repeats the fetch with a captcha for
 * as long as the server asks for verification, then hands the model to
 * LoginManager.processLoginResponse and closes. A script bridge lets the page query install state,
 * start the game box download or launch the OAuth activity. OauthLoginHandler receives that
 * activity's result.
 */
package cn.m4399.operate.account;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.Downloader;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.account.verify.CaptchaResult;
import cn.m4399.operate.account.verify.CaptchaVerifier;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.webview.JsInterface;
import cn.m4399.operate.support.component.webview.WebErrorListener;
import cn.m4399.operate.support.network.RequestBuilder;

import java.io.File;

public class LoginWebFragment extends HtmlFragment {
    /**
     * URL keyword the web view watches for. A matching navigation is sent to requestLogin instead
     * of being shown.
     */
    private static final String OAUTH_CALLBACK_URL =
            "https://m.gameapi.example/openapi/oauth-callback.html";

    /**
     * Created in requestLogin and dismissed by finishLogin or finishLoginWithResult. Both
     * therefore need requestLogin to have run first.
     */
    private ProgressDialog mProgress;
    private String mActionOauth;
    private OauthLoginHandler mOauthHandler;

    @Override
    protected boolean isStateValid() {
        // Action defaults to the OAUTH action when the arguments do not carry one.
        mActionOauth =
                getArguments().getString(
                        OauthLoginHandler.KEY_ACTION_OAUTH,
                        "com.m4399.gamecenter.action.OAUTH");
        mOauthHandler = new OauthLoginHandler();
        return super.isStateValid();
    }

    private void setupWebView() {
        webView.load(entryUrl, new WebErrorListener() {
            @Override
            public void onError(String url, String title) {
                // Keeps the base fragment's error handling before reporting the page.
                LoginWebFragment.super.onError(url, title);
                // After the base handling, the failed load is reported with the URL, user agent
                // and page title.
                new ErrorReporter().setAction("login.web.load_url").setUrl(url)
                        .setUserAgent(webView.getUserAgent()).setErrorResponse(title).send();
            }
        }, new JsInterface() {
            @Override
            public String getUrlKeyword() {
                return OAUTH_CALLBACK_URL;
            }

            @Override
            public void handle(WebView view, String callbackUrl) {
                requestLogin(callbackUrl);
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        // Walks back through the web history while it is above the entry URL. Only when that is no
        // longer possible does the page close and report a user cancel with code 18.
        if (!webView.navigateBack(entryUrl)) {
            finishActivity();
            LoginManager.getInstance().processLoginResponse(
                    new ApiResult<OauthModel>(18,
                            false,
                            ResourceUtil.getStringRes("m4399_ope_login_failed_user_cancelled")));
        }

        // Always true, so the hosting activity never handles back itself.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OauthLoginHandler ignores request codes other than its own.
        mOauthHandler.onOauthResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Page scripts see these methods under the name javaWechatLoginSupport. The bridge is
        // added before setupWebView loads the entry URL.
        webView.addJsInterface(new WechatSupport(), "javaWechatLoginSupport");
        webView.setDownloader(new GameBoxDownloader());
        setupWebView();
    }

    public class WechatSupport {
        @Deprecated
        @JavascriptInterface
        public boolean isWechatInstalled() {
            return ActivityStateHelper.isWechatInstalled();
        }

        @Deprecated
        @JavascriptInterface
        public boolean isGameBoxInstalled() {
            return ActivityStateHelper.isGameBoxInstalled();
        }

        @Deprecated
        @JavascriptInterface
        public void startDownloadGameBox() {
            // Bridge calls arrive off the main thread, so the download starts on the UI thread and
            // only while the activity is alive.
            if (ActivityStateHelper.isAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Downloader().download(OperateContext.getInstance().getAccountInfo().storeApkDownloadUrl,
                                "com.m4399.gamecenter");
                    }
                });
            }
        }

        @JavascriptInterface
        public int getUrlStatus(String url) {
            // Download status of the given URL, looked up under the game box package name.
            return Downloader.query(url, "com.m4399.gamecenter").status();
        }

        @JavascriptInterface
        public void doOauthLogin() {
            // Result comes back through onActivityResult to OauthLoginHandler.
            mOauthHandler.startOauthActivity(LoginWebFragment.this, mActionOauth);
        }
    }

    private void handleLoginResult(final String url, final ApiResult<OauthModel> responseBody) {
        final OauthModel body = responseBody.data();
        // While the server asks for verification, a captcha is solved and the same URL is
        // requested again. A failed or cancelled captcha ends the login with that result.
        if (body.needsVerify()) {
            new CaptchaVerifier().verify(getActivity(), body.verifyModel, "",
                    new ResultCallback<CaptchaResult>() {
                        @Override
                        public void onResult(ApiResult<CaptchaResult> result) {
                            if (result.isSuccess()) {
                                requestLoginWithCaptcha(url, result.data());
                            } else {
                                finishLogin(new ApiResult<OauthModel>(result));
                            }
                        }
                    });
        } else {
            finishLogin(responseBody);
            // A login that completes through this page switches quick login off for later login
            // calls.
            LoginManager.getInstance().disableQuickLogin();
        }
    }

    private void requestLogin(final String url) {
        mProgress = new ProgressDialog(getActivity(), ResourceUtil.getStringRes("m4399_ope_loading"));
        mProgress.show();

        RequestBuilder.get().setUrl(url)
                .executeAsync(OauthModel.class, new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(ApiResult<OauthModel> result) {
                        if (!result.isSuccess()) {
                            finishLoginWithResult(url, result);
                        } else {
                            handleLoginResult(url, result);
                        }
                    }
                });
    }

    /**
     * Same request as requestLogin with the captcha added. The answer goes back through
     * handleLoginResult, so a further verify request loops again.
     */
    private void requestLoginWithCaptcha(final String url, CaptchaResult captcha) {
        RequestBuilder.get().setUrl(url)
                .addParam("captcha", captcha.getCaptcha())
                .executeAsync(OauthModel.class, new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(ApiResult<OauthModel> result) {
                        if (!result.isSuccess()) {
                            finishLoginWithResult(url, result);
                        } else {
                            handleLoginResult(url, result);
                        }
                    }
                });
    }

    /**
     * Closes the page before LoginManager processes the result. The error path below reports first
     * and closes last.
     */
    private void finishLogin(ApiResult<OauthModel> result) {
        mProgress.dismiss();
        finishActivity();
        LoginManager.getInstance().processLoginResponse(result);
    }

    private void finishLoginWithResult(String url, ApiResult<OauthModel> result) {
        mProgress.dismiss();
        new ErrorReporter().setAction("login.web.calllback").setUrl(url)
                .setStatusCode(result.code()).setErrorResponse(result.message()).send();
        LoginManager.getInstance().processLoginResponse(result);
        finishActivity();
    }

    /**
     * Download handler for the web view. It decides per task whether to reuse, install or restart
     * the game box download.
     */
    private static class GameBoxDownloader extends Downloader {
        @Override
        protected void handleTask(DownloadTask task) {
            final int status = query(task.url, "com.m4399.gamecenter").status();
            switch (status) {
                // Status 0 only logs; nothing is started or installed.
                case 0:
                    Logger.verbose("game box alreasy download and use it");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    NoticeToast.show(ResourceUtil.getStringRes("m4399_download_toast_running"));
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // A successful download whose file is gone is started again rather than
                    // installed.
                    if (new File(task.filePath).exists()) {
                        if (AppInfo.installApk(task.filePath)) {
                            NoticeToast.show(ResourceUtil.getStringRes("m4399_download_toast_success"));
                        } else {
                            NoticeToast.show(ResourceUtil.getStringRes("m4399_download_toast_open_file"));
                        }
                    } else {
                        NoticeToast.show(ResourceUtil.getStringRes("m4399_download_toast_pending"));
                        task.start();
                    }
                    break;
                // Pending, failed, paused and any other status all restart the task.
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_FAILED:
                case DownloadManager.STATUS_PAUSED:
                default:
                    task.start();
                    NoticeToast.show(ResourceUtil.getStringRes("m4399_download_toast_pending"));
            }
        }

        @Override
        public void enqueue(String url) {
            // Downloads started by the page are filed under the game box package name, so
            // getUrlStatus and handleTask find them.
            super.download(url, "com.m4399.gamecenter");
        }
    }
}
