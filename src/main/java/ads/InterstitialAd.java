/*
 * Wraps one interstitial unit, picture or video by the constructor flag, and reports to a single
 * InterstitialCallback. load builds a fresh SDK ad object, and the listener moves the flags:
 * onAdReady sets ready, onAdShow sets shown and counts the show, onAdClose clears both and starts
 * the next load. show plays a ready ad, or otherwise reports onFinish(false) and loads. release
 * destroys the ad and clears the flags, but keeps showCount.
 */
package ads;

import android.util.Log;

import com.gallefen.jni.GalleFenSdkManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

/**
 * @desc 插屏广告: picture or video interstitial
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    public interface InterstitialCallback {
        void onShow();

        void onLoaded();

        // hide: true when a shown ad was closed, false when there was nothing to show.
        // showScene: how many ads this unit has shown so far.
        void onFinish(boolean hide, int showScene);
    }

    private final boolean isVideo;
    private AdParams adParams;
    private UnifiedVivoInterstitialAd ad;
    private InterstitialCallback callback;
    private boolean loading = false;
    private boolean ready = false;
    private boolean shown = false;
    /**
     * Counts every onAdShow for the life of this object; release does not reset it, and it reaches
     * the callback as showScene.
     */
    private int showCount = 0;

    private UnifiedVivoInterstitialAdListener adListener = new UnifiedVivoInterstitialAdListener() {

        @Override
        public void onAdReady() {
            Log.d(TAG, "onAdReady 插屏加载成功 video:" + isVideo);
            ready = true;
            loading = false;
            sendPriceNotification();
            if (callback != null) {
                callback.onLoaded();
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            Log.d(TAG, "onAdFailed 插屏加载失败：" + vivoAdError.getMsg());
            // A failed load tells the callback nothing and schedules no retry; the next load or
            // show call starts one.
            ready = false;
            loading = false;
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
            shown = true;
            showCount++;
            if (callback != null) {
                callback.onShow();
            }
        }

        // The next ad starts loading before the result goes out.
        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
            // ready must be false before load runs, or its guard would return and no next ad would
            // load.
            ready = false;
            shown = false;
            load();
            if (callback != null) {
                callback.onFinish(true, showCount);
            }
        }
    };

    public InterstitialAd(String adId, boolean isVideo) {
        this.isVideo = isVideo;
        AdParams.Builder adParamsBuilder = new AdParams.Builder(adId);
        adParams = adParamsBuilder.build();
    }

    /**
     * A price of 0 reports a win at 0, any higher price a win at 1, and a negative price a loss
     * with 1 and 0.
     */
    private void sendPriceNotification() {
        if (ad != null) {
            Log.d(TAG, "vivo ad price: " + ad.getPrice());
            if (ad.getPrice() >= 0) {
                int win = 1;
                if (win > ad.getPrice()) {
                    win = ad.getPrice();
                }
                ad.sendWinNotification(win);
            } else {
                ad.sendLossNotification(1, 0);
            }
        }
    }

    public void setCallback(InterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        if (loading || ready) {
            return;
        }
        loading = true;
        // Each load builds a new ad object, so the one from the previous round is destroyed first.
        if (ad != null) {
            ad.destroy();
        }
        ad = new UnifiedVivoInterstitialAd(GalleFenSdkManager.mActivity, adParams, adListener);
        if (isVideo) {
            ad.loadVideoAd();
        } else {
            ad.loadAd();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShowing() {
        return shown;
    }

    // Not ready: the callback hears onFinish(false, ...) at once and a new load starts.
    public void show() {
        // Ignored while an ad is on screen, so a second call neither plays over the first nor
        // reports onFinish(false).
        if (shown) {
            return;
        }
        if (ready && ad != null) {
            ad.showAd();
        } else {
            if (callback != null) {
                callback.onFinish(false, showCount);
            }
            load();
        }
    }

    public void release() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        loading = false;
        ready = false;
        shown = false;
    }
}
