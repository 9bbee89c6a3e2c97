/*
 * Checks AdConfig against a local config server. setUp starts a server over the stub data files
 * and points AppConfig.configUrl at it, and fetch() calls init and pumps the main looper until a
 * "GalleFen" log line starting with "AdConfig" appears. The tests then read the parsed rule
 * objects and custom values from the AdConfig singleton and GalleFenSdkManager, and two tests
 * drive SplashConfig and ShakeDetector directly. The static enabled flag is cleared before and
 * after each test, so only a fetch or a test's own assignment turns ads on.
 */
package ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calretro.config.AppConfig;
import com.gallefen.jni.GalleFenSdkManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.settings.QueueConfig;
import app.settings.SplashConfig;
import app.settings.ThresholdConfig;
import configserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AdConfig.enabled = false;
        // the singleton outlives tests and a queue grows with every parse
        AdConfig.getInstance().shakeAdCtrl = new QueueConfig();
        // Port 0 lets the system pick a free port, so the URL below must read the real port back
        // from the running server.
        server = ConfigServer.start(0, new File("stubs/configserver/data"));
        AppConfig.configUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/config";
    }

    @After
    public void tearDown() {
        server.stop(0);
        AdConfig.enabled = false;
    }

    // Posts the form, then runs the main looper until AdConfig has logged its answer (10 s at most).
    private static void fetch() throws InterruptedException {
        AdConfig.getInstance().init(RuntimeEnvironment.getApplication());
        // The prefix "AdConfig" also matches "AdConfig fetch failed", so the loop ends on either
        // answer; each round runs posted main-thread work, then sleeps 20 ms to give the request's
        // background thread time.
        for (int i = 0; i < 500 && !logged("AdConfig"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean logged(String prefix) {
        // Only messages under the "GalleFen" tag count; a matching message logged under another
        // tag never ends the wait.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GalleFen")) {
            if (item.msg.startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void fetchedConfigTurnsAdsOnAndSetsRulesAndCustomValues() throws Exception {
        fetch();
        assertTrue(AdConfig.enabled);
        GalleFenSdkManager sdk = GalleFenSdkManager.getInstance();
        assertEquals(100, sdk.getCustomCfgInt("reviveCoins", 0));
        assertEquals("Welcome back!", sdk.getCustomCfgString("noticeText", ""));

        AdConfig config = AdConfig.getInstance();
        // level intervals: rule one from level 2 every 3 levels, insert chance 80, video chance 50
        ThresholdConfig one = config.finishRuleOneCtrl;
        assertArrayEquals(new int[]{2, 3, 80, 50}, new int[]{one.first, one.second, one.third, one.fourth});
        assertEquals(10, config.finishRuleTwoCtrl.first);
        assertEquals(3, config.startGameCtrl.second);
        // timed inserts every 90 s, every 3rd of them a video
        assertEquals(90, config.timedInsertCtrl.second);
        assertEquals(3, config.timedInsertCtrl.third);
        assertEquals(1000, config.insertAdCtrl.timeout);
        assertEquals(5, config.finishSplashCtrl.second);
        // Reading 20 here depends on setUp's fresh queue, since this fetch's parse is then the
        // only one that fed it.
        assertEquals(20, config.shakeAdCtrl.next());
        assertArrayEquals(new int[]{3, 80, 50}, config.getIntArray("clickFHShowAd"));
    }

    @Test
    public void customValuesFallBackToTheirDefaults() throws Exception {
        fetch();
        AdConfig config = AdConfig.getInstance();
        assertEquals(7, config.getInt("noticeText", 7)); // not a number
        assertEquals(7, config.getInt("noSuchKey", 7));
        assertEquals("def", config.getString("noSuchKey", "def"));
        // A missing key gives an empty array rather than null.
        assertEquals(0, config.getIntArray("noSuchKey").length);
    }

    @Test
    public void failedFetchLeavesAdsOff() throws Exception {
        // the server has no config for this app: 404 (the Application reloads the id next test)
        AppConfig.gallefenAppId = 9999;
        fetch();
        // The fetch loop ended on this message, which also starts with "AdConfig".
        assertTrue(logged("AdConfig fetch failed"));
        assertFalse(AdConfig.enabled);
    }

    @Test
    public void splashWaitsItsDelayAfterTheLastShow() {
        AdConfig.enabled = true;
        SplashConfig splash = new SplashConfig();
        splash.parse("40|100");
        // The show is recorded and checked at the same moment: 0 s have passed, under the 40 s
        // delay, so the gate stays shut.
        splash.recordShown();
        assertFalse(splash.shouldShow());
        // the last-shown time is shared: with no delay the same moment passes the gate
        SplashConfig noDelay = new SplashConfig();
        noDelay.parse("0|100");
        assertTrue(noDelay.shouldShow());
        AdConfig.enabled = false;
        // The same instance now fails only because ads are off, so shouldShow also needs
        // AdConfig.enabled.
        assertFalse(noDelay.shouldShow());
    }

    @Test
    public void shakeWaitsTheNextCooldownOfTheQueue() {
        AdConfig.getInstance().shakeAdCtrl.parse("100|0|20");
        ShakeDetector detector = ShakeDetector.getInstance();
        // The detector is given a bare Robolectric activity; canTrigger is then called twice at
        // the same moment, so only the cooldowns decide the two answers.
        detector.init(Robolectric.buildActivity(Activity.class).get());
        assertTrue(detector.canTrigger());  // cooldown 0 s
        assertFalse(detector.canTrigger()); // just triggered, next cooldown 20 s
    }
}
