package app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast notification utility class that wraps Android Toast
 * with a static application context and convenience methods
 * for displaying short-duration and long-duration toast messages.
 */
public class ToastUtil {

    /** Application-level context stored for Toast display */
    public static Context appContext;

    /**
     * Initializes the ToastUtil with a context.
     * Stores the application context to avoid memory leaks.
     *
     * @param context context used to derive the application context
     */
    public static void init(Context context) {
        // The application context is stored, not the caller's, so holding it statically does not
        // keep an Activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * Shows a short-duration toast with the given string resource ID.
     *
     * @param stringID resource ID of the message string
     */
    public static void showShortRes(int stringID) {
        // Any call before init throws a NullPointerException because appContext is null.
        Toast.makeText(appContext, appContext.getString(stringID), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a short-duration toast with the given message text.
     *
     * @param string the message to display
     */
    public static void showShort(String string) {
        // Toast.makeText must run on a thread with a Looper, usually the main thread.
        Toast.makeText(appContext, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a long-duration toast with the given string resource ID.
     *
     * @param stringID resource ID of the message string
     */
    public static void showLongRes(int stringID) {
        Toast.makeText(appContext, appContext.getString(stringID), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a long-duration toast with the given message text.
     *
     * @param string the message to display
     */
    public static void showLong(String string) {
        Toast.makeText(appContext, string, Toast.LENGTH_LONG).show();
    }
}
