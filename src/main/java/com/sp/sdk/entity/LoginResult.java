/*
 * Holds the login outcome handed to the game through LoginCallback. Fields are filled one at a
 * time through setters. Any field left unset keeps its default of 0, false or null.
 */
package com.sp.sdk.entity;

/**
 * 登录结果, 返回给游戏
 */
public class LoginResult {

    /**
     * Here 1 means success, whereas in LoginUserInfo 0 does, so the two status codes must not be
     * mixed.
     */
    private int status; // 1成功
    private double money;
    private long timestamp;
    private String msg;
    private String username;
    private String session_id;
    private String token;
    /**
     * Has a setter but no getter, so the stored string cannot be read back through this class.
     */
    private String resultStr;
    private boolean is_real_auth;
    private boolean is_code_login;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getUsername() {
        return username;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getToken() {
        return token;
    }

    public double getMoney() {
        return money;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isIs_real_auth() {
        return is_real_auth;
    }

    public boolean isIs_code_login() {
        return is_code_login;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public void setIs_real_auth(boolean is_real_auth) {
        this.is_real_auth = is_real_auth;
    }

    public void setIs_code_login(boolean is_code_login) {
        this.is_code_login = is_code_login;
    }
}
