/*
 * Minimal reply shape with a numeric status and a message, both read-only.
 */
package com.sp.sdk.entity;

/**
 * 通用接口返回
 */
public class Response {

    private int status; // 0成功
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
