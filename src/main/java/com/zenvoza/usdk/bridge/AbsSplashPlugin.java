/*
 * Base class of the channel splash plug-in, built by USDK from meta-data; SplashActivity calls
 * showSplash, and the meta-data below names the game's launch activity.
 */
package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.content.Context;

/**
 * 渠道闪屏插件的基类
 */
public abstract class AbsSplashPlugin {

    private final Context context;

    public AbsSplashPlugin(Context context) {
        this.context = context;
    }

    public abstract void showSplash(Activity activity);

    /**
     * 游戏启动 Activity 的类名 (manifest 的 meta-data)
     */
    public String getGameLaunchActivityString() {
        // Null when that meta-data entry is missing.
        return AbsSDKPlugin.getMetaData(context, "usdk.game_launch_activity");
    }
}
