/*
 * Tests that launching the splash activity starts the game's main activity and stores the pull-up
 * info in shared preferences. A data URI wins over the "data" extra, and a launch with neither
 * leaves no earlier value behind.
 */
package com.zenvoza.usdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velvonex.sqbbxy.zenvoza.aligames.MainActivity;
import com.zenvoza.usdk.g.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JiuYouSplashPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final SharedPreferences pullUpInfo = app.getSharedPreferences("file_jiuyou_pullupInfo", Context.MODE_PRIVATE);

    /**
     * Runs the activity through setup, checks that the next started activity is the main one, then
     * returns the stored info, or "" when the key is absent.
     */
    private String launch(Intent intent) {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return pullUpInfo.getString("file_jiuyou_pullupInfo", "");
    }

    @Test
    public void launcherStoresTheDataUriOrElseTheDataExtraAndStartsTheGame() {
        // Each launch copies the launcher intent, so both keep its action and categories.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("usdk://pullup?from=uri",
                launch(new Intent(launcher).setData(Uri.parse("usdk://pullup?from=uri")).putExtra("data", "extra")));
        assertEquals("from-extra", launch(new Intent(launcher).putExtra("data", "from-extra")));
    }

    @Test
    public void launchWithoutPullUpInfoDropsTheOlderValue() {
        // commit writes synchronously, so "older" is stored before the launch reads it.
        pullUpInfo.edit().putString("file_jiuyou_pullupInfo", "older").commit();
        assertEquals("", launch(new Intent(app, SplashActivity.class)));
    }
}
