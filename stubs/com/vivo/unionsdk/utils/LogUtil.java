/* Stand-in for the union SDK's logger (not the real SDK): only the members this project calls. */
package com.vivo.unionsdk.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
