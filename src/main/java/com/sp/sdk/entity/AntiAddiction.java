/*
 * Stores, per username, the accumulated online seconds for one date, plus flags for whether
 * offline was reported and whether a time notice was shown. AntiAddictionDao persists it in table
 * ANTI_ADDICTION. Because username is the primary key, each account has only one date's record at
 * a time.
 */
package com.sp.sdk.entity;

/**
 * 每个账号当天的在线时长 (greenDAO 实体, 表 ANTI_ADDICTION)
 */
public class AntiAddiction {

    private String username;
    /**
     * yyyy-MM-dd
     */
    private String online_date;
    /**
     * 秒
     */
    private long online_time;
    /**
     * 是否已上报下线
     */
    private boolean is_upoffline;
    /**
     * 是否已提示过时长
     */
    private boolean is_tip;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOnline_date() {
        return online_date;
    }

    public void setOnline_date(String online_date) {
        this.online_date = online_date;
    }

    public long getOnline_time() {
        return online_time;
    }

    public void setOnline_time(long online_time) {
        this.online_time = online_time;
    }

    public boolean getIs_upoffline() {
        return is_upoffline;
    }

    public void setIs_upoffline(boolean is_upoffline) {
        this.is_upoffline = is_upoffline;
    }

    public boolean isIs_tip() {
        return is_tip;
    }

    public void setIs_tip(boolean is_tip) {
        this.is_tip = is_tip;
    }
}
