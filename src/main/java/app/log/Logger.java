package app.log;

import android.util.Log;

/**
 * One logger for the whole SDK layer: writes to the Android log under one tag.
 */
public class Logger {
    private static final String TAG = "GalleFen";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
