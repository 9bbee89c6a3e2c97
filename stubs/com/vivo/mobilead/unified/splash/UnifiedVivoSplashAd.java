/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Splash: a full-size view the app places; time over 5 s after it shows, or skipped earlier. */
public class UnifiedVivoSplashAd extends StandInAd {

    private static final long SHOW_TIME = 5000;
    private final UnifiedVivoSplashAdListener listener;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            listener.onAdTimeOver();
        }
    };

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams adParams) {
        super(activity, adParams);
        this.listener = listener;
    }

    public void loadAd() {
        load("Splash ad", 0xFF4527A0, "Skip");
    }

    @Override
    protected void onFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onReady(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdReady(view);
    }

    @Override
    protected void onShown() {
        listener.onAdShow();
        handler.removeCallbacks(timeOver);
        handler.postDelayed(timeOver, SHOW_TIME);
    }

    @Override
    protected void onClicked() {
        listener.onAdClick();
    }

    @Override
    protected void onControl() {
        handler.removeCallbacks(timeOver);
        listener.onAdSkip();
    }
}
