/*
 * STAND-IN for the channel's game SDK, a sign-in and billing service that no registry serves:
 * only the members the plug-in calls, written from its callers (see README, "Stand-ins").
 * It keeps the registered receivers and delivers each event on the UI thread. No real sign-in
 * or payment happens: login hands out a new session id, and an order always stays unpaid.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {

    public static final int INIT_SUCCEEDED = 1;
    public static final int INIT_FAILED = 2;
    public static final int LOGIN_SUCCEEDED = 4;
    public static final int ORDER_CREATED = 7;
    public static final int PAY_USER_EXIT = 8;
    public static final int LOGOUT_SUCCEEDED = 13;
    public static final int EXIT_CONFIRMED = 15;
    public static final int EXIT_CANCELED = 16;

    private static final UCGameSdk DEFAULT = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();

    private boolean inited;

    private SDKParams initParams;

    private SDKParams roleData;

    public static UCGameSdk defaultSdk() {
        return DEFAULT;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /** The parameters of the last init. */
    public SDKParams getInitParams() {
        return initParams;
    }

    /** The last role data submitted. */
    public SDKParams getRoleData() {
        return roleData;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        initParams = params;
        ParamInfo paramInfo = (ParamInfo) params.get("gameParams");
        inited = paramInfo != null && paramInfo.getGameId() > 0;
        if (inited) {
            Log.i("cgxsdk", "UCGameSdk init: gameId=" + paramInfo.getGameId() + ", orientation="
                    + paramInfo.getOrientation() + ", pullup_info=" + params.get("pullup_info"));
            send(INIT_SUCCEEDED);
        } else {
            send(INIT_FAILED, "gameId must be a positive number");
        }
    }

    public void login(Activity activity, String loginParams) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        send(LOGIN_SUCCEEDED, UUID.randomUUID().toString());
    }

    /**
     * Checks the order's fields (a bad one throws IllegalArgumentException), creates the order and,
     * as no payment is made here, reports the player leaving the pay screen. notifyUrl is never called.
     */
    public void pay(Activity activity, SDKParams order) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        for (String field : new String[]{"cpOrderId", "accountId", "signType", "sign"}) {
            if (TextUtils.isEmpty((CharSequence) order.get(field))) {
                throw new IllegalArgumentException("order field missing: " + field);
            }
        }
        float amount;
        try {
            amount = Float.parseFloat(String.valueOf(order.get("amount")));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            throw new IllegalArgumentException("order amount must be positive: " + order.get("amount"));
        }
        OrderInfo orderInfo = new OrderInfo(UUID.randomUUID().toString());
        send(ORDER_CREATED, orderInfo);
        send(PAY_USER_EXIT, orderInfo);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        roleData = params;
    }

    public void logout(Activity activity, String logoutParams) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        send(LOGOUT_SUCCEEDED);
    }

    /**
     * Asks the player to confirm: yes sends 15, no sends 16.
     */
    public void exit(final Activity activity, String exitParams) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("确定退出游戏吗？")
                        .setCancelable(false)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                send(EXIT_CONFIRMED, "exit");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                send(EXIT_CANCELED, "cancel");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Delivers event {@code event} on the UI thread to every registered receiver's methods annotated
     * {@code @Subscribe(event = event)}, with {@code argument} where the method takes one.
     */
    public void send(final int event, final Object... argument) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe == null || subscribe.event() != event) {
                            continue;
                        }
                        try {
                            method.setAccessible(true);
                            method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : argument);
                        } catch (Exception e) {
                            throw new IllegalStateException("event " + event + " failed", e);
                        }
                    }
                }
            }
        });
    }

    private void checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        checkActivity(activity);
        if (!inited) {
            throw new AliNotInitException("call initSdk first");
        }
    }
}
