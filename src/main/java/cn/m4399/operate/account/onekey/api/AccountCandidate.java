/*
 * An immutable record of an account that logged in before, offered for quick re-login. The
 * constructor sets every field and the accessors only read them. Choosing an entry calls
 * onSelected, which passes this object back to OneKeyLoginManager to start the login.
 */
package cn.m4399.operate.account.onekey.api;

import cn.m4399.operate.OneKeyLoginManager;

/**
 * 历史登录的账号实体类。
 */
public class AccountCandidate {
    private final String uid;
    private final String username;
    private final String nick;
    private final String loginTime;
    private final String avatar;

    public AccountCandidate(String uid, String username, String nick, String loginTime, String avatar) {
        this.uid = uid;
        this.username = username;
        this.nick = nick;
        this.loginTime = loginTime;
        this.avatar = avatar;
    }

    /**
     * @return 头像地址。
     */
    public String avatar() {
        return avatar;
    }

    /**
     * @return 最后一次使用时间。
     */
    public String loginTime() {
        return loginTime;
    }

    /**
     * @return 昵称。
     */
    public String nick() {
        return nick;
    }

    /**
     * 选中当前历史账号发起登录。
     */
    public void onSelected() {
        OneKeyLoginManager.getInstance().onCandidateSelected(this);
    }

    /**
     * @return 产品线用户ID。
     */
    public String uid() {
        return uid;
    }

    /**
     * @return 历史登录用户名。
     */
    public String username() {
        return username;
    }
}
