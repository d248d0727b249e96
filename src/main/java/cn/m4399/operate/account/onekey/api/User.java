/*
 * A login-result type built by copying uid, both tokens and the register flag from any
 * UserSession. The overrides return those copied fields directly. isValid is true only when uid,
 * the access token and the refresh token are all non-empty, and register plays no part in it.
 */
package cn.m4399.operate.account.onekey.api;

import android.text.TextUtils;

import cn.m4399.operate.UserSession;

public final class User extends UserSession {

    /**
     * 从用户信息创建 User。
     *
     * @param account 用户信息。
     */
    public static User fromUserInfo(UserSession account) {
        // A null account throws NullPointerException at the first accessor call.
        User user = new User();
        user.uid = account.uid();
        user.accessToken = account.accessToken();
        user.refreshToken = account.refreshToken();
        user.register = account.register();
        return user;
    }

    @Override
    public String accessToken() {
        return accessToken;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(uid);
    }

    @Override
    public String refreshToken() {
        return refreshToken;
    }

    @Override
    public boolean register() {
        return register;
    }

    @Override
    public String uid() {
        return uid;
    }
}
