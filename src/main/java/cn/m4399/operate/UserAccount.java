/*
 * Parses a login response into the account's fields and hands games a narrower User built by
 * toUser. isSuccess gates parsing on both HTTP 200 and a body code of 200. parse then reads every
 * field with a default, so a missing string becomes empty rather than null. server is the one
 * field parse never touches: only setServer changes it, so it survives a re-parse.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.ResultParser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The logged-in account as the login server returns it: identity, session state and token,
 * phone-binding, VIP and real-name information. {@link User} is the read-only view given to games.
 */
public class UserAccount implements ResultParser, Serializable {
    /**
     * Fixed so that serialized accounts stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String uid = "";
    public String suid = "";
    public String state = "";
    public String username = "";
    public String nick = "";
    public String avatar = "";
    public String token = "";
    public String phone = "";
    public String birthday = "";
    /** The game server the player chose, set by the game. */
    public String server = "";
    public String serverSerial = "";
    /** 0 unknown, 1 bound, 2 not bound, 3 and 4 binding not offered. */
    public int phoneBindState;
    public int vipLevel;
    public boolean activated;
    public boolean nameAuthAllowed;
    public int nameAuthResult;
    public boolean needIdCardAuth;
    public boolean idCheckedReal;
    public int idCardState;
    public boolean idCardEditable;

    /**
     * Logged in when the server gave both a uid and a session state.
     */
    public boolean isLoggedIn() {
        // The null checks matter because the public fields can be set directly. Example: uid "123"
        // with an empty state counts as logged out.
        return uid != null && uid.length() > 0 && state != null && state.length() > 0;
    }

    public User toUser() {
        // Leaves out avatar, token, phone, server, serverSerial and the name-auth flags.
        return new User(uid, suid, username, nick, state, activated, phoneBindState, birthday,
                vipLevel, idCheckedReal, idCardState, idCardEditable);
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setIdCardInfo(boolean idCheckedReal, int idCardState, boolean idCardEditable) {
        this.idCheckedReal = idCheckedReal;
        this.idCardState = idCardState;
        this.idCardEditable = idCardEditable;
    }

    @Override
    public boolean isSuccess(int httpStatus, JSONObject json) {
        // Both checks are needed, because an HTTP 200 reply can still carry an error code in its
        // body.
        return httpStatus == 200 && json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        uid = json.optString("uid");
        suid = json.optString("suid");
        state = json.optString("state");
        username = json.optString("username");
        nick = json.optString("nick");
        avatar = json.optString("avatar");
        // The server sends the token under the key access_token.
        token = json.optString("access_token");
        phone = json.optString("phone");
        birthday = json.optString("birthday");
        serverSerial = json.optString("server_serial");
        phoneBindState = json.optInt("phone_bound");
        vipLevel = json.optInt("vip_level");
        // A missing flag counts as true here and for name_auth_allowed, while every other boolean
        // defaults to false.
        activated = json.optBoolean("activated", true);
        nameAuthAllowed = json.optBoolean("name_auth_allowed", true);
        nameAuthResult = json.optInt("name_auth_result");
        needIdCardAuth = json.optBoolean("need_idcard_auth");
        idCheckedReal = json.optBoolean("id_checked_real");
        idCardState = json.optInt("idcard_state");
        idCardEditable = json.optBoolean("idcard_editable");
    }

    @Override
    public String toString() {
        return "UserAccount{uid=" + uid + ", username=" + username + ", state=" + state + ", server=" + server + "}";
    }
}
