/*
 * Base class of a channel plug-in: USDK builds one subclass by reflection and forwards each game
 * call to its abstract methods, while the static notify methods carry results back. Results go to
 * one static ISDKListener and are always posted to the main looper, so the game hears them on the
 * UI thread whichever thread the plugin used. A static list that ActivityTracker fills gives
 * showMsg and finishAllActivitys the live activities, newest last. Shared helpers read manifest
 * meta-data, post to the SDK server, restart the app and kill the process.
 */
package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.ISDKListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.f.SDKHttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 渠道 SDK 插件的基类：SDK 把游戏的每次调用交给插件，插件的结果经由这里通知游戏
 */
public abstract class AbsSDKPlugin {

    /**
     * Live activities in creation order, shared by every plugin and changed only by
     * ActivityTracker.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Null until setListener is called; while it is null the notify runnables still run but
     * deliver nothing.
     */
    private static ISDKListener listener;

    private final Context context;

    /**
     * Set by the subclass after login; USDK.submitGameInfo sends a server report only while this
     * is non-null.
     */
    private UserInfo currentUser;

    public AbsSDKPlugin(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 渠道参数 JSON (manifest 的 meta-data)
     */
    public String getSDKParams() {
        // Null when the manifest has no such string entry.
        return getMetaData(context, "usdk.sdk_params");
    }

    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    public void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * 请求 SDK 服务器，返回其应答
     */
    public String httpRequest(Hashtable<String, Object> hashtable) throws IOException {
        // Blocks for the whole round trip; any IOException from SDKHttp.post reaches the caller.
        return SDKHttp.post(hashtable);
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayParams payParams);

    public abstract void onSubmitGameInfo(GameInfo gameInfo);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, GameInfo gameInfo, IExitGameListener iExitGameListener);

    /**
     * 游戏的 Activity 销毁时调用；插件按需覆盖
     */
    public void onDestroy(Activity activity) {
    }

    public static void setListener(ISDKListener sdkListener) {
        listener = sdkListener;
    }

    public static void notifyLoginSuccess(final UserInfo userInfo) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The listener is read when the main looper runs this, not when notify was called,
                // so a listener set in between receives the result.
                if (listener != null) {
                    listener.onLoginSuccess(userInfo);
                }
            }
        });
    }

    public static void notifyLoginFailed(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onLoginFailed(msg);
                }
            }
        });
    }

    public static void notifyPaySuccess() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPaySuccess();
                }
            }
        });
    }

    public static void notifyPayFailed(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPayFailed(msg);
                }
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        // A fresh Handler on the main looper each call; the runnable is queued even on the UI
        // thread, so it never runs before this returns.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 最近创建且未销毁的 Activity
     */
    public static Activity getCurrentActivity() {
        // With activities created as A then B and neither destroyed this returns B, and before any
        // activity is created it returns null.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static void finishAllActivitys() {
        // Iterates a copy so the loop stays valid if an entry is removed from the list while it
        // runs.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /**
     * 以应用自己的启动 Intent 重新启动应用，并结束当前进程
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK lets a plain Context start the activity and CLEAR_TASK drops the existing task,
        // so the launcher comes up alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The kill follows startActivity so the restart request has already been handed to the
        // system.
        killProcess();
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }

    public static void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Resolved when the runnable runs, so the toast uses whichever activity is newest
                // then; with none the message is dropped.
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static String getMetaData(Context context, String name) {
        try {
            // GET_META_DATA is required for the metaData bundle to be filled in.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Null when there is no meta-data, the key is missing, or its value is not a string.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 跟踪应用的 Activity，供 getCurrentActivity、finishAllActivitys 使用
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Appending here is what makes the last entry the newest one.
            activities.add(activity);
        }

        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
