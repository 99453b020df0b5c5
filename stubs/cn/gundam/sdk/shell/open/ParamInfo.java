/*
 * STAND-IN for the channel's game SDK, a sign-in and billing service that no registry serves:
 * only the members the plug-in calls, written from its callers (see README, "Stand-ins").
 */
package cn.gundam.sdk.shell.open;

/**
 * The game's init parameters.
 */
public class ParamInfo {

    private int gameId;

    private UCOrientation orientation;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public UCOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
