/*
 * Single-method callback that the plugin's exit call runs once exiting goes ahead.
 */
package com.zenvoza.usdk.api;

/**
 * 玩家确认退出游戏时回调
 */
public interface IExitGameListener {

    void onSdkExit();
}
