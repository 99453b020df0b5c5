/*
 * Writes SDK info messages under the tag cgxsdk, the tag MainActivity.show also uses.
 */
package com.zenvoza.usdk.g;

import android.util.Log;

/**
 * SDK 日志
 */
public class SDKLog {

    public static void i(String msg) {
        Log.i("cgxsdk", msg);
    }
}
