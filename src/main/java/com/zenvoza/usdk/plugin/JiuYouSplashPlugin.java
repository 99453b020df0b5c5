/*
 * Saves the data a game was launched with, then hands off to the game's own launch activity.
 * showSplash empties a private preferences file and stores the intent's data URI string, or the
 * "data" extra when that is empty, under a key of the same name. It then starts the activity whose
 * class name the base class supplies.
 */
package com.zenvoza.usdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenvoza.usdk.bridge.AbsSplashPlugin;

public class JiuYouSplashPlugin extends AbsSplashPlugin {

    private final String FILE_JIUYOU_PULLUPINFO = "file_jiuyou_pullupInfo";


    public JiuYouSplashPlugin(Context context) {
        super(context);
    }

    @Override
    public void showSplash(Activity activity) {

        // Store the launch data the game was pulled up with, then start the game's launch activity
        clearSPString(activity);
        // Runs after the clear, so the stored value read here is the "" default.
        Log.i("cgxsdk", "getSPString = " + getSPString(activity, FILE_JIUYOU_PULLUPINFO) + ",getGameLaunchActivityString=" + getGameLaunchActivityString());

        String pullupInfo = activity.getIntent().getDataString();
        // A null or empty data string falls back to the extra, which may itself be null.
        if (TextUtils.isEmpty(pullupInfo)) {
            pullupInfo = activity.getIntent().getStringExtra("data");
        }
        Log.i("cgxsdk", "pullupInfo = " + pullupInfo);
        putSPString(activity, FILE_JIUYOU_PULLUPINFO, pullupInfo);

        Class mainActivity = null;
        try {
            // An unknown class name is only printed and no activity starts, but the launch data is
            // already saved.
            mainActivity = Class.forName(getGameLaunchActivityString());
            activity.startActivity(new Intent(activity, mainActivity));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * fileName serves as the key; the file opened is always FILE_JIUYOU_PULLUPINFO.
     */
    private void putSPString(Context context, String fileName, String value) {
        SharedPreferences jiuyouSharePre = context.getSharedPreferences(FILE_JIUYOU_PULLUPINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = jiuyouSharePre.edit();
        editor.putString(fileName, value);
        // commit writes synchronously, so the value is saved before showSplash starts the game
        // activity.
        editor.commit();
    }

    private void clearSPString(Context context) {
        SharedPreferences jiuyouSharePre = context.getSharedPreferences(FILE_JIUYOU_PULLUPINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = jiuyouSharePre.edit();
        editor.clear();
        editor.commit();
    }

    private String getSPString(Context context, String fileName) {
        SharedPreferences jiuyouSharePre = context.getSharedPreferences(FILE_JIUYOU_PULLUPINFO, Context.MODE_PRIVATE);
        return jiuyouSharePre.getString(fileName, "");
    }

    @Override
    public String getGameLaunchActivityString() {
        return super.getGameLaunchActivityString();
    }
}
