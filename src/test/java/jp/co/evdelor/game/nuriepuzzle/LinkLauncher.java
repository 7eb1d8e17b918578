/*
 * Runs the app under Robolectric on the link given in the url system property, the way a tapped
 * link would open it. start resolves the VIEW intent through the manifest, creates that activity,
 * then lets five seconds of looper time pass and creates every activity started along the way;
 * create prints each class name before building it.
 */
package jp.co.evdelor.game.nuriepuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app on the link in -Durl as Android does, printing the log; not a test. */
@RunWith(RobolectricTestRunner.class)
public class LinkLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url")));
        // If no activity in the manifest accepts the link, resolveActivity gives null and this
        // line throws.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        create(intent.setComponent(new ComponentName(info.packageName, info.name)));
        // The loop runs in one-second steps so that delayed starts fire, and each step empties the
        // queue of started activities, including those started by activities created inside the
        // loop.
        for (int second = 0; second < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                create(next);
            }
        }
    }

    private static void create(Intent intent) throws Exception {
        System.out.println("start " + intent.getComponent().getClassName());
        // Only onCreate runs, so code that waits for start or resume is never reached.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
    }
}
