/*
 * Receives the final code, message and user of a one-key login.
 */
package cn.m4399.operate.account.onekey.api;

/**
 * The end of a one-key login: code 0 with the user, else the error code and message.
 */
public interface OnLoginFinishedListener {

    void onLoginFinished(long code, String message, User user);
}
