/*
 * Hands the game one LoginResult when an SDK login attempt finishes.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.LoginResult;

/**
 * 登录回调
 */
public abstract class LoginCallback {
    public abstract void onResult(LoginResult result);
}
