/*
 * Loads and plays vivo rewarded videos and reports each playback's outcome once to
 * AdCallbacks.rewardCallback. load creates a new SDK ad when none is loading or loaded, and show
 * plays it when ready or else reports failure, starts a load and shows a toast. The listeners
 * update the flags, send a price notice when ready, and on close clear state and preload the next
 * video, so each loaded video serves one show.
 */
package ads;

import android.util.Log;

import app.utils.ToastUtil;

import com.gallefen.jni.GalleFenSdkManager;
import com.calretro.base.AdCallbacks;
import com.calretro.config.AppConfig;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

public class RewardVideoAd {

    private static final String TAG = "VideoAdBase";
    private UnifiedVivoRewardVideoAd ad;
    private AdParams adParams;
    /**
     * Set by onRewardVerify and read on close to pick success or failure.
     */
    private boolean rewarded = false;
    private boolean loading = false;
    private boolean ready = false;
    private boolean shown = false;
    /**
     * Reset by show and set by complete, so the callback fires once per show although reward,
     * video error and close can all report.
     */
    private boolean completed = false;

    private UnifiedVivoRewardVideoAdListener adListener = new UnifiedVivoRewardVideoAdListener() {

        @Override
        public void onAdReady() {
            Log.d(TAG, "onAdReady 视频加载成功");
            ready = true;
            loading = false;
            sendPriceNotification();
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
            shown = true;
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            Log.d(TAG, "onAdFailed:" + vivoAdError.toString());
            ready = false;
            loading = false;
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
            ready = false;
            shown = false;
            // ready was just cleared, so load's guard lets the next request start.
            load();
            // After onRewardVerify this call is ignored; without a verified reward it reports
            // failure.
            complete(rewarded);
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
        }

        @Override
        public void onRewardVerify() {
            Log.d(TAG, "onRewardVerify");
            rewarded = true;
            complete(true);
        }

    };

    // Reports the result once per show: 0 on reward, 1 on failure
    private void complete(boolean state) {
        if (completed) {
            return;
        }
        completed = true;
        if (state) {
            if (AdCallbacks.rewardCallback != null) {
                AdCallbacks.rewardCallback.complete(0);
            }
        } else {
            if (AdCallbacks.rewardCallback != null) {
                AdCallbacks.rewardCallback.complete(1);
            }
        }
    }

    private MediaListener mediaListener = new MediaListener() {

        @Override
        public void onVideoStart() {
            Log.d(TAG, "onVideoStart");
        }

        @Override
        public void onVideoPlay() {
            Log.d(TAG, "onVideoPlay");
        }

        @Override
        public void onVideoPause() {
            Log.d(TAG, "onVideoPause");
        }

        @Override
        public void onVideoCompletion() {
            Log.d(TAG, "onVideoCompletion");
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            Log.d(TAG, "onVideoError: "  + vivoAdError.toString());
            // A playback error reports failure here, and the later close then changes nothing.
            complete(false);
        }

        @Override
        public void onVideoCached() {
            Log.d(TAG, "onVideoCached");
            ready = true;
        }

    };

    public RewardVideoAd() {
        AdParams.Builder adParamsBuilder = new AdParams.Builder(AppConfig.videoAdId);
        adParams = adParamsBuilder.build();
    }

    private void sendPriceNotification() {
        if (ad != null) {
            Log.d(TAG, "vivo ad price: " + ad.getPrice());
            // A non-negative price sends a win of min(1, price): price 5 sends 1 and price 0 sends
            // 0; a negative price sends a loss notice instead.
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

    public void release() {
    }

    public void load() {
        if (loading || ready) {
            return;
        }
        loading = true;
        // Each load makes a new SDK object with this class's listeners attached.
        ad = new UnifiedVivoRewardVideoAd(GalleFenSdkManager.mActivity, adParams, adListener);
        ad.setMediaListener(mediaListener);
        ad.loadAd();
    }

    public void show() {
        if (shown) {
            return;
        }
        // Both flags start clear so this show gets its own single report.
        completed = false;
        rewarded = false;
        if (ready && ad != null) {
            ad.showAd(GalleFenSdkManager.mActivity);
        } else {
            // Failure is reported at once so the caller is not left waiting; a later show can
            // succeed once this load finishes.
            complete(false);
            load();
            ToastUtil.showShort("视频广告加载中，请重试");
        }
    }
}
