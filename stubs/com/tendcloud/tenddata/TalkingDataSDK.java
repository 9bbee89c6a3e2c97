/* Stand-in for the analytics SDK (not the real SDK): only the members app.utils.StatsReporter calls.
 * Each call writes one log line with what it was given. */
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class TalkingDataSDK {
    private static final String TAG = "TalkingDataSDK";

    public static void init(Context context, String appId, String channel, String custom) {
        Log.d(TAG, "init appId=" + appId + " channel=" + channel + " custom=" + custom);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "getDeviceId " + id);
        return id;
    }

    public static void onEvent(Context context, String eventId, double value, Map<String, Object> data) {
        Log.d(TAG, "onEvent eventId=" + eventId + " value=" + value + " data=" + data);
    }

    public static void onPageBegin(Context context, String page) {
        Log.d(TAG, "onPageBegin " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.d(TAG, "onPageEnd " + page);
    }
}
