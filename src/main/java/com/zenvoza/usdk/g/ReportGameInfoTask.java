/*
 * Builds a Runnable that, when run, reads the user id and name plus role id, role name, server id,
 * server name and role level from the two objects given at construction. It passes them in one
 * call to SDKHttp.reportGameInfo.
 */
package com.zenvoza.usdk.g;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.f.SDKHttp;

/**
 * 上报用户游戏数据
 */
class ReportGameInfoTask implements Runnable {

    private final UserInfo userInfo;

    private final GameInfo gameInfo;

    ReportGameInfoTask(UserInfo userInfo, GameInfo gameInfo) {
        this.userInfo = userInfo;
        this.gameInfo = gameInfo;
    }

    @Override
    public void run() {
        SDKLog.i("--reportGameInfo.");
        String userId = userInfo.getUserId();
        String userName = userInfo.getUserName();
        String roleId = gameInfo.getRoleId();
        String roleName = gameInfo.getRoldName();
        String serverId = gameInfo.getServerId();
        String serverName = gameInfo.getServerName();
        String roleLevel = gameInfo.getRoleLevel();
        // The values are read here, at execution time, so later changes to either object before
        // run are included.
        new SDKHttp().reportGameInfo(userId, userName, roleId, roleName, serverId, serverName, roleLevel);
    }
}
