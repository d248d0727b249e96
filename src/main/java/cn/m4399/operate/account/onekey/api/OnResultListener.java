/*
 * Reports the result code and message of a one-key login step.
 */
package cn.m4399.operate.account.onekey.api;

/**
 * The outcome of a one-key login step: code 0 on success, else the error code and message.
 */
public interface OnResultListener {

    void onResult(long code, String message);
}
