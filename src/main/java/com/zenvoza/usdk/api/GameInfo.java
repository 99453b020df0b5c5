/*
 * Holds one role's five values as strings, set once in the constructor and read through getters;
 * MainActivity passes all five as text, the level included.
 */
package com.zenvoza.usdk.api;

/**
 * 游戏角色信息，由游戏填写后提交给 SDK
 */
public class GameInfo {

    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String roleLevel;

    /**
     * Argument order is role id, role name, server id, server name, role level, as in ("1001", …,
     * "10").
     */
    public GameInfo(String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoldName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
