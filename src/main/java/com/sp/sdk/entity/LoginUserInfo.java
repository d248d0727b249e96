/*
 * Read-only view of the login response with no setters; status 0 means success here. The nested
 * User holds the account's username, token, phone, id card and a host and port pair.
 */
package com.sp.sdk.entity;

/**
 * 登录接口返回
 */
public class LoginUserInfo {

    private int status; // 0成功
    private String msg;
    private String session_id;
    private long timestamp;
    private boolean is_register_device;
    private User user;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSession_id() {
        return session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isIs_register_device() {
        return is_register_device;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        // Prints only the username from user, leaving out token, phone and id_card, and writes
        // null when user is absent.
        return "LoginUserInfo{status=" + status + ", msg='" + msg + "', session_id='" + session_id
                + "', timestamp=" + timestamp + ", username='" + (user == null ? null : user.username) + "'}";
    }

    /**
     * Static nested, so it can be created without an outer LoginUserInfo.
     */
    public static class User {
        private String username;
        private String token;
        private String phone;
        private String id_card;
        private String ws_host;
        private String ws_port;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public String getId_card() {
            return id_card;
        }

        public String getWs_host() {
            return ws_host;
        }

        public String getWs_port() {
            return ws_port;
        }
    }
}
