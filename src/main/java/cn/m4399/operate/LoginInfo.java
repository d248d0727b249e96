package cn.m4399.operate;

import java.io.Serializable;

/**
 * Basic info of user.
 */
public class LoginInfo extends BaseInfo implements Serializable {

    /**
     * User's ID
     */
    public String uid;
    /**
     * Alias
     */
    public String account;
    /**
     * The user's nick name
     */
    public String nick;
    /**
     * The user's name
     */
    public String name;
    /**
     * The user's token
     */
    public String token;
    /**
     * The user's avatar
     */
    public String avatar;

    /**
     * Extra data
     */
    public String extra;
}
