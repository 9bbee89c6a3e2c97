/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Float icon: a small square the SDK puts on screen at a given position. */
public class UnifiedVivoFloatIconAd extends StandInAd {

    private static final int SIZE_DP = 96;
    private final UnifiedVivoFloatIconAdListener listener;

    public UnifiedVivoFloatIconAd(Activity activity, AdParams adParams, UnifiedVivoFloatIconAdListener listener) {
        super(activity, adParams);
        this.listener = listener;
    }

    public void loadAd() {
        load("Icon ad", 0xFFE65100, "\u00D7");
    }

    // x, y: the icon's top-left corner in pixels from the content's top-left
    public void showAd(Activity activity, int x, int y) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(SIZE_DP), dp(SIZE_DP), Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        addToContent(activity, params);
    }

    @Override
    protected void onFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onReady(View view) {
        listener.onAdReady();
    }

    @Override
    protected void onShown() {
        listener.onAdShow();
    }

    @Override
    protected void onClicked() {
        listener.onAdClick();
    }

    @Override
    protected void onControl() {
        removeView();
        listener.onAdClose();
    }
}
