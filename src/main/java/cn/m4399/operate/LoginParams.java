/*
 * Carries the values of a login or token exchange as public mutable fields: user identity, token,
 * sign, nonce, the one-key codes, client id, package name and an extras map. The private getters
 * for the codes, client id and package name pass the stored value through ErrorLogger.normalize.
 * getExtras returns a fresh empty map when extras is null.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

public final class LoginParams {
    public String username;
    public String userId;
    public String token;
    public String sign;
    public String nonce;

    public String accessCode;
    public String authCode;
    public String clientId;
    public String packageName;
    /**
     * May be null; nothing in this class sets a default.
     */
    public Map<String, String> extras;

    private void setNonce(String nonce) {
        this.nonce = nonce;
    }

    private String getNonce() {
        return nonce;
    }

    private void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    private void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    private String getAccessCode() {
        return ErrorLogger.normalize(accessCode);
    }

    private void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    private String getAuthCode() {
        return ErrorLogger.normalize(authCode);
    }

    private void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String getPackageName() {
        return ErrorLogger.normalize(packageName);
    }

    private void setClientId(String clientId) {
        this.clientId = clientId;
    }

    private String getClientId() {
        return ErrorLogger.normalize(clientId);
    }

    private Map<String, String> getExtras() {
        // When the field is null, each call returns a new map that is not stored, so entries put
        // into it are lost.
        return null == extras ? new HashMap<>() : extras;
    }

    private void setUsername(String username) {
        this.username = username;
    }

    private String getUsername() {
        return username;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private String getUserId() {
        return userId;
    }

    private void setToken(String token) {
        this.token = token;
    }

    private String getToken() {
        return token;
    }

    private void setSign(String sign) {
        this.sign = sign;
    }

    private String getSign() {
        return sign;
    }

}
