/*
 * Carries role data passed in by the game. dataType selects the event: 1 creates a role, 2 enters
 * the game and 3 levels up. It also holds the server id, role name, level and game name, with
 * level kept as a string rather than a number.
 */
package com.sp.sdk.entity;

/**
 * 游戏角色数据, 由游戏传入
 */
public class GameData {

    private int dataType; // 1创建角色,2进入游戏,3升级
    private String serverid;
    private String roleName;
    private String level;
    private String gameName;

    public int getDataType() {
        return dataType;
    }

    public String getServerid() {
        return serverid;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getGameName() {
        return gameName;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
