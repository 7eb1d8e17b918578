package jp.co.evdelor.game.nuriepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SchemeIntentActivityTest {

    private final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nuriepuzzle://stage/3"));

    /**
     * The stub logs gameObject.method(message) under tag Unity, so each matching line is one
     * UnitySendMessage call carrying the stage link.
     */
    private static long sent() {
        return ShadowLog.getLogsForTag("Unity").stream()
                .filter(log -> log.msg.equals("UrlReceiver.OnOpenUrl(nuriepuzzle://stage/3)")).count();
    }

    @Test
    public void linkReachesGameAndHandsOverToUnity() {
        assertEquals(SchemeIntentActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Clears the static that UnityPlayerNativeActivity.onCreate sets, so the test starts with
        // no game activity on record.
        UnityPlayer.currentActivity = null;
        SchemeIntentActivity activity = Robolectric.buildActivity(SchemeIntentActivity.class, link).create().get();
        assertEquals(1, sent());

        // After only 10 ms of looper time, the game activity must already be started and the link
        // screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Two more seconds without the game activity being created must not bring a second send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, sent());

        // Creating the started game activity sets UnityPlayer.currentActivity, and within one
        // second the link must be sent a second time.
        Robolectric.buildActivity(UnityPlayerNativeActivity.class, started).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, sent());
        // The link screen must also start the same game activity once more.
        assertEquals(started.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void mainActivityIsTheLauncherInTheManifest() {
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                Robolectric.buildActivity(SchemeIntentActivity.class).get().getMainActivityName());
    }

    @Test
    public void backKeyLeavesLinkScreenOpen() {
        SchemeIntentActivity activity = Robolectric.buildActivity(SchemeIntentActivity.class, link).create().get();
        // Back is expected to leave the screen open instead of finishing it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
