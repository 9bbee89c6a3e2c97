/*
 * Checks the static helpers in app.utils under Robolectric, which supplies the application
 * context, the main looper and the toast and log shadows that the assertions read. The random
 * helpers are tested for their answers on empty or inverted input and for the spread of their
 * results over many draws. The string, app, preference, timer, toast, resource and statistics
 * helpers are tested for formatting rules, stored times and elapsed units, and posted messages.
 * They are also tested for the exact log lines they write.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.agent.vivo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The Robolectric application. It is shared by the helpers that need a Context and by the
     * PrefStore singleton.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void randomAnswersEmptyAndInvertedInputs() {
        // Inverted ranges answer null instead of throwing. When min and max are equal, that single
        // value is returned.
        assertNull(RandomUtil.randomInt(5, 4));
        assertEquals(Integer.valueOf(3), RandomUtil.randomInt(3, 3));
        assertNull(RandomUtil.randomDouble(2.0, 1.0, 1));
        // weightedRandom answers 0 when its first argument is above the second, and the value
        // itself when both are equal.
        assertEquals(0, RandomUtil.weightedRandom(5, 1));
        assertEquals(5, RandomUtil.weightedRandom(5, 5));
        assertNull(RandomUtil.randomLong(5, 1));
        assertNull(RandomUtil.randomElement(Collections.emptyList()));
        assertNull(RandomUtil.randomFromList(new ArrayList<>()));
        assertNull(RandomUtil.pickWeightedKey(Collections.<String, Double>emptyMap(), 100));
        // A range from 5 to 5 holds no values, so the result is an empty list, not null.
        assertTrue(RandomUtil.randomDistinctInts(5, 5, 3).isEmpty());
        assertNull(RandomUtil.randomString(0));
    }

    @Test
    public void randomReachesBothEndsAndNeverAZeroWeight() {
        Map<String, Double> weights = new LinkedHashMap<>();
        weights.put("never", 0.0);
        weights.put("always", 1.0);
        Set<Integer> seen = new HashSet<>();
        // Over 200 draws, each of 1, 2 and 3 is all but certain to appear. A key with weight 0
        // must not be picked even once.
        for (int i = 0; i < 200; i++) {
            seen.add(RandomUtil.randomInt(1, 3));
            assertEquals("always", RandomUtil.pickWeightedKey(weights, 100));
            assertFalse(RandomUtil.chance(0));
            assertTrue(RandomUtil.chance(100));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), seen);
        seen.clear();
        boolean wide = false;
        for (int i = 0; i < 200; i++) {
            seen.add(RandomUtil.weightedRandom(1, 2));
            // A bound of 2^33 shows that randomLong spans more than the int range: at least one of
            // 200 draws must exceed Integer.MAX_VALUE.
            wide |= RandomUtil.randomLong(0, 1L << 33) > Integer.MAX_VALUE;
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), seen);
        assertTrue(wide);
        int halfPercent = 0;
        // chance takes a percentage that may be fractional. At 0.5 percent, 20000 trials expect
        // about 100 hits, so the bounds of 0 and 400 leave room for random spread.
        for (int i = 0; i < 20000; i++) {
            if (RandomUtil.chance(0.5)) halfPercent++;
        }
        assertTrue(String.valueOf(halfPercent), halfPercent > 0 && halfPercent < 400);
        List<String> two = RandomUtil.pickDistinct(new String[]{"a", "b", "c"}, 2);
        assertEquals(2, new HashSet<>(two).size());
        // Asking for more elements than exist returns all of them, in their original order.
        assertEquals(Arrays.asList("a", "b"), RandomUtil.pickDistinct(new String[]{"a", "b"}, 5));
        // a range too small for the count gives the whole range
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(RandomUtil.randomDistinctInts(0, 3, 5)));
    }

    @Test
    public void stringRules() {
        assertTrue(StringUtil.isSameString(null, null));
        // isSameString counts two nulls as the same, while isEqualString does not.
        assertFalse(StringUtil.isEqualString(null, null));
        // 1023 stays in bytes. 1536 is 1.5 × 1024, shown with two decimals as KB. 1024^4 is past
        // the largest unit and answers "error".
        assertEquals("1023bytes", StringUtil.formatFileSize(1023));
        assertEquals("1.50KB", StringUtil.formatFileSize(1536));
        assertEquals("error", StringUtil.formatFileSize(1024L * 1024 * 1024 * 1024));
        // extractHost keeps the scheme and a trailing slash, and returns text without a scheme
        // unchanged.
        assertEquals("https://a.b/", StringUtil.extractHost("https://a.b/c/d"));
        assertEquals("a.b", StringUtil.extractHost("a.b"));
        // The text "NULL" counts as empty.
        assertTrue(StringUtil.isEmptyOrNull("NULL"));
        assertTrue(StringUtil.isBlank(" \t"));
        assertEquals("", StringUtil.safeTrim(null));
    }

    /**
     * The fields are declared b before a, and one of them is null. The expected query string puts
     * a first and leaves out the null field.
     */
    static class Query {
        String b = "2";
        String a = "1";
        String none = null;
    }

    @Test
    public void appUtilRules() throws Exception {
        // The value comes from the meta-data in the test manifest.
        assertEquals("com.gallefen.main.MainActivity", AppUtil.getMetaData(context, "game.activity"));
        assertEquals("007", AppUtil.padLeft("7", "0", 3));
        // When the text is longer than the width, padLeft keeps the rightmost three characters.
        assertEquals("345", AppUtil.padLeft("12345", "0", 3));
        assertEquals("a=1&b=2", AppUtil.toQueryString(new Query()));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // PrefStore is a singleton, so a stored time from an earlier test would remain. Removing
        // the key makes the next call a first-ever insert.
        PrefStore.getInstance(activity).remove("insert_time");
        assertTrue(AppUtil.isInsertCooldownPassed(activity, 60)); // never inserted
        // The first call stored the current time, so a second call within 60 seconds is refused,
        // while a zero cooldown passes at once.
        assertFalse(AppUtil.isInsertCooldownPassed(activity, 60));
        assertTrue(AppUtil.isInsertCooldownPassed(activity, 0));
        // an app whose manifest has no meta-data
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", AppUtil.getMetaData(context, "game.activity"));
    }

    @Test
    public void prefStoreElapsedUnits() {
        PrefStore store = PrefStore.getInstance(context);
        // The stored time is in seconds: two days and five seconds ago. A second may pass before
        // the read, so 172805 and 172806 are both accepted.
        store.put("t", System.currentTimeMillis() / 1000 - (2 * 86400 + 5));
        long seconds = store.getElapsedSince("t", PrefStore.UNIT_SECONDS);
        assertTrue(String.valueOf(seconds), seconds == 172805 || seconds == 172806);
        // Each unit rounds down: 172805 s gives 2880 minutes, 48 hours, 2 days and 0 weeks. An
        // unknown unit such as 99 gives 0, and a missing key gives -1.
        assertEquals(2880, store.getElapsedSince("t", PrefStore.UNIT_MINUTES));
        assertEquals(48, store.getElapsedSince("t", PrefStore.UNIT_HOURS));
        assertEquals(2, store.getElapsedSince("t", PrefStore.UNIT_DAYS));
        assertEquals(0, store.getElapsedSince("t", PrefStore.UNIT_WEEKS));
        assertEquals(0, store.getElapsedSince("t", 99));
        assertTrue(store.isDayElapsed("t"));
        store.remove("t");
        assertEquals(-1, store.getElapsedSince("t", PrefStore.UNIT_DAYS));
        store.saveCurrentTime("t");
        assertFalse(store.isDayElapsed("t"));
        // A double is stored and read back with a float default. 1.5 comes back exactly, and a
        // missing key returns the default of 2.
        store.put("d", 1.5);
        assertEquals(1.5, store.getDouble("d", 0f), 0);
        assertEquals(2.0, store.getDouble("missing", 2f), 0);
    }

    @Test
    public void timerHelperSendsMessageOneAndRestartsAfterCancel() throws Exception {
        final List<Integer> got = new ArrayList<>();
        // The handler records each message's what field. TimerHelper sends what = 1.
        TimerHelper timer = new TimerHelper(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        });
        timer.schedule(10);
        waitFor(got, 1);
        assertEquals(Collections.singletonList(1), got);
        // schedule works again after the earlier run has fired. After cancel, scheduleRepeating
        // delivers at least one more message before it is cancelled.
        timer.schedule(10); // again once it has fired
        waitFor(got, 2);
        assertEquals(Arrays.asList(1, 1), got);
        timer.cancel();
        timer.scheduleRepeating(1, 5);
        waitFor(got, 3);
        timer.cancel();
        assertTrue(got.size() >= 3);
    }

    private static void waitFor(List<Integer> got, int size) throws InterruptedException {
        // Sleeps in real time and drains the main looper for up to 250 rounds of 20 ms, about five
        // seconds, until the list reaches the size. On timeout it returns quietly and leaves the
        // failure to the assertion that follows.
        for (int i = 0; i < 250 && got.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void toastShowsTextAndResources() {
        // ToastUtil is given an activity through init before it shows anything.
        ToastUtil.init(Robolectric.buildActivity(Activity.class).get());
        ToastUtil.showShort("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // app_name resolves to "GalleFen", and the Res variant with Long in its name uses
        // Toast.LENGTH_LONG.
        ToastUtil.showLongRes(R.string.app_name);
        assertEquals("GalleFen", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void resourceUtilFindsByNameOrAnswersZero() {
        // Ids are looked up by name, and an unknown name gives 0.
        assertEquals(R.layout.btn_age_tips, ResourceUtil.getLayoutId(context, "btn_age_tips"));
        assertEquals(0, ResourceUtil.getDrawableId(context, "no_such_drawable"));
    }

    @Test
    public void statsReporterSendsPayAndAdTrackersAndLogsPurchases() {
        StatsReporter.init(context);
        StatsReporter.onPayFail(2, "net");
        StatsReporter.onAdFail("banner");
        StatsReporter.onAdClick("banner");
        StatsReporter.logPurchase("coin", 2, 10.0);
        // StatsReporter writes the init line and one event each for the pay failure, the ad
        // failure and the ad click. The pay code and reason become the single entry
        // pay_2=fail_net.
        List<String> sdk = messages("TalkingDataSDK");
        assertTrue(sdk.contains("init appId=td-1001 channel=GalleFen custom="));
        assertTrue(sdk.contains("onEvent eventId=GalleFen_Pay value=0.0 data={pay_2=fail_net}"));
        assertTrue(sdk.contains("onEvent eventId=GalleFen_ad value=0.0 data={ad_banner=fail}"));
        assertTrue(sdk.contains("onEvent eventId=GalleFen_ad value=0.0 data={ad_banner=click}"));
        assertEquals(4, sdk.size()); // the purchase is only logged
        assertTrue(messages("GalleFen").contains("onPurchase:item=coin;itemNumber=2;priceInVirtualCurrency=10.0"));
    }

    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        // Collects the text of every log line under the tag, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }
}
