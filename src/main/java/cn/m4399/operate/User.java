/*
 * Value object describing the current account, handed to game callbacks. Only the full constructor
 * sets its fields. The no-argument constructor leaves uid, name, nick and state as empty strings,
 * with suid null and the flags false or 0. getUid reads OperateContext at call time: with
 * sub-accounts enabled it returns suid, otherwise uid. toString goes through getUid as well.
 */
package cn.m4399.operate;

import java.io.Serializable;

public final class User implements Serializable {

    private String uid = "", name = "", nick = "", state = "";
    private String suid;

    public User() {
    }

    /**
     * Maps parameters to fields under different names: adult to idCheckedReal, auth to vipState,
     * isCheck to idCardState and editable to idCardEditable.
     */
    public User(
            String uid, String suid, String name, String nick, String state,
            boolean activated, int phoneBound, String birthday, int auth,
            boolean adult, int isCheck, boolean editable
    ) {
        this.uid = uid;
        this.suid = suid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.activated = activated;
        this.phoneBound = phoneBound;
        this.idCheckedReal = adult;
        this.vipState = auth;
        this.idCardState = isCheck;
        this.idCardEditable = editable;
    }

    protected String getSuid() {
        return suid;
    }

    private boolean activated;

    private int phoneBound;

    private boolean idCheckedReal;

    private int vipState;

    private int idCardState;

    private boolean idCardEditable;

    public int getIdCardState() {
        return idCardState;
    }

    /**
     * Gets user name.
     *
     * @return user name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets user nick name.
     *
     * @return user nick name
     */
    public String getNick() {
        return nick;
    }

    /**
     * Gets the phone binding state of the user.
     *
     * @return phone binding state.
     */
    public int getPhoneBound() {
        return phoneBound;
    }

    /**
     * Gets user state.
     *
     * @return user state
     */
    public String getState() {
        return state;
    }

    /**
     * Gets uid of game role.
     *
     * @return User uid.
     */
    public String getUid() {
        // Example: with sub-accounts enabled and suid null, this returns null even though uid is
        // set.
        if (null != OperateContext.getInstance().getUserDetail()
                && OperateContext.getInstance().getUserDetail().subAccountEnabled) {
            return suid;
        }
        return uid;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isIdCardEditable() {
        return idCardEditable;
    }

    public boolean isIdCheckedReal() {
        return idCheckedReal;
    }

    public int getVipState() {
        return vipState;
    }

    @Override
    public String toString() {
        return "User: [" + getUid() + "," + name + ", " + nick + ", " + state + "]";
    }
}
