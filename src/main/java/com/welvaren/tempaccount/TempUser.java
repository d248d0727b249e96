/*
 * Immutable value handed to the caller's onSuccess; the constructor sets each field once and
 * checks none of them, so any may be null.
 */
package com.welvaren.tempaccount;

/**
 * A temporary user: its suid and name, or only the account that the device is already bound to.
 */
public class TempUser {
    public final String suid;
    public final String username;
    public final String bindAccount;

    public TempUser(String suid, String username, String bindAccount) {
        this.suid = suid;
        this.username = username;
        this.bindAccount = bindAccount;
    }
}
