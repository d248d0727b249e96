/*
 * Declares a device-data login, which may block and can be interrupted, and a check of an
 * encrypted token.
 */
package cn.m4399.operate;

import org.json.JSONException;

/**
 * 设备数据上报与令牌校验
 */
public interface FallbackProvider {
    StatusHolder login(UploadConfig config) throws InterruptedException;

    boolean verifyToken(String encryptedToken) throws JSONException;
}
