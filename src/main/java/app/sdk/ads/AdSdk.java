/*
 * Thin facade for the manager: each public method here forwards to an inherited GameAdController
 * method under another name and keeps no state or logic of its own. Arguments are passed on as
 * given, except where a method supplies fixed values.
 */
package app.sdk.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.gallefen.jni.CompletionHandler;

import ads.GameAdController;

/**
 * The ad SDK wrapper that GalleFenSdkManager creates: each manager call runs the matching
 * GameAdController method. showBannerAd, onResume, onPause, onStart and onStop are inherited.
 */
public class AdSdk extends GameAdController {

    public void init(Activity activity) {
        setActivity(activity);
    }

    public void hideBannerAd() {
        // Hiding the banner runs stopAds.
        stopAds();
    }

    public void hideAllNativeAdView() {
        suspendAds();
    }

    public void showNormalBannerAd(String adId) {
        onAdError(adId);
    }

    public void hideNormalBannerAd(String adId) {
        onAdClosed(adId);
    }

    public void showNativeTemplateBannerAd() {
        showNativeBanner();
    }

    public void showInsertAd() {
        showInsertAdIfReady();
    }

    public void showNormalInsertAd(String adId) {
        onAdLoaded(adId);
    }

    public void showNativeTemplateInsertAd() {
        // Takes no id, so it calls showInsertAd with an empty id and 0.
        showInsertAd("", 0);
    }

    public void setInsertAdCallBack(CompletionHandler<Integer> handler) {
        setInsertCallback(handler);
    }

    public void showVideoAd(String adId, CompletionHandler<Integer> handler) {
        // Passes the id and the handler to setRewardCallback and starts nothing itself.
        setRewardCallback(adId, handler);
    }

    public boolean isShowVideoIcon() {
        return isVideoButtonVisible();
    }

    // the revive rule (clickFHShowAd)
    public void finishRevive(int type, CompletionHandler<Integer> handler) {
        tryShowClickVideo(type, handler);
    }

    public void finishEventAd(int type, CompletionHandler<Integer> handler) {
        tryShowVideo(type, handler);
    }

    public void startLevel(int level) {
        onGameStep(level);
    }

    public void endLevel(int level) {
        onLevelProgress(level);
    }

    public void showSplashAd(String adId) {
        showSplash(adId);
    }

    public void showNativeIconAd(String adId, int x, int y) {
        showIconAd(adId, x, y);
    }

    public void hideNativeIconAd(String adId) {
        hideIconAd(adId);
    }

    /**
     * Arguments pass through unchanged, including the activity, which may differ from the one set
     * by init.
     */
    public void showAgeTipBtn(Activity activity, int backRes, int closeRes, int boxRes, boolean landScape) {
        showAgeTips(activity, backRes, closeRes, boxRes, landScape);
    }

    public void hideAgeTipBtn() {
        hideAgeTips();
    }

    public boolean isOpen() {
        return isAdEnabled();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Window focus gained or lost becomes the ad visibility flag, true or false.
        setAdVisible(hasFocus);
    }

    public void onDestroy() {
        // The activity's destroy maps to release.
        release();
    }

    public void removeView(View view) {
        removeFromParent(view);
    }

    public void addView(View view, ViewGroup.LayoutParams params) {
        addViewToContent(view, params);
    }
}
