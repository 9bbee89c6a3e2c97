/* Stand-in for the ad SDK's dynamic-layout code (not the real SDK): only the members this project calls. */
package com.qq.e.dl.event;

/**
 * The value carried by a key action.
 */
public class KeyEvent {

    private final Object value;

    public KeyEvent(Object value) {
        this.value = value;
    }

    public int intValue() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value));
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
