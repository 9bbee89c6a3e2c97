/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/** Reward video: shown full screen by the SDK; the reward is earned once its play time is over. */
public class UnifiedVivoRewardVideoAd extends StandInAd {

    private static final long PLAY_TIME = 3000;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private final Runnable playOver = new Runnable() {
        @Override
        public void run() {
            if (mediaListener != null) {
                mediaListener.onVideoCompletion();
            }
            listener.onRewardVerify();
        }
    };

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        super(activity, adParams);
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        load("Reward video ad", 0xFF2E7D32, "\u00D7");
    }

    public void showAd(Activity activity) {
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
        if (mediaListener != null) {
            mediaListener.onVideoStart();
        }
        handler.removeCallbacks(playOver);
        handler.postDelayed(playOver, PLAY_TIME);
    }

    @Override
    protected void onClicked() {
        listener.onAdClick();
    }

    // Closing before the play time is over earns no reward.
    @Override
    protected void onControl() {
        handler.removeCallbacks(playOver);
        removeView();
        listener.onAdClose();
    }
}
