/*
 * Loads a floating icon ad on the game's activity and shows it at the stored x and y as soon as
 * the SDK reports it ready. The loading and ready flags make load a no-op while one icon is
 * loading or on screen; a failed load clears both so load can retry, and closing the icon destroys
 * it and clears them too. buildParams sets the params that load hands to each new ad object, so it
 * has to run first.
 */
package ads;

import android.util.Log;

import com.gallefen.jni.GalleFenSdkManager;
import com.calretro.config.AppConfig;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;

/**
 * @desc 悬浮icon广告: shown at a position once loaded
 */
public class FloatIconAd {

    private static final String TAG = "FloatIconAd";
    private AdParams adParams;
    private UnifiedVivoFloatIconAd ad;
    private boolean loading = false;
    private boolean ready = false;
    // pixels from the content's top-left
    private int x = 0;
    private int y = 0;

    private UnifiedVivoFloatIconAdListener adListener = new UnifiedVivoFloatIconAdListener() {

        @Override
        public void onAdReady() {
            Log.d(TAG, "onAdReady icon加载成功");
            ready = true;
            loading = false;
            // The price goes out before the icon is shown, and x and y are read here at ready
            // time, so a setPosition call made while loading still places this icon.
            sendPriceNotification();
            ad.showAd(GalleFenSdkManager.mActivity, x, y);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            Log.d(TAG, "onAdFailed icon加载失败：" + vivoAdError.getMsg());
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
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
            // destroy clears both flags, so after a close the next load call starts a new icon.
            destroy();
        }
    };

    /**
     * A price of 0 or more is reported as a win at 1, or at the price when that is lower, so 0
     * sends 0 and 250 sends 1; a negative price sends a loss notification with 1 and 0.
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

    public void buildParams() {
        AdParams.Builder adParamsBuilder = new AdParams.Builder(AppConfig.iconAdId);
        adParams = adParamsBuilder.build();
    }

    // takes effect at the next load
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // The icon shows as soon as it is loaded; while one is loading or on screen this does nothing.
    public void load() {
        if (loading || ready) {
            return;
        }
        loading = true;
        ad = new UnifiedVivoFloatIconAd(GalleFenSdkManager.mActivity, adParams, adListener);
        ad.loadAd();
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        loading = false;
        ready = false;
    }
}
