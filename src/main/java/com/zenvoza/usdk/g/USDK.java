/*
 * Application that sets up the SDK at startup: it points SDKHttp at the server URL, registers the
 * activity tracker, builds both plug-ins by reflection from class names in manifest meta-data,
 * then lets the SDK plug-in initialise. The static methods forward each game call to those
 * plug-ins, so none of them may run before onCreate has finished.
 */
package com.zenvoza.usdk.g;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.ISDKListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.bridge.AbsSplashPlugin;
import com.zenvoza.usdk.f.SDKHttp;

/**
 * SDK 的 Application：按 manifest 的 meta-data 创建渠道插件并跟踪 Activity。
 * 游戏经由这里的静态方法调用 SDK。
 */
public class USDK extends Application {

    private static AbsSDKPlugin sdkPlugin;

    private static AbsSplashPlugin splashPlugin;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that any request made while the plug-ins start already has a URL.
        SDKHttp.setServerUrl(AbsSDKPlugin.getMetaData(this, "usdk.server_url"));
        // Registered before any activity is created so that the tracker's list misses none.
        registerActivityLifecycleCallbacks(new AbsSDKPlugin.ActivityTracker());
        try {
            // Any failure, such as a missing class name or a class without a Context constructor,
            // stops the app with IllegalStateException.
            sdkPlugin = (AbsSDKPlugin) newPlugin("usdk.sdk_plugin");
            splashPlugin = (AbsSplashPlugin) newPlugin("usdk.splash_plugin");
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the channel plug-ins", e);
        }
        sdkPlugin.onApplicationCreate(this);
    }

    private Object newPlugin(String metaDataName) throws Exception {
        // The class needs a public constructor taking one Context, and the Application itself is
        // passed.
        return Class.forName(AbsSDKPlugin.getMetaData(this, metaDataName))
                .getConstructor(Context.class).newInstance(this);
    }

    /**
     * Package-private so that only SplashActivity in this package reaches it.
     */
    static void showSplash(Activity activity) {
        splashPlugin.showSplash(activity);
    }

    public static void setListener(ISDKListener listener) {
        AbsSDKPlugin.setListener(listener);
    }

    public static void login(Activity activity) {
        sdkPlugin.login(activity);
    }

    public static void pay(Activity activity, PayParams payParams) {
        sdkPlugin.pay(activity, payParams);
    }

    /**
     * 提交角色数据给渠道，并为已登录的用户向 SDK 服务器上报
     */
    public static void submitGameInfo(GameInfo gameInfo) {
        sdkPlugin.onSubmitGameInfo(gameInfo);
        UserInfo userInfo = sdkPlugin.getCurrentUser();
        if (userInfo != null) {
            // ReportGameInfoTask runs on a new thread because SDKHttp.post blocks; with no
            // logged-in user only the channel receives the role data.
            new Thread(new ReportGameInfoTask(userInfo, gameInfo)).start();
        }
    }

    public static void logout(Activity activity) {
        sdkPlugin.logout(activity);
    }

    public static void exit(Activity activity, GameInfo gameInfo, IExitGameListener listener) {
        sdkPlugin.exit(activity, gameInfo, listener);
    }

    public static void onDestroy(Activity activity) {
        sdkPlugin.onDestroy(activity);
    }
}
