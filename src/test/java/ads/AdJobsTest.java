/*
 * Drives the ad jobs end to end under Robolectric. setUp initialises the Vivo ad manager and
 * writes a config into AdConfig by reflection, startGame() builds MainActivity and records insert
 * results, and each test calls a GalleFenSdkManager job, moves the main looper's clock with idle,
 * then searches the window's view tree for the text an ad puts on screen. Time rules such as
 * reload delays, the reward after 3 s and the splash countdown are checked by advancing the
 * simulated clock in exact steps. Tests that need a unit to fail blank its AppConfig id before
 * startGame, so that unit never becomes ready.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.agent.vivo.R;
import com.calretro.base.AdCallbacks;
import com.calretro.config.AD_TYPE;
import com.calretro.config.AppConfig;
import com.gallefen.jni.GalleFenSdkManager;
import com.gallefen.main.MainActivity;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.PrefStore;

/** The ad jobs as the game calls them through GalleFenSdkManager, and the ad units' rules. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private MainActivity activity;
    /**
     * The SDK manager is a singleton, so the insert callback set in startGame replaces any earlier
     * one.
     */
    private final GalleFenSdkManager sdk = GalleFenSdkManager.getInstance();
    /**
     * Codes passed to the insert callback, in order: the tests expect 1 on show, 2 on close and 0
     * when no insert could be shown.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // as PrivacyActivity does before the game starts
        VivoAdManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new VAdConfig.Builder().setMediaId(AppConfig.adAppId).build(), new VInitCallback() {
                    @Override
                    public void failed(VivoAdError vivoAdError) {
                    }

                    @Override
                    public void suceess() {
                    }
                });
        // ads on; inserts always allowed, no delay, reload 5 s after close; no timed inserts
        config(true, "insertAdCtrl", "1|100|100|0", "nativeAdCtrl", "5|0", "timedInsertCtrl", "0|0|0");
        AdCallbacks.rewardCallback = null;
        // Runs whatever the ad manager's init and the config posted to the main thread before a
        // test begins.
        idle();
    }

    // Sets AdConfig as a fetched config does.
    private static void config(boolean on, String... keyValues) throws Exception {
        // Pairs are read two at a time, so keyValues must have even length; an odd count throws on
        // keyValues[i + 1].
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        // Replaces the whole private values map, so any key not passed here is absent for the rest
        // of the test.
        Field field = AdConfig.class.getDeclaredField("values");
        field.setAccessible(true);
        field.set(AdConfig.getInstance(), values);
        AdConfig.enabled = on;
        AdConfig c = AdConfig.getInstance();
        // Only these three controls are parsed again; every other control keeps what it held
        // before.
        c.insertAdCtrl.parse(values.get("insertAdCtrl"));
        c.nativeAdCtrl.parse(values.get("nativeAdCtrl"));
        c.timedInsertCtrl.parse(values.get("timedInsertCtrl"));
    }

    // The game activity starts; every ad unit it makes loads (the native inserts one by one).
    private void startGame() {
        // setup() runs create, start and resume, so the activity builds its ad units here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sdk.setInsertAdCallBack(results::add);
        // Two simulated seconds let every unit finish loading before a test shows anything.
        idle(2000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The stand-in ad's label (or any text) on screen that starts with text, or null.
    private TextView find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first with the parent before its children, so the first match in child order wins; the
     * text is compared as a prefix, letting callers leave off the placement id on the second line.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // taps the close control in the corner of the stand-in ad's view
    private static void close(TextView label) {
        ((ViewGroup) label.getParent()).getChildAt(1).performClick();
        idle();
    }

    // job 6
    @Test
    public void bannerIsTheTemplateBannerWhenAdsOnElseTheFixedBannerWhenTimeAllows() throws Exception {
        startGame();
        sdk.showBannerAd("", AD_TYPE.NATIVE_BANNER);
        idle();
        assertNotNull(find("Native template ad\ntemplate-banner-pos-1"));
        sdk.hideBannerAd("");
        idle();
        assertNull(find("Native template ad"));

        // With no keys given, AdConfig holds an empty values map and ads are off.
        config(false);
        // Without a stored TimeShowAd the fixed banner stays hidden; storing -1 below lets it
        // show.
        PrefStore.getInstance(activity).remove("TimeShowAd");
        sdk.showBannerAd("", AD_TYPE.NATIVE_BANNER);
        idle();
        assertNull(find("Banner ad"));
        PrefStore.getInstance(activity).put("TimeShowAd", -1L);
        sdk.showBannerAd("", AD_TYPE.NATIVE_BANNER);
        idle();
        assertNull(find("Native template ad"));
        assertNotNull(find("Banner ad\nbanner-pos-1"));
        sdk.hideNormalBannerAd("");
        idle();
        assertNull(find("Banner ad"));
        // the banner's layout goes with it
        assertNull(activity.findViewById(R.id.template_container));
        // Removes the value so it does not decide the banner in a later test.
        PrefStore.getInstance(activity).remove("TimeShowAd");
    }

    // job 6: a template banner that did not load falls back to the fixed banner
    @Test
    public void bannerFallsBackToFixedBannerWhenTemplateNotReady() {
        // An empty id keeps the template banner from loading, which forces the fallback.
        AppConfig.nativeTemplateBannerAdId = "";
        startGame();
        sdk.showNativeTemplateBannerAd("");
        idle();
        assertNotNull(find("Banner ad\nbanner-pos-1"));
    }

    // job 7 and the reload after close
    @Test
    public void insertShowsATemplateInsertThenReportsCloseAndReloadsAfterTheDelay() throws Exception {
        startGame();
        sdk.showInsertAd();
        idle();
        TextView insert = find("Native template ad\ntemplate-insert-pos-");
        assertNotNull(insert);
        // The show is reported as 1 before any close.
        assertEquals(Arrays.asList(1), results);
        close(insert);
        assertEquals(Arrays.asList(1, 2), results);
        assertNull(find("Native template ad"));
        // the closed insert loads again nativeAdCtrl.first (5) s later; the other two stay ready
        String posId = insert.getText().toString().split("\n")[1];
        Field field = GameAdController.class.getDeclaredField("insertAds");
        field.setAccessible(true);
        NativeTemplateAd ad = ((Map<String, NativeTemplateAd>) field.get(sdk.GameAdSdk())).get(posId);
        // Closed just now, so the ad stays not ready until its reload.
        assertFalse(ad.isReady());
        // 4900 ms is still under the 5 s delay; 200 ms more crosses it, so the reload lands at the
        // 5000 ms mark.
        idle(4900);
        assertFalse(ad.isReady());
        idle(200);
        assertTrue(ad.isReady());
    }

    // job 7: timed inserts end with the game
    @Test
    public void timedInsertsStopWhenTheGameIsDestroyed() throws Exception {
        config(true, "insertAdCtrl", "1|100|100|0", "nativeAdCtrl", "5|0", "timedInsertCtrl", "100|1|0");
        startGame();
        // Results from setup are dropped after destroy, so only ticks that fire after destroy
        // could add to the list.
        sdk.onDestroy();
        idle();
        results.clear();
        Thread.sleep(1500); // the timer ticks each second of real time
        idle();
        // An empty list shows the real-time timer sent no insert after destroy.
        assertEquals(new ArrayList<Integer>(), results);
    }

    // job 7: no template insert ready -> the normal interstitial; nothing ready -> 0
    @Test
    public void insertFallsBackToTheInterstitialAndGivesZeroWhenNothingIsReady() {
        AppConfig.nativeTemplateInsertAdId = "";
        startGame();
        // With the template id empty, the normal interstitial shows and reports 1, then 2 on
        // close.
        sdk.showNativeTemplateInsertAd("");
        idle();
        TextView insert = find("Interstitial ad\ninsert-pos-1");
        assertNotNull(insert);
        close(insert);
        assertEquals(Arrays.asList(1, 2), results);

        AppConfig.insertAdId = "";
        // A second activity is built with no interstitial id either, so neither kind of insert can
        // load.
        startGame();
        // Cleared after startGame so only this show's answer remains in the list.
        results.clear();
        sdk.showInsertAd();
        idle();
        assertEquals(Arrays.asList(0), results);
    }

    // the unit rule: a show that isn't ready reports onFinish(false) and loads again
    @Test
    public void interstitialShownBeforeReadyFinishesFalseAndLoads() {
        startGame();
        final List<String> events = new ArrayList<>();
        InterstitialAd ad = new InterstitialAd(AppConfig.insertAdId, false);
        ad.setCallback(new InterstitialAd.InterstitialCallback() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onFinish(boolean hide, int showScene) {
                events.add("finish " + hide);
            }
        });
        // The finish comes at once, inside show(), before the looper runs; the load it starts
        // completes on the idle below.
        ad.show();
        assertEquals(Arrays.asList("finish false"), events);
        idle();
        assertTrue(ad.isReady());
        ad.show();
        idle();
        // The second show follows the load, so "loaded" comes before "show".
        assertEquals(Arrays.asList("finish false", "loaded", "show"), events);
    }

    // job 8
    @Test
    public void videoGivesZeroAfterTheRewardAndOneWhenClosedEarly() throws Exception {
        startGame();
        List<Integer> video = new ArrayList<>();
        sdk.showVideoAd("", video::add);
        idle();
        TextView ad = find("Reward video ad\nvideo-pos-1");
        assertNotNull(ad);
        // After 3 s of video the reward is reported as 0 while the ad is still on screen, so the
        // close below adds nothing.
        idle(3000);
        assertEquals(Arrays.asList(0), video);
        close(ad);
        assertEquals(Arrays.asList(0), video);

        sdk.showVideoAd("", video::add);
        idle();
        // Closing before 3 s have passed ends the video early and reports 1.
        close(find("Reward video ad"));
        assertEquals(Arrays.asList(0, 1), video);

        AdConfig.enabled = false;
        // With ads off, finishRevive answers 0 at once, with no idle.
        sdk.finishRevive(1, video::add);
        assertEquals(Arrays.asList(0, 1, 0), video);

        // videobthCtrl 0 hides the video icon and 1 shows it.
        config(true, "videobthCtrl", "0");
        assertFalse(sdk.isShowVideoIcon());
        config(true, "videobthCtrl", "1");
        assertTrue(sdk.isShowVideoIcon());
    }

    // job 10: the countdown holds while the game has no focus; at 0 the splash goes
    @Test
    public void splashCountsDownFiveSecondsPausedWhileHidden() {
        // animation frames only as the test's clock moves
        ShadowChoreographer.setPaused(true);
        startGame();
        sdk.showSplashAd("");
        idle(100);
        assertNotNull(find("Native template ad\ntemplate-splash-pos-1"));
        // This label is the skip control clicked in the next test; it shows the seconds left.
        assertEquals("点击跳过 5s", find("点击跳过").getText().toString());
        focus(false);
        // While focus is lost, 10 s pass with the count still at 5.
        idle(10000);
        assertEquals("点击跳过 5s", find("点击跳过").getText().toString());
        focus(true);
        idle(2500);
        // 2.5 s after focus returns, two whole seconds have elapsed, so 5 becomes 3.
        assertEquals("点击跳过 3s", find("点击跳过").getText().toString());
        // 2500 plus 2600 ms passes 5 s of focused time, so the splash and its label are removed.
        idle(2600);
        assertNull(find("Native template ad"));
        assertNull(find("点击跳过"));
    }

    // the game gains or loses focus; a frame follows, as on a device
    private void focus(boolean hasFocus) {
        activity.onWindowFocusChanged(hasFocus);
        // Moves the clock 20 ms so the paused Choreographer can run a frame.
        idle(20);
    }

    // job 10: skip releases the splash at once
    @Test
    public void splashSkipReleasesIt() {
        ShadowChoreographer.setPaused(true);
        startGame();
        sdk.showSplashAd("");
        idle(100);
        find("点击跳过").performClick();
        idle();
        assertNull(find("Native template ad"));
        assertNull(find("点击跳过"));
    }

    // job 11
    @Test
    public void iconShowsAtThePositionThenHides() {
        startGame();
        // The two numbers become the left and top margins of the icon's container.
        sdk.showNativeIconAd("", 100, 200);
        idle();
        TextView icon = find("Icon ad\nicon-pos-1");
        assertNotNull(icon);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) icon.getParent()).getLayoutParams();
        assertEquals(100, lp.leftMargin);
        assertEquals(200, lp.topMargin);
        sdk.hideNativeIconAd("");
        idle();
        assertNull(find("Icon ad"));
    }
}
