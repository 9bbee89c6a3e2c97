/*
 * Keeps the activity handed to init in one shared instance, created lazily on the first
 * getInstance call.
 */
package ads;

import android.app.Activity;

/**
 * @desc holder of the activity for native ads
 */
public class NativeAdManager {

    private static NativeAdManager instance;
    private Activity activity;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }
}
