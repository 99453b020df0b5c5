/*
 * Demo game screen that builds five buttons and a result text view in code, registers itself as
 * the SDK listener and hands each button press to a static USDK call. Login and pay results come
 * back through the listener methods, and exit through its own callback. Each result is appended to
 * the text view by show, so the view keeps a running record of the session. The user id from a
 * successful login is kept and sent as the account id of later payments.
 */
package com.velvonex.sqbbxy.zenvoza.aligames;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.ISDKListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.g.USDK;

/**
 * 游戏：启动 Activity，用按钮调用 SDK，并显示每次调用的结果
 */
public class MainActivity extends Activity implements ISDKListener, View.OnClickListener {

    /**
     * One fixed role, shared by the role-data upload and the exit call so that both pass the same
     * role.
     */
    private final GameInfo gameInfo = new GameInfo("1001", "勇者", "1", "一区", "10");

    private TextView result;

    /**
     * Replaced only by onLoginSuccess, so a payment made before login carries an empty accountId.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, R.id.login, "登录");
        addButton(layout, R.id.upload_user_data, "上报角色");
        addButton(layout, R.id.buy, "支付");
        addButton(layout, R.id.logout, "注销");
        addButton(layout, R.id.exit, "退出");
        result = new TextView(this);
        layout.addView(result);
        setContentView(layout);
        // Registered after result exists, because every listener method writes to that view
        // through show.
        USDK.setListener(this);
    }

    private void addButton(LinearLayout layout, int id, String text) {
        Button button = new Button(this);
        // The id set here is what onClick switches on to pick the SDK call.
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        layout.addView(button);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                USDK.login(this);
                break;
            case R.id.upload_user_data:
                USDK.submitGameInfo(gameInfo);
                break;
            case R.id.buy:
                // The order JSON is built by concatenation; cpOrderId is "cp" followed by the
                // current milliseconds so that repeated presses get different ids, and accountId
                // is the stored user id.
                USDK.pay(this, new PayParams("{\"callbackInfo\":\"gold=60\",\"amount\":\"6.00\",\"notifyUrl\":\"\","
                        + "\"cpOrderId\":\"cp" + System.currentTimeMillis() + "\",\"accountId\":\"" + userId + "\","
                        + "\"signType\":\"MD5\",\"sign\":\"unsigned\"}"));
                break;
            case R.id.logout:
                USDK.logout(this);
                break;
            case R.id.exit:
                USDK.exit(this, gameInfo, new IExitGameListener() {
                    public void onSdkExit() {
                        show("exit: onSdkExit");
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Passes the destroy to the SDK plugin before the superclass runs its own teardown.
        USDK.onDestroy(this);
        super.onDestroy();
    }

    private void show(String line) {
        // Uses the same log tag as SDKLog, so game and SDK lines appear together.
        Log.i("cgxsdk", line);
        result.append(line + "\n");
    }

    public void onLoginSuccess(UserInfo userInfo) {
        userId = userInfo.getUserId();
        show("login success: userId=" + userId + ", token=" + userInfo.getToken());
    }

    public void onLoginFailed(String msg) {
        show("login failed: " + msg);
    }

    public void onPaySuccess() {
        show("pay success");
    }

    public void onPayFailed(String msg) {
        show("pay failed: " + msg);
    }
}
