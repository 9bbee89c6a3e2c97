/*
 * Loads a vivo splash ad into an inflated splash layout and forwards the SDK's callbacks to
 * AdBase's adListener as load, show and numbered event calls. init must run first: it stores the
 * activity, inflates the layout with its slogan hidden and builds the request params. load then
 * starts a request, show attaches the view that onAdReady supplied, and release detaches it and
 * destroys the SDK ad.
 */
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.agent.vivo.R;
import com.calretro.config.AppConfig;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

/**
 * @desc 开屏广告
 */
public class SplashAd2 extends AdBase {

    private static final String TAG = "SplashAdBase";
    private String posId;
    private AdParams adParams;
    private LinearLayout container;
    private LinearLayout.LayoutParams layoutParams;
    private UnifiedVivoSplashAd ad;
    private View adView;
    private ViewGroup adContainer;
    private UnifiedVivoSplashAdListener splashListener = new UnifiedVivoSplashAdListener() {

        @Override
        public void onAdReady(View adView) {
            Log.d(TAG, "onAdReady");
            // The view is only stored here; nothing appears until show is called.
            SplashAd2.this.adView = adView;
            sendPriceNotification();
            if (adListener != null) {
                adListener.onLoad(true, "");
            }
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
            if (adListener != null) {
                adListener.onShow(true, "");
            }
        }

        @Override
        public void onAdSkip() {
            Log.d(TAG, "onAdSkip");
            if (adListener != null) {
                // Skip, click and time-over all go to the same onEvent method, told apart only by
                // the code passed.
                adListener.onEvent(3);
            }
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
            if (adListener != null) {
                adListener.onEvent(1);
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            Log.d(TAG, "onAdFailed 开屏失败：" + posId + "  " + vivoAdError.getMsg());
            if (adListener != null) {
                adListener.onLoad(false, vivoAdError.getMsg());
            }
        }

        @Override
        public void onAdTimeOver() {
            Log.d(TAG, "onAdTimeOver");
            if (adListener != null) {
                adListener.onEvent(4);
            }
        }
    };

    private void sendPriceNotification() {
        if (ad != null) {
            Log.d(TAG, "vivo ad price: " + ad.getPrice());
            // Same rule as the reward video: a price of 0 sends a win of 0, any higher price sends
            // 1, and a negative price sends a loss notice.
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

    public void init(Activity activity, String posId, boolean landscape) {
        this.activity = activity;
        this.posId = posId;
        // The layout is inflated with no parent; show places it through AdBase.addView.
        container = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.activity_splash, null);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View sloganViewGroup = container.findViewById(R.id.slogan_view_group);
        sloganViewGroup.setVisibility(View.GONE);
        adContainer = container.findViewById(R.id.splash_container);

        AdParams.Builder builder = new AdParams.Builder(posId);
        builder.setFetchTimeout(3000);
        builder.setAppTitle(AppConfig.appName);
        builder.setAppDesc(AppConfig.appDesc);
        // The SDK orientation code is 2 for landscape and 1 for portrait.
        builder.setSplashOrientation(landscape ? 2 : 1);
        adParams = builder.build();
    }

    public void release() {
        Log.d(TAG, "destroy");
        // The layout is detached only when a view was received, so release before onAdReady leaves
        // it untouched.
        if (adView != null) {
            adContainer.removeView(adView);
            removeFromParent(container);
            adView = null;
        }
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    public void load() {
        // Each load destroys the previous SDK ad before creating the next.
        if (ad != null) {
            ad.destroy();
        }
        Log.d(TAG, "loadAd");
        ad = new UnifiedVivoSplashAd(activity, splashListener, adParams);
        ad.loadAd();
    }

    public void show() {
        Log.d(TAG, "showAd");
        // Before onAdReady there is no view, so show does nothing and no load is started.
        if (adView != null) {
            addView(activity, container, layoutParams);
            adContainer.setVisibility(View.VISIBLE);
            // Emptying the container first keeps repeated show calls to one ad view inside it.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }
}
