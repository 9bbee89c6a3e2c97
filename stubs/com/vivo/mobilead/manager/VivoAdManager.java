/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Ad SDK entry: init with a media id; ads load only after a successful init. */
public class VivoAdManager {

    private static final VivoAdManager instance = new VivoAdManager();
    private boolean initialised = false;

    public static VivoAdManager getInstance() {
        return instance;
    }

    // An empty media id fails; anything else succeeds. The answer comes on the main thread.
    public void init(Application application, VAdConfig config, final VInitCallback callback) {
        final boolean ok = !TextUtils.isEmpty(config.getMediaId());
        if (ok) {
            initialised = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.suceess();
                } else {
                    callback.failed(new VivoAdError("init failed: media id is empty"));
                }
            }
        });
    }

    // true once init was called with a media id
    public boolean isInit() {
        return initialised;
    }
}
