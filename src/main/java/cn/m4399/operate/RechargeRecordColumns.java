/*
 * Column names for a local recharge-record table, added to BaseColumns' _ID and _COUNT.
 */
package cn.m4399.operate;

import android.provider.BaseColumns;

public final class RechargeRecordColumns implements BaseColumns {
    public static final String UID = "uid";
    public static final String USER_NAME = "uname";
    public static final String GAME_NAME = "gname";
    public static final String GAME_UNION = "gunion";
    public static final String SERVER = "server";
    public static final String CTYPE = "ctype";
    public static final String MARK = "mark";
    public static final String PAY_MONEY = "pmoney";
    public static final String SUBJECT = "subject";
    public static final String PAY_TIME = "ptime";
    public static final String PAY_ORDER = "porder";
    public static final String STATE = "state";

    /**
     * Computed once, when the class is first initialised, from the game union held at that moment;
     * a union "abc" gives table "porder_abc".
     */
    public static final String TABLE_NAME = "porder_" + RechargeSettings.getInstance().getGameUnion();
}
