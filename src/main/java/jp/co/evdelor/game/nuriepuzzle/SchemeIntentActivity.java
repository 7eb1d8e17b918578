/*
 * Receives a URL opened through an intent and hands it to Unity as a string, calling OnOpenUrl on
 * the UrlReceiver object. About 10 ms later, a static handler starts UnityPlayerNativeActivity and
 * finishes this activity. The handler and the instance share static fields. The handler clears
 * mThisActivity after each hand-off. A polling runnable restores mThisActivity from mSavedActivity
 * once UnityPlayer.currentActivity is set, then repeats the hand-off and the URL.
 */
package jp.co.evdelor.game.nuriepuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.List;

public class SchemeIntentActivity extends Activity {

    /**
     * The activity the handler acts on. It is set to null after a hand-off, so further messages do
     * nothing until it is set again.
     */
    private static Activity mThisActivity;
    /**
     * Keeps this activity so the poller can set mThisActivity again after the handler has cleared
     * it.
     */
    private static Activity mSavedActivity;
    private static Handler mMoveActivityHandler;
    private static Context mContext;

    static {
        SchemeIntentActivity.mMoveActivityHandler = new Handler() {
            public void handleMessage(final Message message) {
                // Because the field is cleared below, each setting of mThisActivity allows only
                // one start-and-finish.
                if (SchemeIntentActivity.mThisActivity != null) {
                    try {
                        SchemeIntentActivity.mThisActivity.startActivity(new Intent(SchemeIntentActivity.mThisActivity.getApplication(), UnityPlayerNativeActivity.class));
                        SchemeIntentActivity.mThisActivity.finish();
                        SchemeIntentActivity.mThisActivity = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Lists the activities declared in this package and the launcher activities that resolve for
     * MAIN/LAUNCHER. It returns the first launcher name that matches a declared name, or null if
     * none matches.
     */
    public String getMainActivityName() {

        // マニフェストからパッケージの Activity 一覧を取得する
        PackageManager pm = this.getPackageManager();
        ActivityInfo[] activityInfoList = null;
        try {
            activityInfoList =
                    pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With no declared activities there is nothing to match, so it returns null.
        if (activityInfoList.length < 1) {
            return null;
        }

        // メインのIntentを作成する
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // メインのIntentにマッチする Activity 一覧を取得する
        List<ResolveInfo> resolves = pm.queryIntentActivities(
                mainIntent,
                PackageManager.GET_SIGNATURES
        );

        // メインのIntentにマッチする Activity よりメインの Activity を割り出す
        for (int i = 0; i < resolves.size(); i++) {
            String activityName = resolves.get(i).activityInfo.name;
            for (int j = 0; j < activityInfoList.length; j++) {
                String otherActivityName = activityInfoList[j].name;
                if (activityName.equals(otherActivityName)) {
                    return otherActivityName;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The poller below sends the same URL again once UnityPlayer.currentActivity is non-null.
        UnityPlayer.UnitySendMessage("UrlReceiver", "OnOpenUrl", getIntent().getData().toString());
        mThisActivity = this;
        // The 10 ms delay lets onCreate return before the handler starts the Unity activity and
        // finishes this one.
        SchemeIntentActivity.mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
        mSavedActivity = this;
        Handler handler = new Handler();
        // Poll every second until the Unity activity exists, then hand over the URL again
        handler.post(new Runnable() {
            int count = 0;
            @Override
            public void run() {

                count++;
                if(UnityPlayer.currentActivity != null) {
                    Log.d("AA", "no null");
                    // The handler set mThisActivity to null after the first message, so it is
                    // restored here to let the second message take effect.
                    SchemeIntentActivity.mThisActivity = SchemeIntentActivity.mSavedActivity;
                    SchemeIntentActivity.mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
                    UnityPlayer.UnitySendMessage("UrlReceiver", "OnOpenUrl", getIntent().getData().toString());
                    handler.removeCallbacks(this);
                }
                else {
                    // Retries every 1000 ms, with no limit on attempts, until Unity reports a
                    // current activity.
                    handler.postDelayed(this, 1000);
                    Log.d("AA", "null");
                }
            }
        });

    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    public void onBackPressed() {
    }

}
