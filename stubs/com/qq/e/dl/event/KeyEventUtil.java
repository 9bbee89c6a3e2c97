/* Stand-in for the ad SDK's dynamic-layout code (not the real SDK): only the members this project calls. */
package com.qq.e.dl.event;

public class KeyEventUtil {

    public static int stateOf(KeyEvent event) {
        return event.intValue();
    }

    public static int positionOf(KeyEvent event) {
        return event.intValue();
    }
}
