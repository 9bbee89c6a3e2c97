/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Interstitial (picture or video): shown full screen by the SDK until its close control is tapped. */
public class UnifiedVivoInterstitialAd extends StandInAd {

    private final UnifiedVivoInterstitialAdListener listener;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams adParams, UnifiedVivoInterstitialAdListener listener) {
        super(activity, adParams);
        this.listener = listener;
    }

    public void loadAd() {
        load("Interstitial ad", 0xFFC62828, "\u00D7");
    }

    public void loadVideoAd() {
        load("Interstitial video ad", 0xFF6A1B9A, "\u00D7");
    }

    // shows whichever kind was loaded
    public void showAd() {
        addToContent(activity, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
