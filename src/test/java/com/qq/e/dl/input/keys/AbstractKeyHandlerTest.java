/*
 * Checks how an anonymous AbstractKeyHandler routes key actions. Each of six known names must
 * reach its own callback, and an unknown name must be refused with no callback run. Every callback
 * appends its kind and argument to calls, so one list comparison checks both the mapping and the
 * order.
 */
package com.qq.e.dl.input.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.e.dl.ViewContext;
import com.qq.e.dl.event.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AbstractKeyHandlerTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();

    private final AbstractKeyHandler handler = new AbstractKeyHandler(new ViewContext()) {
        protected void onText(CharSequence name) { calls.add("text " + name); }
        protected void onProgressChanged(int progress) { calls.add("progress " + progress); }
        protected void onStateChanged(int state) { calls.add("state " + state); }
        protected void onPositionChanged(int position) { calls.add("position " + position); }
        protected void onVolumeChanged(int volume) { calls.add("volume " + volume); }
        protected void onSeekChanged(int seek) { calls.add("seek " + seek); }
    };

    @Test
    public void eachNameGoesToItsCallback() {
        // Each name is sent with its own index as the event value, so "volume 4" proves names[4]
        // reached onVolumeChanged. The order of this array has to match the expected list below.
        String[] names = {"71", "72", "73", "14", "75", "74"};
        for (int i = 0; i < names.length; i++) {
            assertTrue(names[i], handler.handleKeyAction(names[i], new KeyEvent(i)));
        }
        assertEquals(Arrays.asList("text 0", "progress 1", "state 2", "position 3", "volume 4", "seek 5"), calls);
    }

    @Test
    public void unknownNameStaysUnhandled() {
        // The handler returns false here, and the empty list shows that no callback ran on the
        // way.
        assertFalse(handler.handleKeyAction("76", new KeyEvent(1)));
        assertTrue(calls.isEmpty());
    }
}
