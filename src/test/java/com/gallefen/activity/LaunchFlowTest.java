/*
 * Drives the launch path under Robolectric against a local config server. It covers application
 * start-up, the privacy dialog in PrivacyActivity, start-up after consent, and the splash shown
 * when MainActivity comes back from the background. setUp starts ConfigServer on a free port over
 * stub data, points AppConfig.configUrl at it, turns ads off and clears stored consent. tearDown
 * stops the server and restores the two AppConfig fields that tests overwrite. Most tests follow
 * the same order: build the activity, click in the dialog, wait for the config, advance the main
 * looper clock, then read started intents, requested permissions and SDK log lines.
 */
package com.gallefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.agent.vivo.R;
import com.calretro.config.AppConfig;
import com.gallefen.jni.GalleFenSDKBaseApplication;
import com.gallefen.jni.GalleFenSDKLandApplication;
import com.gallefen.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

import ads.AdConfig;
import app.utils.PrefStore;
import configserver.ConfigServer;

/** Jobs 1 to 4: app start, privacy consent, start-up after consent, hot-start splash. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    private HttpServer server;
    /**
     * The original values are kept so that tearDown can restore the static fields some tests
     * change.
     */
    private final int appId = AppConfig.gallefenAppId;
    private final String splashAdId = AppConfig.splashAdId;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the URL is built from the address the
        // server actually bound.
        server = ConfigServer.start(0, new File("stubs/configserver/data"));
        AppConfig.configUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/config";
        // Ads stay off until a fetched config turns them on. waitForConfig uses this flag as its
        // only sign that the config has arrived.
        AdConfig.enabled = false;
        // PrefStore keeps the first test's context: clear what an earlier test stored
        PrefStore.getInstance(RuntimeEnvironment.getApplication()).remove("isPrivacyOk");
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppConfig.gallefenAppId = appId;
        AppConfig.splashAdId = splashAdId;
    }

    private static void idle(long millis) {
        // idleFor advances the paused main looper's clock and runs the delayed tasks that fall
        // due, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The config answer comes from OkHttp's thread through the main looper.
    private static void waitForConfig() throws InterruptedException {
        // Polls up to 250 times at 20 ms each, about five seconds, and drains the main looper each
        // round. Real sleeps are needed because the answer arrives on another thread.
        for (int i = 0; i < 250 && !AdConfig.enabled; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("config fetched", AdConfig.enabled);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The match is on a substring, so a test can check part of a log line.
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private static AlertDialog privacyDialog() {
        // Answers null when no dialog has been shown, which storedConsentSkipsTheDialog relies on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Agree in the dialog, let the config arrive and 1.5 s pass.
    private static PrivacyActivity agree(boolean adsOn) throws InterruptedException {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The agree button sits in the dialog's window, not in the activity's view tree.
        privacyDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        // With ads off, enabled never turns true and waitForConfig would fail, so it is only
        // called when ads are expected.
        if (adsOn) waitForConfig();
        // Lets the steps that follow consent, due 1.5 s later, run.
        idle(1500);
        return activity;
    }

    private static String startedGame(PrivacyActivity activity) {
        // the permission request is started as an activity too: pass over it
        Intent next;
        // Takes started intents in order and skips those without a component. Returns the first
        // class name found, or null when none is left.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    @Test
    public void appStartLoadsConfigAndInitsUnionSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application class runs, in portrait mode by default.
        assertTrue(app instanceof GalleFenSDKBaseApplication);
        assertFalse(GalleFenSDKBaseApplication.isLand);
        assertEquals("union-1001", AppConfig.appId);
        assertEquals(1001, AppConfig.gallefenAppId);
        // A first start has no stored consent, so the SDK is started with passPrivacy=false.
        assertTrue(logged("VivoUnionSDK", "initSdk appId=union-1001 debug=false passPrivacy=false"));

        // a later start passes the stored consent
        PrefStore.getInstance(app).put("isPrivacyOk", true);
        // Calling onCreate again stands for a later start that reads the stored flag.
        app.onCreate();
        assertTrue(logged("VivoUnionSDK", "passPrivacy=true"));
    }

    // job 1: a config file without the id lists and with a platform id that isn't a number
    @Test
    public void configWithMissingOrBadIdsStillLoadsTheRest() throws Exception {
        // Writes a temporary zip whose only asset is a config file without the id lists and with a
        // platform id that is not a number.
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/GalleFenConfig.properties"));
            zip.write("GALLEFEN_APP_ID=2002\nGALLEFEN_PLAT_ID=one\nTD_APP_ID=td-2002\n".getBytes("UTF-8"));
        }
        // The AssetManager constructor and addAssetPath are reached through reflection, so that
        // the zip's entries load as assets.
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Application app = RuntimeEnvironment.getApplication();
        // Only getAssets is overridden, so loadConfig reads the temporary file while everything
        // else comes from the real application.
        AppConfig.loadConfig(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        // The bad platform id does not stop the keys after it from loading.
        assertEquals(2002, AppConfig.gallefenAppId);
        assertEquals("td-2002", AppConfig.tdAppId);
        // Reloads from the real assets, so later tests see the normal config again.
        AppConfig.loadConfig(app);
    }

    /**
     * Runs with the landscape application class, which sets the shared isLand flag.
     */
    @Test
    @Config(application = GalleFenSDKLandApplication.class)
    public void landscapeAppStartLoadsConfig() {
        assertTrue(GalleFenSDKBaseApplication.isLand);
        assertEquals("union-1001", AppConfig.appId);
        assertTrue(logged("VivoUnionSDK", "initSdk appId=union-1001"));
    }

    @Test
    public void firstRunShowsDialogWhoseLinksOpenTheirPages() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        AlertDialog dialog = privacyDialog();
        assertTrue(dialog.isShowing());
        View close = activity.findViewById(R.id.close_btn);
        // The close button stays hidden while the dialog is showing.
        assertEquals(View.INVISIBLE, close.getVisibility());

        TextView text = dialog.getWindow().findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) text.getText();
        String msg = spanned.toString();
        WebView webView = activity.findViewById(R.id.privacyWebView);
        // Each pair holds a link title as it appears in the dialog text and the asset page that
        // link must load.
        String[][] links = {{"《用户协议》", "file:///android_asset/userAgreement.html"},
                {"《隐私权政策》", "file:///android_asset/privacy.html"}};
        for (String[] link : links) {
            int start = msg.indexOf(link[0]);
            // The span is looked up at the title's first character.
            ClickableSpan span = spanned.getSpans(start, start + 1, ClickableSpan.class)[0];
            // the link covers the whole title, both brackets included
            assertEquals(start, spanned.getSpanStart(span));
            assertEquals(start + link[0].length(), spanned.getSpanEnd(span));

            // A click hides the dialog, loads the page in the activity's WebView and shows the
            // close button. Closing brings the dialog back and hides the button, so the next link
            // starts from the same state.
            span.onClick(text);
            assertFalse(dialog.isShowing());
            assertEquals(link[1], shadowOf(webView).getLastLoadedUrl());
            assertEquals(View.VISIBLE, close.getVisibility());

            close.performClick();
            assertTrue(dialog.isShowing());
            assertEquals(View.INVISIBLE, close.getVisibility());
        }
    }

    @Test
    public void agreeStoresConsentThenStartsAdsSplashAndGame() throws Exception {
        PrivacyActivity activity = agree(true);
        // Consent is stored under isPrivacyOk, the key that setUp clears.
        assertTrue(PrefStore.getInstance(activity).getBoolean("isPrivacyOk", false));
        assertTrue(logged("VivoUnionSDK", "onPrivacyAgreed"));
        // A reviveCoins value of 100 must come from the config server's stub data.
        assertEquals(100, AdConfig.getInstance().getInt("reviveCoins", 0));

        // ads on: the permissions are asked 1.5 s after consent
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // The game waits for the permission answer, so it has not started yet.
        assertNull(startedGame(activity));

        // Three grant results are passed back, and idle(0) then runs the tasks that this posts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(0);
        // "suceess" is spelled as it appears in the log line.
        assertTrue(logged("AdSDKInit", "SDKInit suceess"));
        ViewGroup splash = activity.findViewById(R.id.splash_container);
        // The splash ad is added to the container, but the game still waits for it to end.
        assertEquals(1, splash.getChildCount());
        assertNull(startedGame(activity));

        // the splash's time is over after 5 s: the game starts and the launch screen ends
        idle(5000);
        assertEquals(MainActivity.class.getName(), startedGame(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeWithAdsOnCountsAsAgree() {
        // With ads on, cancel stores consent as agree does and keeps the activity open.
        AdConfig.enabled = true;
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacyDialog().getWindow().findViewById(R.id.tv_cancel).performClick();
        assertTrue(PrefStore.getInstance(activity).getBoolean("isPrivacyOk", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adsOffAsksNoPermissionsAndFailedSplashGoesStraightOn() throws Exception {
        AppConfig.gallefenAppId = 999; // no config for this app: ads stay off
        AppConfig.splashAdId = "";     // the splash load fails
        // agree(false) skips waitForConfig, since ads never turn on.
        PrivacyActivity activity = agree(false);
        // Runs the tasks posted after the failed splash load.
        idle(0);
        assertFalse(AdConfig.enabled);
        // With ads off, no permissions are requested and the game is the next activity started.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), startedGame(activity));
    }

    @Test
    public void storedConsentSkipsTheDialog() {
        PrefStore.getInstance(RuntimeEnvironment.getApplication()).put("isPrivacyOk", true);
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // No dialog has been shown, so the lookup answers null.
        assertNull(privacyDialog());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.close_btn).getVisibility());
        // The stored consent is still reported to the SDK.
        assertTrue(logged("VivoUnionSDK", "onPrivacyAgreed"));
        assertFalse(activity.isFinishing());
    }

    // The game activity goes to the background and comes back, with the splash rule's delay.
    private static ViewGroup hotStart(String splashRule) {
        Application app = RuntimeEnvironment.getApplication();
        // No PrivacyActivity runs in these tests, so the ad manager is initialised here. Its
        // callbacks do nothing.
        VivoAdManager.getInstance().init(app, new VAdConfig.Builder().setMediaId(AppConfig.adAppId).build(),
                new VInitCallback() {
                    @Override
                    public void failed(VivoAdError vivoAdError) {
                    }

                    @Override
                    public void suceess() {
                    }
                });
        AdConfig.enabled = true;
        // recordShown marks a splash as just shown, so the rule's delay counts from now. "0|100"
        // allows another splash at once, while "40|100" does not.
        AdConfig.getInstance().splashAdCtrl.parse(splashRule);
        AdConfig.getInstance().splashAdCtrl.recordShown();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        // Pausing and stopping, then restarting and resuming, is how the game goes to the
        // background and comes back.
        game.pause().stop();
        game.restart().resume();
        idle(0);
        // Answers null when no splash container was added, which
        // noHotStartSplashWithinTheRuleDelay expects.
        return game.get().findViewById(R.id.splash_container);
    }

    @Test
    public void backOnTheGameActivityShowsHotStartSplash() {
        ViewGroup splash = hotStart("0|100");
        assertNotNull(splash);
        assertEquals(1, splash.getChildCount());
    }

    @Test
    public void noHotStartSplashWithinTheRuleDelay() {
        assertNull(hotStart("40|100"));
    }
}
