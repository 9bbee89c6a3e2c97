/*
 * start sets up the config server on the port from the app's config URL, launches the launcher
 * activity and prints the screen. followStartUp then moves through the config fetch, the
 * permission prompt and the splash, and opens the next activity. Time moves only through idle,
 * which advances the paused main looper, so posted and delayed tasks run only when it is called.
 * screen only reads state, so it can be called at any step.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.agent.vivo.R;
import com.calretro.config.AppConfig;
import com.gallefen.jni.GalleFenSdkManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;

import ads.AdConfig;
import configserver.ConfigServer;

/**
 * The start (not a test; `mvn -Pstart test`, see README): runs the app as Android would, under
 * Robolectric: the config server stand-in up, the manifest's application created, its launcher
 * activity started. It prints the app's log and which screen is showing. With -Dagree=true it
 * taps "agree" as a player would and follows the start-up into the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from the app's own config URL, so the app's fetch reaches this local
        // server and gets its answers from the data folder.
        HttpServer server = ConfigServer.start(URI.create(AppConfig.configUrl).getPort(), new File("stubs/configserver/data"));
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = launch(launch);
            // An idle of zero runs the tasks already posted to the main looper without moving its
            // clock forward.
            idle(0);
            screen(activity);
            // This path needs both the system property and a dialog that was shown; otherwise the
            // run stops after the first screen.
            if (Boolean.getBoolean("agree") && ShadowDialog.getLatestDialog() != null) {
                System.out.println(">>> the player taps 同意并继续");
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
                activity = followStartUp(activity);
                screen(activity);
                System.out.println(">>> getCustomCfgInt(\"reviveCoins\", 0) = "
                        + GalleFenSdkManager.getInstance().getCustomCfgInt("reviveCoins", 0));
            }
        } finally {
            // Stopping in finally frees the port even when launching or following the start-up
            // throws.
            server.stop(0);
        }
    }

    // Waits for the config, grants the permissions asked, and lets the splash run until the
    // launch screen starts the game's activity.
    private static Activity followStartUp(Activity activity) throws Exception {
        // This waits at most 250 × 20 ms, about 5 seconds of real time, for the config. Each turn
        // runs the looper, so the fetch's answer can be posted and handled; if it is still off,
        // the run goes on anyway.
        for (int i = 0; i < 250 && !AdConfig.enabled; i++) {
            Thread.sleep(20);
            idle(0);
        }
        System.out.println(">>> config fetched, ads " + (AdConfig.enabled ? "on" : "off"));
        screen(activity);
        // This moves the looper clock 1.5 seconds ahead, so delayed tasks such as the permission
        // request get their turn.
        idle(1500);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println(">>> the player allows " + Arrays.toString(request.requestedPermissions));
            // Every requested permission is answered as granted, in the same order as requested.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        idle(0);
        screen(activity);
        // This gives up to 10 seconds of looper time for the activity to finish before its started
        // intents are read.
        for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
            idle(1000);
        }
        Intent next;
        // Intents without a component are skipped. The first explicit one is launched; if there is
        // none, the same activity is returned.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                System.out.println(">>> started " + next.getComponent().getClassName());
                return launch(next);
            }
        }
        return activity;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component class that extends Activity; otherwise asSubclass
        // throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so its first screen is ready
        // when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void screen(Activity activity) {
        StringBuilder out = new StringBuilder("=== screen: " + activity.getClass().getName());
        if (activity.isFinishing()) out.append(" (finishing)");
        // The latest dialog can be one that was already closed, so only a dialog that is showing
        // is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView text = dialog.findViewById(R.id.tv_1);
            // The text of tv_1 is printed when the dialog has that view; otherwise the dialog's
            // own toString is printed.
            out.append("\n=== dialog showing: ").append(text != null ? text.getText() : dialog);
        }
        // A splash_container in the activity's views is taken as a sign that the splash ad is on
        // screen.
        if (activity.findViewById(R.id.splash_container) != null) {
            out.append("\n=== splash ad on screen");
        }
        System.out.println(out);
    }
}
