/*
 * Calls GalleFenSdkManager's singleton as the game would from a running MainActivity. Checks what
 * reaches the analytics log, the screen, the started activities, dialogs and sensor listeners.
 * setUp saves the AdConfig singleton's rule objects and puts fresh ones in their place, so each
 * test parses only the rules it needs. tearDown puts the originals back, and ads start off. The
 * ClickProbe shadow counts onClickViewAdBtn calls, so the shake tests can see whether a shake led
 * to an ad click. Ads on screen are read back as text, and a splash being shown is read from the
 * log.
 */
package com.gallefen.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.agent.vivo.R;
import com.gallefen.activity.WebTipsActivity;
import com.gallefen.main.MainActivity;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdConfig;
import ads.ShakeDetector;
import app.settings.ControlConfig;
import app.settings.PairConfig;
import app.settings.PeriodConfig;
import app.settings.QueueConfig;
import app.settings.ThresholdConfig;

/** Jobs 9, 12 to 16: the game's calls through GalleFenSdkManager, from the game activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkManagerJobsTest.ClickProbe.class, instrumentedPackages = "com.gallefen.jni")
public class SdkManagerJobsTest {

    /** Counts onClickViewAdBtn, whose body is empty on purpose. */
    @Implements(GalleFenSdkManager.class)
    public static class ClickProbe {
        /**
         * Static, because Robolectric creates the shadow instances itself. setUp resets it for
         * each test.
         */
        static int clicks;

        @Implementation
        public void onClickViewAdBtn() {
            clicks++;
        }
    }

    /**
     * Both are singletons shared by all tests, which is why setUp and tearDown swap and restore
     * the rule fields.
     */
    private final AdConfig cfg = AdConfig.getInstance();
    private final GalleFenSdkManager m = GalleFenSdkManager.getInstance();
    /**
     * The original rule objects, held so tearDown can restore them.
     */
    private ThresholdConfig start, one, two;
    private PairConfig splash;
    private ControlConfig timed;
    private PeriodConfig insert;
    private QueueConfig shake;

    @Before
    public void setUp() {
        start = cfg.startGameCtrl;
        one = cfg.finishRuleOneCtrl;
        two = cfg.finishRuleTwoCtrl;
        splash = cfg.finishSplashCtrl;
        timed = cfg.timedInsertCtrl;
        insert = cfg.insertAdCtrl;
        shake = cfg.shakeAdCtrl;
        cfg.startGameCtrl = new ThresholdConfig();
        cfg.finishRuleOneCtrl = new ThresholdConfig();
        cfg.finishRuleTwoCtrl = new ThresholdConfig();
        cfg.finishSplashCtrl = new PairConfig();
        cfg.timedInsertCtrl = new ControlConfig();
        cfg.timedInsertCtrl.parse("0|0|0"); // no timed inserts
        cfg.insertAdCtrl = new PeriodConfig(); // inserts after 1.5 s
        cfg.shakeAdCtrl = new QueueConfig();
        // Ads start off, and tests that need them turn them on.
        AdConfig.enabled = false;
        ClickProbe.clicks = 0;
    }

    @After
    public void tearDown() {
        cfg.startGameCtrl = start;
        cfg.finishRuleOneCtrl = one;
        cfg.finishRuleTwoCtrl = two;
        cfg.finishSplashCtrl = splash;
        cfg.timedInsertCtrl = timed;
        cfg.insertAdCtrl = insert;
        cfg.shakeAdCtrl = shake;
        AdConfig.enabled = false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MainActivity game() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the log after start-up, so analytics and splashShown see only the lines written
        // by the test's own calls.
        ShadowLog.clear();
        return activity;
    }

    // ads on with the ad SDK ready, and the ads loaded
    private static MainActivity gameWithAds() {
        AdConfig.enabled = true;
        // The ad manager must be initialised before ads can load. idle(1500) then matches the 1.5
        // s delay of the default insert rule.
        VivoAdManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new VAdConfig.Builder().setMediaId("media-1001").build(), new VInitCallback() {
                    public void failed(VivoAdError e) {
                    }

                    public void suceess() {
                    }
                });
        MainActivity activity = game();
        idle(1500);
        return activity;
    }

    private static List<String> analytics() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataSDK")) lines.add(item.msg);
        return lines;
    }

    private static List<String> level(String id, String page, String data) {
        // Each level call is expected to write two analytics lines: the page begin or end with the
        // id, then an event named after the level with the given data.
        return Arrays.asList(page + " " + id, "onEvent eventId=第" + id + "关 value=0.0 data={" + data + "}");
    }

    // all texts on the game's screen (the stand-in ads show their kind and position id)
    private static String screen(View v) {
        // Walks the views depth-first in child order, joining each TextView's text with a
        // semicolon after it.
        if (v instanceof TextView) return ((TextView) v).getText() + ";";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(screen(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    // the splash's countdown may already be over, so its showing is read from the log
    private static boolean splashShown() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeTemplateAd")) {
            if (item.msg.equals("onAdShow template-splash-pos-1")) return true;
        }
        return false;
    }

    @Test
    public void levelEventsReachAnalytics() {
        game();
        // The failure calls cover both forms: a second argument, or the JSON fields missionId and
        // isStop. In both forms isStop "true" and "false" map to two different failure values.
        m.onNewBegin("3");
        m.onNewCompleted("3");
        m.onNewFailed("3", "true");
        m.onNewFailed("{\"missionId\":\"4\",\"isStop\":\"false\"}");
        m.onBegin("5");
        m.onCompleted("5");
        m.onFailed("{\"missionId\":\"6\",\"isStop\":\"true\"}");
        m.onFailed("7", "false");
        List<String> expected = new ArrayList<>();
        expected.addAll(level("3", "onPageBegin", "关卡开始=1"));
        expected.addAll(level("3", "onPageEnd", "关卡完成=1"));
        expected.addAll(level("3", "onPageEnd", "关卡失败=玩家退出"));
        expected.addAll(level("4", "onPageEnd", "关卡失败=游戏失败"));
        expected.addAll(level("5", "onPageBegin", "关卡开始=1"));
        expected.addAll(level("5", "onPageEnd", "关卡完成=1"));
        expected.addAll(level("6", "onPageEnd", "关卡失败=玩家退出"));
        expected.addAll(level("7", "onPageEnd", "关卡失败=游戏失败"));
        assertEquals(expected, analytics());
    }

    @Test
    public void levelRulesShowInsertVideoOrSplashByRange() {
        cfg.startGameCtrl.parse("3|2|100");      // from level 3, every 2nd: insert
        cfg.finishRuleOneCtrl.parse("2|3|0");    // levels 2..9, every 3rd: insert video
        cfg.finishRuleTwoCtrl.parse("10|2|100"); // from level 10, every 2nd: insert
        cfg.finishSplashCtrl.parse("100|4");     // every 4th level: splash
        MainActivity activity = gameWithAds();
        View content = activity.findViewById(android.R.id.content);
        List<Integer> inserts = new ArrayList<>();
        // Collects each value the manager passes to the insert callback.
        m.setInsertAdCallBack(inserts::add);

        // Level 5 is past 3 and 2 steps after it, which puts it on the start rule's grid. An
        // insert shows and the callback gets 1.
        m.startGameEvent(5);
        idle(2000);
        assertEquals(Collections.singletonList(1), inserts);
        assertTrue(screen(content).contains("Native template ad\ntemplate-insert-pos-"));

        // 11 is on rule one's grid, but from level 10 rule two decides: nothing
        m.onNewCompleted("11");
        idle(2000);
        assertEquals(1, inserts.size());
        assertFalse(screen(content).contains("Interstitial video ad"));

        // Level 5 is 2 + 3, on rule one's grid, so the insert video shows. 5 is not a multiple of
        // 4, so no splash is shown.
        m.onNewCompleted("5");
        idle(2000);
        assertTrue(screen(content).contains("Interstitial video ad\ninsert-video-pos-1"));
        assertEquals(1, inserts.size());
        assertFalse(splashShown());

        // the shown insert is closed and another one shown; 12 is a 4th level: splash too
        m.endGameEvent(12);
        idle(2000);
        // Level 12 is 10 + 2, on rule two's grid. Closing the shown insert reports 2 and the new
        // one reports 1, and 12 = 3 × 4 also brings the splash.
        assertEquals(Arrays.asList(1, 2, 1), inserts);
        assertTrue(splashShown());
    }

    @Test
    public void newFailedJsonEndsLevelOnlyWhenNotStopped() {
        cfg.finishRuleOneCtrl.parse("1|1|0"); // levels 1..99: insert video
        cfg.finishRuleTwoCtrl.parse("100|1|100");
        MainActivity activity = gameWithAds();
        View content = activity.findViewById(android.R.id.content);

        // Stopped by the player, the level does not end, so no insert video shows.
        m.onNewFailed("{\"missionId\":\"2\",\"isStop\":\"true\"}");
        idle(2000);
        assertFalse(screen(content).contains("Interstitial video ad"));

        m.onNewFailed("{\"missionId\":\"2\",\"isStop\":\"false\"}");
        idle(2000);
        assertTrue(screen(content).contains("Interstitial video ad"));
    }

    @Test
    public void ageTipButtonShowsAgeImageAndOpensTips() {
        MainActivity activity = game();
        int[][] ages = {{8, R.drawable.age_tip_8}, {12, R.drawable.age_tip_12}, {16, R.drawable.age_tip_16}};
        for (int[] age : ages) {
            // Each age shows its own drawable. A click opens the tips page, and hiding removes the
            // button so the next round starts clean.
            m.showAgeTipBtn(activity, age[0], -1, -1, false);
            View button = activity.findViewById(R.id.btn_icon_1);
            assertEquals(age[1], shadowOf(button.getBackground()).getCreatedFromResId());

            button.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebTipsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("ageTips.html", next.getStringExtra("tipsHtml"));

            m.hideAgeTipBtn();
            assertNull(activity.findViewById(R.id.btn_icon_1));
        }
    }

    @Test
    public void tipsPageLoadsHtmlSwallowsBackAndCloses() {
        MainActivity activity = game();
        // The manager starts WebTipsActivity, and the test builds that activity from the very
        // intent that was started.
        m.showWebTipsActivity("ageTips.html");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebTipsActivity tips = Robolectric.buildActivity(WebTipsActivity.class, intent).setup().get();
        WebView web = tips.findViewById(R.id.privacyWebView);
        assertEquals("file:///android_asset/ageTips.html", shadowOf(web).getLastLoadedUrl());

        // Back is consumed on both key down and key up, and the page does not finish. Only the
        // close button ends it.
        assertTrue(tips.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(tips.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(tips.isFinishing());

        tips.findViewById(R.id.close_btn).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void customEventsReachAnalyticsWithIdAndData() {
        game();
        // The eventId is taken out of the JSON and not kept in the data. Numbers come through as
        // doubles, so count shows as 2.0.
        m.onEvent("{\"eventId\":\"buy\",\"item\":\"sword\",\"count\":2}");
        Map<String, Object> data = new HashMap<>();
        data.put("to", "friend");
        m.onEvent("share", data);
        assertEquals(Arrays.asList("onEvent eventId=buy value=0.0 data={item=sword, count=2.0}",
                "onEvent eventId=share value=0.0 data={to=friend}"), analytics());
    }

    @Test
    public void exitCancelledTellsHandlerZeroAndGameGoesOn() {
        MainActivity activity = game();
        List<Object> results = new ArrayList<>();
        m.exitApp(results::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The negative button reports 0 to the handler and closes the dialog without finishing the
        // game.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(Collections.singletonList(0), results);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    private static void shakeDevice() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Sends one accelerometer reading. The tests show it counts as a shake under the default
        // threshold, but not when shakeTime is 20.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 15f, 9.8f}).build());
    }

    private static boolean shakeListened() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The listener expected is the ShakeDetector singleton.
        return shadowOf(sm).hasListener(ShakeDetector.getInstance());
    }

    @Test
    public void resumeListensForShakesPastCooldownAndPauseStops() {
        AdConfig.enabled = true;
        cfg.shakeAdCtrl.parse("100|0|30"); // cooldowns: 0 s, then 30 s
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shakeListened());

        // a config shakeTime above the shake's force holds it back
        Map<String, String> values = ReflectionHelpers.getField(cfg, "values");
        // Swaps AdConfig's private values map for one holding only shakeTime 20, then restores it
        // so the following shakes use the normal values.
        ReflectionHelpers.setField(cfg, "values", Collections.singletonMap("shakeTime", "20"));
        shakeDevice();
        ReflectionHelpers.setField(cfg, "values", values);
        assertEquals(0, ClickProbe.clicks);

        // The first cooldown is 0 s, so this shake clicks. The next cooldown of 30 s holds back
        // the shake that follows right after.
        shakeDevice();
        assertEquals(1, ClickProbe.clicks);
        // within the next 30 s
        shakeDevice();
        assertEquals(1, ClickProbe.clicks);

        // Pause removes the shake listener and resume registers it again.
        game.pause();
        assertFalse(shakeListened());
        game.resume();
        assertTrue(shakeListened());
    }

    @Test
    public void shakeWithAdsOffDoesNothingAndKeepsCooldown() {
        cfg.shakeAdCtrl.parse("100|0|30");
        game();
        // With ads off the shake does not click and does not use up the queue, so once ads are on
        // the next shake still gets the 0 s cooldown.
        shakeDevice();
        assertEquals(0, ClickProbe.clicks);

        AdConfig.enabled = true;
        shakeDevice();
        assertEquals(1, ClickProbe.clicks);
    }
}
