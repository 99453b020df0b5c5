package com.zenvoza.usdk.g;

import android.util.Log;

/**
 * SDK 日志
 */
public class h {

    public static void a(String msg) {
        Log.i("cgxsdk", msg);
    }
}
