/*
 * Keeps the Unicom SDK's latest pre-login answer, holding the masked mobile and access code, as a
 * WoPreLoginStatus. preLogin always queries the SDK and passes the raw code and message to an
 * OnResultListener. ensurePreLogin reuses the cached answer while it is valid, meaning code 0 and
 * under five minutes old, and queries only otherwise, answering with a Result. getMobile and
 * getAccessCode read the last answer and give "" before any exists.
 */
package cn.m4399.operate.account.onekey.wo;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.account.onekey.api.OnResultListener;
import cn.m4399.operate.account.onekey.api.PreLoginStatus;

import com.unicom.xiaowo.account.shield.ResultListener;

class WoPreLoginManager {
    private WoPreLoginStatus status;

    private boolean hasValidStatus() {
        return null != status && status.isValid();
    }

    String getMobile() {
        return null != status ? status.mobile : "";
    }

    PreLoginStatus getPreLoginStatus() {
        // Dereferences status without a check, so a pre-login must already have answered.
        return new PreLoginStatus(status.resultCode, status.operatorType, status.mobile);
    }

    void preLogin(final OnResultListener listener) {
        // Timeouts are set only on this path; ensurePreLogin queries with whatever the SDK
        // currently has.
        WoLoginService.getSdk()
                .setTimeout(WoLoginService.TIMEOUT_MS, WoLoginService.TIMEOUT_MS, WoLoginService.TIMEOUT_MS);
        WoLoginService.getSdk().getLoginPhone(AppContext.getAppContext(),
                new ResultListener() {
                    @Override
                    public void onResult(String preLoginResult) {
                        // Every answer replaces the cache, so a failed answer discards an older
                        // valid one.
                        status = WoPreLoginStatus.parse(preLoginResult);
                        Logger.error("====== 1.2 Pre-Login XiaoWo SDK: %s", hasValidStatus());
                        Logger.error("****** 1.2 Pre-Login XiaoWo SDK: %s", preLoginResult);

                        listener.onResult(status.resultCode, status.resultMsg);
                    }
                });
    }

    void ensurePreLogin(final ResultCallback<WoPreLoginStatus> callback) {
        // use current state if it has a valid pre-login state.
        if (hasValidStatus()) {
            Logger.verbose("====== 2.1.0 Wo SDK use current preLogin state");
            // The cached path reports success with no data; callers read the values through the
            // getters.
            callback.onComplete(new Result<WoPreLoginStatus>(Result.SUCCESS));
            return;
        }

        // Pre-login again.
        WoLoginService.getSdk().getLoginPhone(AppContext.getAppContext(),
                new ResultListener() {
                    @Override
                    public void onResult(String preLoginResult) {
                        status = WoPreLoginStatus.parse(preLoginResult);
                        Logger.error("====== 2.1.1 Wo SDK preLogin: %s", hasValidStatus());
                        Logger.error("****** 2.1.1 Wo SDK preLogin: %s", preLoginResult);
                        // Success is isValid, so a fresh answer counts only when its code is 0.
                        callback.onComplete(
                                new Result<WoPreLoginStatus>(
                                        status.resultCode,
                                        status.isValid(),
                                        status.resultMsg
                                )
                        );
                    }
                }
        );
    }

    String getAccessCode() {
        return null != status ? status.accessCode : "";
    }
}
