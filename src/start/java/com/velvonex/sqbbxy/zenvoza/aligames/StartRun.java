/*
 * Robolectric run, started as a JUnit test, that drives the demo app from its launcher activity
 * and prints each step with a [start] prefix instead of asserting. It follows the launcher to the
 * game activity it started, presses the buttons in turn, and after each press prints the new
 * result text along with what the channel SDK and the SDKServer object received.
 */
package com.velvonex.sqbbxy.zenvoza.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.uc.gamesdk.UCGameSdk;

import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.stub.SDKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start (not a test): runs the app under Robolectric from its launcher with a pull-up URI, the SDK
 * server stand-in in-process, presses the game's buttons and prints what each call returned.
 * With -Dexit=yes the exit dialog is confirmed; otherwise it is answered no and logout comes last.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    /**
     * The game's result view; new lines are found by comparing its length with printed.
     */
    private TextView lines;

    /**
     * Count of result characters already printed, so each printResult shows only what has been
     * added since.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built from the manifest's server URL, the same one SDKHttp posts to, and stopped in the
        // finally block even when a step throws.
        SDKServer server = new SDKServer(AbsSDKPlugin.getMetaData(app, "usdk.server_url"));
        try {
            // The data URI makes this a pull-up launch; the next print reads back what the
            // launcher stored from it.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    .setData(Uri.parse("usdkdemo://pullup?from=start"));
            print("launcher " + launch.getComponent().getClassName() + " started with " + launch.getDataString());
            Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            print("pull-up info stored: " + app.getSharedPreferences("file_jiuyou_pullupInfo", Context.MODE_PRIVATE)
                    .getString("file_jiuyou_pullupInfo", ""));
            // Robolectric records started intents instead of opening them, so the game activity is
            // built by hand from this one.
            Intent gameIntent = shadowOf(app).getNextStartedActivity();
            print("splash started " + gameIntent.getComponent().getClassName());
            MainActivity game = Robolectric.buildActivity(MainActivity.class, gameIntent).setup().get();
            ViewGroup layout = (ViewGroup) game.findViewById(R.id.login).getParent();
            // The last child is the result view because MainActivity adds it after all five
            // buttons.
            lines = (TextView) layout.getChildAt(layout.getChildCount() - 1);

            press(game, R.id.login, "login");
            ParamInfo paramInfo = (ParamInfo) UCGameSdk.defaultSdk().getInitParams().get("gameParams");
            print("channel init received gameId=" + paramInfo.getGameId() + ", orientation=" + paramInfo.getOrientation()
                    + ", pullup_info=" + UCGameSdk.defaultSdk().getInitParams().get("pullup_info"));
            press(game, R.id.upload_user_data, "upload_user_data");
            // The report comes from a background thread, so the press alone does not mean it has
            // arrived.
            waitFor(() -> !server.getReports().isEmpty());
            print("role data the channel received: " + UCGameSdk.defaultSdk().getRoleData());
            print("report the SDK server received: " + server.getReports().get(0));
            press(game, R.id.buy, "buy");
            press(game, R.id.exit, "exit");
            // Only the exact value yes confirms; a missing property answers no.
            boolean confirm = "yes".equals(System.getProperty("exit"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            print("exit dialog \"" + shadowOf(dialog).getMessage() + "\" answered " + (confirm ? "yes" : "no"));
            dialog.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            if (confirm) {
                // There is no press here, so any line the exit produced is printed directly.
                printResult();
                print("game activity finishing: " + game.isFinishing() + "; process killed: " + ShadowProcess.wasKilled(Process.myPid()));
                return;
            }
            press(game, R.id.logout, "logout");
            print("logout restarted " + shadowOf(app).getNextStartedActivity().getComponent().getClassName()
                    + "; process killed: " + ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            server.stop();
        }
    }

    /** Presses a game button and prints the result line the game shows, once it has come or after a second. */
    private void press(MainActivity game, int id, String name) throws InterruptedException {
        print("press " + name);
        // Length before the click; the wait ends as soon as the view has grown.
        final int before = lines.getText().length();
        game.findViewById(id).performClick();
        waitFor(() -> lines.getText().length() > before);
        printResult();
    }

    private void printResult() {
        String text = lines.getText().toString();
        // With printed at 20 and text 45 long, this prints characters 20 to 44, trimmed, and sets
        // printed to 45.
        if (text.length() > printed) {
            print("game shows: " + text.substring(printed).trim());
            printed = text.length();
        }
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, where the SDK's posted callbacks wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a 10 ms sleep plus idle, about one second, and a timeout returns
        // without failing.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
