package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Persistent key-value store using Android SharedPreferences
 * with time-based helper utilities.
 * Provides date strings and elapsed-time queries on stored timestamps.
 */
public class PrefStore {

    /** SharedPreferences file name */
    private String fileName = "GALLEFEN_FILE";

    /** Application context for preference access */
    private Context context;

    /** Singleton instance */
    private static PrefStore instance;

    /** Unit constant for seconds (stored timestamps are in seconds) */
    public static final int UNIT_SECONDS = 0;
    /** Unit constant for minutes */
    public static final int UNIT_MINUTES = 1;
    /** Unit constant for hours */
    public static final int UNIT_HOURS = 2;
    /** Unit constant for months (approx 30 days) */
    public static final int UNIT_MONTHS = 3;
    /** Unit constant for years (approx 365 days) */
    public static final int UNIT_YEARS = 4;
    /** Unit constant for weeks */
    public static final int UNIT_WEEKS = 5;
    /** Unit constant for days */
    public static final int UNIT_DAYS = 6;

    /**
     * Private constructor for singleton pattern.
     *
     * @param context application context for preference access
     */
    private PrefStore(Context context) {
        // The application context is kept for the life of the singleton, so no Activity is held.
        this.context = context;
    }

    /** Returns the current system time in seconds since epoch. */
    private long currentTimeSeconds() {
        // The time is truncated to whole seconds, and every elapsed-time calculation in this class
        // depends on that.
        return System.currentTimeMillis() / 1000;
    }

    /** Returns today's date as a string in "yyyyMMdd" format. */
    public static String getTodayDate() {
        // This uses the device's default time zone and locale, so the day boundary follows local
        // time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    /** Returns the current year and month as a string in "yyyyMM" format. */
    public static String getYearMonth() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    /**
     * Returns the singleton instance of the preference store.
     *
     * @param context application context
     * @return singleton PrefStore instance
     */
    public static PrefStore getInstance(Context context) {
        // The check is not synchronized, and the first caller's application context is kept for
        // good; later contexts are ignored.
        if (instance == null) {
            instance = new PrefStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Retrieves a boolean value from preferences, or returns the default if not found.
     *
     * @param key          preference key
     * @param defaultValue default value to return
     * @return stored boolean value or default
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Retrieves a double value from preferences, or returns the default if not found
     * or parsing fails.
     *
     * @param key          preference key
     * @param defaultValue default value to return on failure
     * @return stored double value or default
     */
    public double getDouble(String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Doubles are stored as strings, because put turns a Double into a string. A missing key
        // gives null, parseDouble throws, and the default is returned.
        String value = preferences.getString(key, null);
        try {
            return Double.parseDouble(value);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * Retrieves a float value from preferences, or returns the default if not found.
     *
     * @param key          preference key
     * @param defaultValue default value to return
     * @return stored float value or default
     */
    public float getFloat(String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Retrieves an integer value from preferences, or returns the default if not found.
     *
     * @param key          preference key
     * @param defaultValue default value to return
     * @return stored integer value or default
     */
    public int getInt(String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Retrieves a long value from preferences, or returns the default if not found.
     *
     * @param key          preference key
     * @param defaultValue default value to return
     * @return stored long value or default
     */
    public long getLong(String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Calculates the elapsed time since a stored timestamp, in the specified unit.
     *
     * @param key        preference key storing the timestamp in seconds
     * @param timeUnits  one of the UNIT_* constants
     * @return elapsed time in the specified unit, or -1 if the key does not exist
     */
    public long getElapsedSince(String key, int timeUnits) {
        // A timestamp stored as exactly -1 cannot be told apart from a missing key.
        long saved = getLong(key, -1);
        Long current = currentTimeSeconds();

        if (saved == -1) {
            return -1;
        }
        if (timeUnits == UNIT_SECONDS) {
            // The absolute difference means a timestamp in the future counts as elapsed time too.
            return Math.abs(saved - current);
        } else if (timeUnits == UNIT_MINUTES) {
            return (Math.abs(saved - current) / 60);
        } else if (timeUnits == UNIT_HOURS) {
            return (Math.abs(saved - current) / 60 / 60);
        } else if (timeUnits == UNIT_DAYS) {
            return (Math.abs(saved - current) / 60 / 60 / 24);
        } else if (timeUnits == UNIT_WEEKS) {
            return (Math.abs(saved - current) / 60 / 60 / 24 / 7);
        } else if (timeUnits == UNIT_MONTHS) {
            // A month is treated as exactly 30 days and a year as 365 days, using integer
            // division, so 59 days gives 1 month.
            return (Math.abs(saved - current) / 60 / 60 / 24 / 30);
        } else if (timeUnits == UNIT_YEARS) {
            return (Math.abs(saved - current) / 60 / 60 / 24 / 365);
        }
        // An unrecognized unit returns 0, not -1.
        return 0;
    }

    /**
     * Retrieves a string value from preferences, or returns null if not found.
     *
     * @param key preference key
     * @return stored string value or null
     */
    public String getString(String key) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    /**
     * Checks whether 24 hours have elapsed since the stored timestamp.
     *
     * @param key preference key storing the timestamp
     * @return true if the stored time is more than 86400 seconds away from now, or if key does not exist
     */
    public boolean isDayElapsed(String key) {
        long saved = getLong(key, -1);
        if (saved == -1) {
            return true;
        }
        long now = currentTimeSeconds();
        // The gap must be strictly more than 86400 seconds, and a clock moved backward by more
        // than a day also counts.
        if (Math.abs(now - saved) > 24 * 60 * 60) {
            return true;
        }
        return false;
    }

    /**
     * Removes a preference entry by key.
     *
     * @param key preference key to remove
     */
    public void remove(String key) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        edit.commit();
    }

    /**
     * Stores a value in preferences. Automatically detects the type
     * (Integer, Boolean, Float, Long) and stores it accordingly.
     * Defaults to storing as a String for other types.
     *
     * @param key   preference key
     * @param value value to store (supports Integer, Boolean, Float, Long)
     */
    public void put(String key, Object value) {
        // A null value is ignored, so an existing key keeps its old value instead of being
        // removed.
        if (value == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            // Any other type, including Double and String, is stored as its toString text;
            // getDouble relies on this to read doubles back.
            edit.putString(key, "" + value);
        }
        edit.commit();
    }

    /**
     * Saves the current timestamp in seconds under the given key.
     *
     * @param key preference key
     * @return the timestamp saved in seconds since epoch
     */
    public long saveCurrentTime(String key) {
        Long time = currentTimeSeconds();
        // The value is boxed as a Long, so put stores it with putLong and getLong can read it
        // back.
        put(key, time);
        return time;
    }
}
