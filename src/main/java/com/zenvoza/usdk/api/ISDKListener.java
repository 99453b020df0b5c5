package com.zenvoza.usdk.api;

/**
 * 游戏接收 SDK 登录、支付结果的回调，在 UI 线程调用
 */
public interface ISDKListener {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String msg);

    void onPaySuccess();

    void onPayFailed(String msg);
}
