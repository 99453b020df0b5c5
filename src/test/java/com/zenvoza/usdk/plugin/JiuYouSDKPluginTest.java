/*
 * Robolectric tests that press the demo game's buttons or call USDK directly, then check what
 * reaches the listener, the channel SDK object and the SDKServer object. Each test gets a fresh
 * game activity and server, and afterwards swaps in a listener that records results in arrival
 * order and keeps the logged-in user. Login, the token check and the role report finish on other
 * threads or in posted tasks, so helpers idle the main looper and poll with a timeout.
 */
package com.zenvoza.usdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.velvonex.sqbbxy.zenvoza.aligames.MainActivity;
import com.velvonex.sqbbxy.zenvoza.aligames.R;
import com.zenvoza.usdk.api.ISDKListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.g.SplashActivity;
import com.zenvoza.usdk.g.USDK;
import com.zenvoza.usdk.stub.SDKServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Each SDK call from the game's buttons through USDK, JiuYouSDKPlugin, the channel SDK stand-in and the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JiuYouSDKPluginTest {

    /**
     * A complete order; tests make bad variants by changing one field through JSONObject.
     */
    private static final String FULL_ORDER = "{\"callbackInfo\":\"c\",\"amount\":\"6\",\"notifyUrl\":\"\",\"cpOrderId\":\"cp1\","
            + "\"accountId\":\"a1\",\"signType\":\"MD5\",\"sign\":\"s\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Listener results in the order the main looper delivered them; login() removes its own entry.
     */
    private final List<String> results = new ArrayList<String>();

    private UserInfo user;

    private SDKServer server;

    private ActivityController<MainActivity> game;

    /**
     * Replaces MainActivity as the SDK listener, so the game's result view plays no part here.
     */
    private final ISDKListener listener = new ISDKListener() {
        public void onLoginSuccess(UserInfo userInfo) {
            user = userInfo;
            results.add("login success");
        }

        public void onLoginFailed(String msg) {
            results.add("login failed: " + msg);
        }

        public void onPaySuccess() {
            results.add("pay success");
        }

        public void onPayFailed(String msg) {
            results.add("pay failed: " + msg);
        }
    };

    @Before
    public void startGame() throws Exception {
        server = new SDKServer(AbsSDKPlugin.getMetaData(app, "usdk.server_url"));
        // setup runs onCreate, which registers the activity itself as listener, so the next line
        // has to come after it.
        game = Robolectric.buildActivity(MainActivity.class).setup();
        USDK.setListener(listener);
    }

    @After
    public void stopGame() {
        game.destroy();
        server.stop();
    }

    private void press(int id) {
        game.get().findViewById(id).performClick();
        // Idling runs the callbacks the click posted, but not work on other threads, which is what
        // waitFor covers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds (the token check and the report run on threads of their own). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds with a failed test rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void login() throws InterruptedException {
        press(R.id.login);
        waitFor(() -> !results.isEmpty());
        // Removing the entry leaves results empty for the assertions that follow each login.
        assertEquals("login success", results.remove(0));
    }

    @Test
    public void loginInitsWithTheManifestGameIdThenTheServerAnswerBecomesTheUser() throws Exception {
        login();
        SDKParams initParams = UCGameSdk.defaultSdk().getInitParams();
        assertEquals(1234567, ((ParamInfo) initParams.get("gameParams")).getGameId());
        // the server's uniquekey is name-based on the session id (version 3), its token random (version 4)
        assertEquals(3, UUID.fromString(user.getUserId()).version());
        assertEquals(4, UUID.fromString(user.getToken()).version());

        // A second login must reuse the first login's init params object rather than initialise
        // again.
        login();
        assertSame("a second login skips init", initParams, UCGameSdk.defaultSdk().getInitParams());
    }

    @Test
    public void serverRefusingTheSessionEndsInLoginFailedAndAToast() throws Exception {
        login();
        // A login-succeeded event with an empty sid, sent straight to the channel SDK, is expected
        // to fail both in the listener and as a toast.
        UCGameSdk.defaultSdk().send(UCGameSdk.LOGIN_SUCCEEDED, "");
        waitFor(() -> !results.isEmpty());
        assertEquals("login failed: 登录异常:sid is empty", results.get(0));
        assertEquals("登录异常:sid is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paramsWithoutGameIdFailTheInitThenLoginFailsAndExitStillCallsOnSdkExit() {
        // A plugin whose params JSON lacks gameId, built directly so that USDK's own plugin is
        // left untouched.
        JiuYouSDKPlugin plugin = new JiuYouSDKPlugin(app) {
            @Override
            public String getSDKParams() {
                return "{}";
            }
        };
        plugin.onApplicationCreate(app);
        plugin.login(game.get());
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> exits = new ArrayList<String>();
        // Even after the failed init, exit with no game info must call the listener at once,
        // before any idle.
        plugin.exit(game.get(), null, () -> exits.add("onSdkExit"));
        assertEquals(List.of("onSdkExit"), exits);
        plugin.onDestroy(game.get());
        // After the failed init the channel is expected to hold gameId 0.
        assertEquals(0, ((ParamInfo) UCGameSdk.defaultSdk().getInitParams().get("gameParams")).getGameId());
        assertTrue(ShadowLog.getLogsForTag("cgxsdk").stream().anyMatch(log -> log.msg.startsWith("初始化失败")));
        assertEquals(List.of("login failed: 初始化失败：gameId must be a positive number"), results);
    }

    private void pay(String serverPayData) {
        USDK.pay(game.get(), new PayParams(serverPayData));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payEndsInPaySuccessAndBadOrdersInPayFailed() throws Exception {
        login();
        pay(FULL_ORDER);
        // Amount 0 and a null sign must each fail; JSONObject.put with null removes the key, so
        // the last order has no sign at all.
        pay(new JSONObject(FULL_ORDER).put("amount", "0").toString());
        pay(new JSONObject(FULL_ORDER).put("sign", null).toString());
        assertEquals(List.of("pay success", "pay failed: 支付失败...", "pay failed: 支付失败."), results);
    }

    @Test
    public void roleDataReachesTheChannelAndTheReportTheServer() throws Exception {
        login();
        press(R.id.upload_user_data);
        SDKParams roleData = UCGameSdk.defaultSdk().getRoleData();
        assertEquals("1001", roleData.get("roleId"));
        // The expected creation time is derived from the role id: 1499672572 + 1001 × 1000 =
        // 1500673572.
        assertEquals(1499672572L + 1001 * 1000L, roleData.get("roleCTime"));
        // The role level "10" from GameInfo is expected as the number 10.
        assertEquals(10L, roleData.get("roleLevel"));
        assertEquals("一区", roleData.get("zoneName"));
        waitFor(() -> !server.getReports().isEmpty());
        JSONObject report = server.getReports().get(0);
        // The report must carry the user id the server returned at login and the role name from
        // GameInfo.
        assertEquals(user.getUserId(), report.getString("userId"));
        assertEquals("勇者", report.getString("roleName"));
    }

    @Test
    public void logoutRestartsTheLauncherAndEndsTheProcess() throws Exception {
        login();
        press(R.id.logout);
        // The restart uses the app's launch intent, which resolves to SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitConfirmedFinishesAndCallsOnSdkExitCancelledCallsNothing() throws Exception {
        login();
        final List<String> exits = new ArrayList<String>();
        USDK.exit(game.get(), null, () -> exits.add("onSdkExit"));
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling must neither call onSdkExit nor finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exits.isEmpty());
        assertFalse(game.get().isFinishing());

        USDK.exit(game.get(), null, () -> exits.add("onSdkExit"));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming must call onSdkExit once, finish the game activity and kill the process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onSdkExit"), exits);
        assertTrue(game.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
