/*
 * Checks how the settings classes read a pipe-separated text, which defaults they keep and what
 * their validity and activity checks answer. Each test builds a fresh config, calls parse, then
 * reads fields, toString or the boolean checks. PairConfig and IntPairConfig also read the static
 * AdConfig.enabled flag, which the tests set directly.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ads.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric because a bad text is logged through android.util.Log. Chances are 0 or 100 here.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void thresholdKeepsDefaultsForMissingFieldsAndStopsAtABadOne() {
        ThresholdConfig c = new ThresholdConfig();
        // Only two fields are given, so the third keeps its default of 100, as toString shows.
        c.parse("5|2");
        assertEquals("5|2|100", c.toString());
        assertEquals(100, c.fourth);
        // The second field "x" is not a number, so parsing stops there: 7 is taken, but the
        // trailing zeros never replace 2 and 100, and the third field stays valid.
        c.parse("7|x|0|0");
        assertEquals("7|2|100", c.toString());
        assertTrue(c.isThirdValid());
    }

    @Test
    public void periodIsDueEveryIntervalTicks() {
        PeriodConfig c = new PeriodConfig();
        // The fourth field is the timeout. With these fields isDue is false at first and after one
        // tick, and turns true only on the second tick.
        c.parse("3|100|0|800");
        assertEquals(800, c.timeout);
        assertFalse(c.isDue());
        c.tick();
        assertFalse(c.isDue());
        c.tick();
        assertTrue(c.isDue());
        assertFalse(c.isThresholdValid());
        assertTrue(c.isLimitValid());
    }

    @Test
    public void queueRepeatsItsLastValue() {
        // Before any parse, a queue answers its default of 30.
        assertEquals(30, new QueueConfig().next());
        QueueConfig c = new QueueConfig();
        // The first field is not part of the queue: next gives 5, then 8, and keeps giving the
        // last entry once the queue is used up.
        c.parse("100|5|8");
        assertEquals(5, c.next());
        assertEquals(8, c.next());
        assertEquals(8, c.next());
        assertTrue(c.isHeadValid());
    }

    @Test(expected = NumberFormatException.class)
    public void queueThrowsOnABadNumber() {
        // Unlike ThresholdConfig, a bad number is not caught here, so the exception leaves parse.
        new QueueConfig().parse("100|x");
    }

    @Test
    public void pairChanceIsItsFirstAndNeedsAds() {
        PairConfig c = new PairConfig();
        c.parse("100|5");
        // AdConfig.enabled is static and outlives each test, so every test that reads isActive
        // sets the flag itself.
        AdConfig.enabled = true;
        assertTrue(c.isActive());
        assertEquals(5, c.second);
        AdConfig.enabled = false;
        assertFalse(c.isActive());
    }

    @Test
    public void intPairActiveNeedsAdsButSecondDoesNot() {
        IntPairConfig c = new IntPairConfig();
        c.parse("100");
        assertEquals("100|0", c.toString()); // one field: first set, second kept
        AdConfig.enabled = false;
        assertFalse(c.isActive());
        AdConfig.enabled = true;
        assertTrue(c.isActive());
        assertFalse(c.isSecondActive());
    }

    @Test
    public void controlKeepsItsVideoTurnOffWhenShort() {
        ControlConfig c = new ControlConfig();
        // With two fields given, the third keeps its default of 0.
        c.parse("0|60");
        assertEquals("0|60|0", c.toString());
        assertFalse(c.isLevelValid());
    }

    @Test
    public void limitChancesAreSecondAndThird() {
        LimitConfig c = new LimitConfig();
        c.parse("0|100|0");
        assertTrue(c.isSecondValid());
        assertFalse(c.isThirdValid());
    }

    @Test
    public void rangeChancesAreMinAndMaxAndABadTextThrows() {
        RangeConfig c = new RangeConfig();
        c.parse("0|100");
        assertFalse(c.isMinValid());
        assertTrue(c.isMaxValid());
        try {
            // A single field makes parse throw ArrayIndexOutOfBoundsException, but only after the
            // minimum has been overwritten with 5, so the maximum of 100 remains.
            c.parse("5");
            throw new AssertionError("no exception");
        } catch (ArrayIndexOutOfBoundsException expected) {
            assertEquals("5|100", c.toString());
        }
    }

    @Test
    public void sampleLooksUpByWeightAndDefaultsWithoutText() {
        SampleConfig c = new SampleConfig();
        // A null text keeps the defaults, which look up 1. Weights 0|0|100 put all of the weight
        // on the third entry, which gives 3.
        c.parse(null);
        assertEquals(Integer.valueOf(1), c.lookupSample());
        c.parse("0|0|100");
        assertEquals(Integer.valueOf(3), c.lookupSample());
    }
}
