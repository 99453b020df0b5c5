/*
 * Launcher activity that passes itself to the splash plug-in and closes at once.
 */
package com.zenvoza.usdk.g;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动 Activity：交给渠道闪屏插件，由它启动游戏
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        USDK.showSplash(this);
        // Finishing right after showSplash keeps this screen off the back stack.
        finish();
    }
}
