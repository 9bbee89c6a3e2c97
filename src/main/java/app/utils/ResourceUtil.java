package app.utils;

import android.content.Context;

/**
 * Android resource ID utility class that retrieves resource IDs by name at runtime.
 * Uses getResources().getIdentifier() for dynamic resource lookup.
 */
public class ResourceUtil {

    /** Returns the resource ID of an array resource by name. */
    public static int getArrayId(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package,
        // so callers must treat 0 as not found. This holds for every lookup in this class.
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    /** Returns the resource ID of a color resource by name. */
    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /** Returns the resource ID of a drawable resource by name. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Returns the resource ID of a view/id resource by name. */
    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Returns the resource ID of a layout resource by name. */
    public static int getLayoutId(Context context, String name) {
        // The lookup is done by name at runtime, so the build's resource shrinking cannot see
        // these uses.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /** Returns the resource ID of a string resource by name. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** Returns the resource ID of a style resource by name. */
    public static int getStyleId(Context context, String name) {
        // Style names are matched as given to getIdentifier.
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
