/*
 * Holds one locally saved login account, mapped by AccountDao onto table ACCOUNT with userName as
 * primary key. The type and status flags mark previously successful and deleted accounts, and the
 * timestamp records the last save. It has only getters and setters; all persistence logic lives in
 * the DAO.
 */
package com.sp.sdk.entity;

/**
 * 本机保存的账号 (greenDAO 实体, 表 ACCOUNT)
 */
public class Account {

    /**
     * Must be non-null before saving, since the DAO binds it as the key without a null check.
     */
    private String userName;
    private String password;
    /**
     * "1" 为已登录成功过的账号
     */
    private String type;
    /**
     * 1 正常, 0 已删除
     */
    private int status;
    /**
     * 最后保存的时间 (毫秒)
     */
    private long timesTamp;
    private int gameId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(long timesTamp) {
        this.timesTamp = timesTamp;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
