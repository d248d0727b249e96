/*
 * Keeps one OnekeyLoginProvider for the current LogoProvider and reports through LoginCallback
 * whether it is ready. initLogin keeps the held provider when its operator matches a newly created
 * one. Otherwise it replaces the held provider and runs its init, keeping it only when init
 * reports code 0. getLoginImpl returns whatever is held: the uninitialized provider while init
 * runs, and null after a failure or the Other case.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.api.OnResultListener;

class LoginManager2 {
    private OnekeyLoginProvider loginImpl;

    void initLogin(LoginAccount account, final LoginCallback callback) {
        LogoProvider currentLogo = LogoProvider.current();

        final OnekeyLoginProvider lastLoginImpl = loginImpl;
        Logger.error(
                "****** x.0 Init LoginImpl, %s ----> %s",
                lastLoginImpl == null ? LogoProvider.Other : lastLoginImpl.getOperator(),
                currentLogo.name());

        // Other has no login impl, so the held provider is cleared and -10008 is reported with the
        // over-limit message.
        if (currentLogo == LogoProvider.Other) {
            loginImpl = null;
            callback.onLoginResult(
                    -10008,
                    ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_login_error_over_limit")),
                    null);
            return;
        }

        // A provider is created even when the old one is reused in the end; then it serves only
        // for the operator comparison.
        OnekeyLoginProvider current = currentLogo.createLoginImpl();
        // Reuse the current impl while the operator is unchanged
        if (lastLoginImpl != null && lastLoginImpl.getOperator().equals(current.getOperator())) {
            Logger.debug("****** x.1 Use current LoginImpl ");
            callback.onLoginResult(0, "", loginImpl);
            return;
        }

        loginImpl = current;
        loginImpl.init(
                account,
                new OnResultListener() {
                    @Override
                    public void onResult(long code, String msg) {
                        Logger.error("****** x.1 Init LoginImpl: %s, %s", code, msg);

                        Logger.error("====== x.1 Init LoginImpl: %s, %s", code, msg);

                        if (code == 0) {
                            callback.onLoginResult(code, msg, loginImpl);
                        } else {
                            // The field is cleared before the callback runs, so getLoginImpl
                            // returns null from then on.
                            loginImpl = null;
                            callback.onLoginResult(code, msg, null);
                        }
                    }
                });
    }

    OnekeyLoginProvider getLoginImpl() {
        return loginImpl;
    }

    interface LoginCallback {
        void onLoginResult(long code, String msg, OnekeyLoginProvider loginImpl);
    }
}
