/*
 * Tracks the telecom operator pre-login state obtained through CtAuth.requestPreLogin. Each
 * request returns an asynchronous result string, which is parsed into a CtPreLoginStatus that
 * replaces the shared status field. reset replaces the status first and then requests again,
 * preLogin always requests and reports the code and message, and checkPreLogin reuses a valid
 * status before asking again. getStatus exposes the latest code and operator type.
 */
package cn.m4399.operate;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.account.onekey.api.OnResultListener;
import cn.m4399.operate.account.onekey.api.PreLoginStatus;

/**
 * 运营商预取号控制器。
 */

class PreLoginController {
    private CtPreLoginStatus status = new CtPreLoginStatus();

    /**
     * 重置预取号
     */
    void reset() {
        // The previous result is dropped before the new request runs, so it cannot be reused while
        // the request is pending.
        status = new CtPreLoginStatus();
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String s) {
                status = CtPreLoginStatus.parse(s);
                Logger.error("====== 3.4: reset Ct SDK pre-login status: %s", status.isValid());
                Logger.debug("====== 3.4: reset Ct SDK pre-login status: %s", status);
            }
        });
    }

    private boolean isPreLoggedIn() {
        return status.isValid();
    }

    void preLogin(final OnResultListener listener) {
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String s) {
                status = CtPreLoginStatus.parse(s);
                Logger.error("====== 1.2 Pre-Login Ct SDK: %s", isPreLoggedIn());
                Logger.debug("****** 1.2 Pre-Login Ct SDK: %s", s);

                // The listener gets the parsed code and message whether or not the new status is
                // valid.
                listener.onResult(status.code, status.getErrorMessage());
            }
        });
    }

    /**
     * 电信取号操作。
     */
    void checkPreLogin(final ResultCallback<CtPreLoginStatus> callback) {
        // A valid current status completes with SUCCESS without calling CtAuth, and no status is
        // attached to the Result.
        if (isPreLoggedIn()) {
            Logger.verbose("====== 2.1.0 Ct SDK use current preLogin state");
            callback.onComplete(new Result<CtPreLoginStatus>(Result.SUCCESS));
            return;
        }

        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String s) {
                status = CtPreLoginStatus.parse(s);
                Logger.error("====== 2.1.1 Ct SDK preLogin: %s", isPreLoggedIn());
                Logger.debug("****** 2.1.1 Ct SDK preLogin: %s", s);

                // Completes with the parsed code, its validity and its message, so the callback
                // sees failures as well as successes.
                callback.onComplete(
                    new Result<CtPreLoginStatus>(status.code, isPreLoggedIn(),
                        status.getErrorMessage()));
            }
        });
    }

    public PreLoginStatus getStatus() {
        // The message is always empty here; error text reaches callers only through the listener
        // or the callback.
        return new PreLoginStatus(status.code, status.operatorType, "");
    }
}
