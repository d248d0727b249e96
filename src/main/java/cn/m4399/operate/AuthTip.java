/*
 * Holds plain fields for the tip shown before the identity step; ActionPage fills them.
 */
package cn.m4399.operate;

/**
 * A tip shown before the identity step: title, tip and the text about the account's deletion.
 */
public class AuthTip {
    public String title;
    public String tipText;
    public String destroyText;
}
