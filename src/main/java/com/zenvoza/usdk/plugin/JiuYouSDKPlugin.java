/*
 * Maps the base plugin's login, pay, role submission, logout and exit calls onto the UCGameSdk
 * default instance, and turns that SDK's numbered events back into the base class's notify
 * callbacks. onApplicationCreate must run first, since it fills gameId, which initSDK passes on.
 * On the first call, login only initialises; the event 1 handler then starts the real login on the
 * UI thread. Event 4 hands a sid to tokenCheck, which trades it on a worker thread for the token
 * and key that make up the reported user.
 */
package com.zenvoza.usdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiuYouSDKPlugin extends AbsSDKPlugin {

    /**
     * Read from the "gameId" key of the plugin params in onApplicationCreate. It stays 0 if that
     * parsing fails.
     */
    private int gameId;

    /**
     * Kept from the last exit call so the event 15 handler can notify it. Event 16 clears it.
     */
    private IExitGameListener iExitGameListener;

    /**
     * Set only by the event 1 handler. It decides whether login must initialise first, and pay
     * does nothing while it is false.
     */
    private boolean isInited;

    public JiuYouSDKPlugin(Context context) {
        super(context);
    }


    /**
     * 初始化 sdk
     *
     * @param activity
     */

    private void initSDK(Activity activity) {
        // The receiver is registered before initSdk so the init result events (1 or 2) reach it.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.setGameId(gameId);
        // Any orientation other than portrait, including undefined, is sent as landscape.
        paramInfo.setOrientation(getOrientation() == Configuration.ORIENTATION_PORTRAIT ? UCOrientation.PORTRAIT : UCOrientation.LANDSCAPE);
        // Empty when nothing is stored, so initSdk then gets an empty pull-up value.
        String pupinfo = getSPString(activity, FILE_JIUYOU_PULLUPINFO);
        Log.i("cgxsdk", "pullupInfo = " + pupinfo + ",gameid = " + gameId);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", paramInfo);
        sdkParams.put("pullup_info", pupinfo);
        try {
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            // An init failure is reported as a login failure, because this path is only reached
            // from login.
            this.notifyLoginFailed("登录失败...");
        }
    }

    /**
     * 登录SDK
     *
     * @param actvity
     */

    private void doSDKLogin(Activity actvity) {
        try {
            UCGameSdk.defaultSdk().login(actvity, null);
            // The early return means the failure notice below is sent only when one of the two
            // exceptions was caught.
            return;
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
        this.notifyLoginFailed("登录失败...");
    }

    /**
     * Handlers are matched to SDK events by the number in each Subscribe annotation. The null
     * checks inside refer to this same outer field.
     */
    SDKEventReceiver receiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            isInited = true;
            Log.i("cgxsdk", "初始化成功");
            // The login is posted to the UI thread with whatever activity is current at that
            // moment. If it is gone or finishing, nothing happens and no failure is reported.
            AbsSDKPlugin.runOnUiThread(new Runnable() {
                public void run() {
                    Activity activity = AbsSDKPlugin.getCurrentActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    JiuYouSDKPlugin.this.doSDKLogin(activity);
                }
            });
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.i("cgxsdk", "初始化失败：" + msg);
            AbsSDKPlugin.notifyLoginFailed("初始化失败：" + msg);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            // A live activity is needed before the token check starts. Without one, login fails at
            // once.
            final Activity activity = AbsSDKPlugin.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                AbsSDKPlugin.notifyLoginFailed("登录失败。");
                return;
            }
            tokenCheck(activity, sid);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            AbsSDKPlugin.notifyLoginFailed(TextUtils.isEmpty(msg) ? "登录失败.." : msg);
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo order) {

        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo order) {
            AbsSDKPlugin.notifyPaySuccess();
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            // The receiver is dropped before the restart so this instance gets no further events.
            if (receiver != null) {
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
            }
            AbsSDKPlugin.restartApp(getContext());
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            if (receiver != null) {
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
            }
            // The order matters: activities close first, then the listener hears of the exit, and
            // the process is killed last, because no code runs after killProcess.
            AbsSDKPlugin.finishAllActivitys();
            if (iExitGameListener != null) {
                iExitGameListener.onSdkExit();
            }
            AbsSDKPlugin.killProcess();
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            // Dropping the listener stops a later event 15 from calling a listener whose exit was
            // cancelled.
            iExitGameListener = null;
        }
    };

    /**
     * These defaults stand in until onSubmitGameInfo receives real values. Each submission keeps
     * the last non-empty value it sees.
     */
    private String roleId = "";
    private String zoneId = "1";
    private String roleName;
    private String zoneName;
    private Long roleLevel = 1L;
    private Long roleCtime;

    //这里采用简单的方法进行ctime 的生成
    private final Long BASE_CTIME = 1499672572L;


    @Override
    public void onApplicationCreate(Application application) {
        // A missing or malformed "gameId" is only logged, leaving gameId at 0.
        final String sdkParams = getSDKParams();
        try {
            JSONObject jsonObject = new JSONObject(sdkParams);
            gameId = jsonObject.getInt("gameId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(Activity activity) {
        // Before init, this call only starts init. The login itself follows from the event 1
        // handler.
        if (isInited) {
            doSDKLogin(activity);
        } else {
            initSDK(activity);
        }
    }

    @Override
    public void pay(Activity activity, PayParams payParams) {
        String purchaseInfo = payParams.getServerPayData();
        // An empty server payload or an uninitialised SDK returns silently, with no failure
        // notice.
        if (TextUtils.isEmpty(purchaseInfo)) {
            return;
        }
        if (isInited == false) {
            return;
        }

        try {
            // Any of the seven keys missing makes getString throw, which reaches the outer catch
            // and its "支付失败." notice. The SDK pay call itself fails with the longer "支付失败..."
            // message.
            JSONObject jsonObject = new JSONObject(purchaseInfo);
            String callbackInfo = jsonObject.getString("callbackInfo");
            String amount = jsonObject.getString("amount");
            String notifyUrl = jsonObject.getString("notifyUrl");
            String cpOrderId = jsonObject.getString("cpOrderId");
            String accountId = jsonObject.getString("accountId");
            String signType = jsonObject.getString("signType");
            String sign = jsonObject.getString("sign");

            Map<String, Object> payMap = new HashMap<>();
            payMap.put("callbackInfo", callbackInfo);
            payMap.put("amount", amount);
            payMap.put("notifyUrl", notifyUrl);
            payMap.put("cpOrderId", cpOrderId);
            payMap.put("accountId", accountId);
            payMap.put("signType", signType);

            SDKParams sdkParams = new SDKParams();
            sdkParams.putAll(payMap);
            sdkParams.put("sign", sign);
            System.out.println("sdkParams:" + sdkParams.toString());
            try {
                UCGameSdk.defaultSdk().pay(activity, sdkParams);
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed("支付失败...");
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed("支付失败.");
        }
    }

    @Override
    public void onSubmitGameInfo(GameInfo gameInfo) {
        SDKParams sdkParams = new SDKParams();

        // Each empty field falls back to the stored value. The names fall back further to the id,
        // so a first call with role id "7" and no role name sends "7" as the name.
        this.roleId = TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
        this.zoneId = TextUtils.isEmpty(gameInfo.getServerId()) ? zoneId : gameInfo.getServerId();
        this.roleName = TextUtils.isEmpty(gameInfo.getRoldName()) ? TextUtils.isEmpty(this.roleName) ? this.roleId : this.roleName : gameInfo.getRoldName();
        this.zoneName = TextUtils.isEmpty(gameInfo.getServerName()) ? TextUtils.isEmpty(this.zoneName) ? this.zoneId : this.zoneName : gameInfo.getServerName();
        // An empty level reuses the stored Long as text. For example, 1L becomes "1".
        String roleLevelStr = TextUtils.isEmpty(gameInfo.getRoleLevel()) ? roleLevel + "" : gameInfo.getRoleLevel();
        // If the level text is not numeric, the first parse throws and neither level nor ctime
        // changes. If the role id is not numeric, such as the default "", the level updates but
        // roleCtime keeps its old value, which starts as null.
        try {
            this.roleLevel = Long.valueOf(roleLevelStr);
            Long roleIdL = Long.valueOf(roleId);

            // For example, role id "12" gives BASE_CTIME + 12000.
            this.roleCtime = BASE_CTIME + (roleIdL * 1000);
        } catch (Exception ex) {

        }
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        sdkParams.put("roleLevel", roleLevel);
        sdkParams.put("roleCTime", roleCtime);
        sdkParams.put("zoneId", zoneId);
        sdkParams.put("zoneName", zoneName);
        try {
            Activity activity = AbsSDKPlugin.getCurrentActivity();
            // Without a live activity, nothing is submitted. The fields above still keep the
            // merged values for the next call.
            if (activity == null || activity.isFinishing() == true) return;
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(Activity actvity) {
        try {
            UCGameSdk.defaultSdk().logout(actvity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(Activity activity, GameInfo gameInfo, IExitGameListener iExitGameListener) {
        // The listener is stored first so the exit event handler can reach it.
        this.iExitGameListener = iExitGameListener;
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
            // If the SDK exit call throws, the listener is told directly, so the caller still gets
            // a result.
            if (iExitGameListener != null) {
                iExitGameListener.onSdkExit();
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Unregistering here stops events from reaching this plugin after its activity is
        // destroyed.
        if (receiver != null) {
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        }
    }


    private final String FILE_JIUYOU_PULLUPINFO = "file_jiuyou_pullupInfo";

    private void tokenCheck(final Activity activity, final String sid) {

        // The request runs on a new thread, and every outcome, including exceptions, ends in
        // exactly one notifyLoginSuccess or notifyLoginFailed call.
        new Thread(new Runnable() {
            public void run() {
                try {

                    Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
                    JSONObject infoObj = new JSONObject();
                    infoObj.put("uniquekey", "");
                    infoObj.put("sid", sid);
                    // Command 2101 is sent with the sid and an empty "uniquekey"; the reply is
                    // matched on the same command number.
                    hashtable.put("cmd", 2101);
                    hashtable.put("infojson", infoObj.toString());
                    String result = httpRequest(hashtable);
                    // The reply must be a JSON array. Each element read needs "cmd", "code" and
                    // "message", or getInt or getString throws and login fails.
                    JSONArray array = new JSONArray(result);

                    JSONObject json = null;
                    int cmd;
                    int code;
                    String message;

                    for (int i = 0, len = array.length(); i < len; i++) {
                        json = array.getJSONObject(i);
                        cmd = json.getInt("cmd");
                        code = json.getInt("code");
                        message = json.getString("message");

                        if (cmd == 2101) {
                            // Any code other than 1 fails the login and also shows the server
                            // message, prefixed with "登录异常:".
                            if (code != 1) {
                                message = "登录异常:" + message;
                                AbsSDKPlugin.notifyLoginFailed(message);
                                AbsSDKPlugin.showMsg(message);
                                return;
                            }

                            JSONObject data = json.getJSONObject("data");

                            String token = null;
                            String openId = null;

                            // The token comes from the element's top level when present, and
                            // otherwise from "data". The open id always comes from data's
                            // "uniquekey".
                            if (json.has("token")) {
                                token = json.getString("token");
                                openId = data.getString("uniquekey");
                            } else {
                                token = data.getString("token");
                                openId = data.getString("uniquekey");
                            }
                            // The open id goes in the second position and the token in the last.
                            // The current user is set before listeners hear of the success.
                            UserInfo userInfo = new UserInfo("", openId, "", "", "", token);
                            setCurrentUser(userInfo);
                            AbsSDKPlugin.notifyLoginSuccess(userInfo);
                            return;
                        }
                    }
                    // Reached when no element carries command 2101.
                    AbsSDKPlugin.notifyLoginFailed("登录失败.");
                } catch (Exception e) {
                    e.printStackTrace();
                    AbsSDKPlugin.notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    private String getSPString(final Context context, final String key) {
        // Reads from the preferences file named by the constant and returns "" when the key is
        // absent.
        return context.getSharedPreferences(FILE_JIUYOU_PULLUPINFO, Context.MODE_PRIVATE).getString(key, "");
    }

}
