package app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import app.log.Logger;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Application utility class providing helper methods for metadata reading,
 * display metrics conversion, debug checks, orientation queries,
 * SIM card detection, and time-based intervals.
 */
public class AppUtil {

    /** SharedPreferences key used to track the last insert time in seconds */
    private static String insertTimeKey = "insert_time";

    /**
     * Reads a metadata value from the application's manifest metadata.
     *
     * @param context application context
     * @param id      metadata key name
     * @return the metadata value, or empty string if the application info cannot be read
     */
    public static String getMetaData(Context context, String id) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data leaves metaData null and gives ""; a missing key returns
            // null, not "".
            if (appInfo.metaData != null) {
                value = appInfo.metaData.getString(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Converts a dimension value from a given unit to pixels.
     *
     * @param activity activity context for display metrics
     * @param unit     unit constant (e.g., TypedValue.COMPLEX_UNIT_DIP)
     * @param value    dimension value in the given unit
     * @return the value converted to pixels
     */
    public static float applyDimension(Activity activity, int unit, float value) {
        return TypedValue.applyDimension(unit, value, activity
                .getResources().getDisplayMetrics());
    }

    /**
     * Checks whether the application is running in debuggable mode.
     *
     * @param context application context
     * @return true if the application FLAG_DEBUGGABLE flag is set
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            // The flag is read from the installed ApplicationInfo, so it reflects the build's
            // debuggable setting.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        } catch (Exception e) {
        }
        return debuggable;
    }

    /**
     * Checks whether the activity is currently in portrait orientation.
     *
     * @param activity activity context
     * @return true if the screen is in portrait orientation
     */
    public static boolean isPortrait(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Checks whether the minimum interval has elapsed since the last insert,
     * and if so, updates the stored insert time to the current time.
     *
     * @param activity      activity context for shared preferences
     * @param insertTimeGap minimum time gap in seconds
     * @return true if the time gap has been reached and the insert is allowed
     */
    public static boolean isInsertCooldownPassed(Activity activity, long insertTimeGap) {
        // The unit is seconds, so insertTimeGap is in seconds. The stored value is read twice, and
        // a first-ever call passes through the -1 branch.
        if (PrefStore.getInstance(activity).getElapsedSince(AppUtil.insertTimeKey, PrefStore.UNIT_SECONDS) == -1
                || PrefStore.getInstance(activity).getElapsedSince(AppUtil.insertTimeKey, PrefStore.UNIT_SECONDS) >= insertTimeGap) {
            // If no previous insert recorded, or the gap has been reached,
            // record the current time and signal that the gap has passed
            PrefStore.getInstance(activity).saveCurrentTime(AppUtil.insertTimeKey);
            return true;
        }
        return false;
    }

    /**
     * Checks whether a SIM card is present and accessible.
     *
     * @param context application context
     * @return true if a SIM card is detected (SIM state is not absent or unknown)
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Other states, such as PIN-locked or not ready, still count as a SIM being present.
        int simState = telephonyManager.getSimState();
        boolean result = (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN);
        if (result) {
            Logger.log("有SIM卡");
        } else {
            Logger.log("无SIM卡");
        }
        return result;
    }

    /**
     * Pads the left side of a string with a given padding string until
     * the target length is reached. Truncates from the left if already
     * longer than the target length.
     *
     * @param content the original string
     * @param padStr  the string to pad with
     * @param size    target length
     * @return the padded string of the desired length
     */
    public static String padLeft(String content, String padStr, int size) {
        if (content == null) {
            content = "";
        }

        // An empty padStr while the content is shorter than size loops forever, and a padStr of
        // several characters can overshoot the target length.
        while (content.length() < size) {
            content = padStr + content;
        }

        // Extra characters are cut from the left, so padLeft("12345", "0", 3) gives "345".
        if (content.length() > size) {
            content = content.substring(content.length() - size);
        }

        return content;
    }

    /**
     * Converts an object's declared fields to a key=value string joined by '&',
     * sorted by field name. Fields with null values are skipped.
     *
     * @param target the object whose fields will be serialized
     * @return query string of field names and values
     * @throws Exception if field access fails
     */
    public static String toQueryString(Object target) throws Exception {
        Field[] declaredFields = target.getClass().getDeclaredFields();

        TreeMap<String, Object> map = new TreeMap<>();

        // Only fields declared on this exact class are read, not inherited ones; static fields are
        // included too.
        for (Field field : declaredFields) {
            field.setAccessible(true);
            String name = field.getName();
            Object value = field.get(target);
            if (value != null) {
                map.put(name, value);
            }
        }

        Iterator<Map.Entry<String, Object>> fi = map.entrySet().iterator();

        StringBuffer sb = new StringBuffer();

        while (fi.hasNext()) {
            Map.Entry<String, Object> ent = fi.next();
            sb.append(ent.getKey());
            sb.append("=");
            sb.append(ent.getValue());
            sb.append("&");
        }
        // If every field is null, the buffer is empty and stays so.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);// 删除多余的'&'
        }
        return sb.toString();
    }

    /**
     * Formats a float value to a string with two decimal places.
     *
     * @param number the float value to format
     * @return formatted string with ##0.00 pattern
     */
    public static String formatTwoDecimals(float number) {
        // The locale's decimal separator is used, and rounding follows DecimalFormat's default
        // HALF_EVEN mode.
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(number); // Format to two decimal places
    }
}
