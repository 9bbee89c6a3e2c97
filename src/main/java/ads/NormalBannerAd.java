/*
 * Shows a refreshing bottom banner from the vivo ad SDK inside an inflated template that is added
 * as a window through GalleFenSdkManager's game ad SDK. buildAdParams must run before loadAd,
 * because loadAd hands adParams straight to the SDK. The listener only records the returned view
 * and flags, showBanner attaches that view or starts a load when none is ready, and close removes
 * the window and reloads a banner that had been shown.
 */
package ads;

import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.utils.ResourceUtil;

import com.gallefen.jni.GalleFenSdkManager;
import com.calretro.config.AppConfig;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import org.jetbrains.annotations.NotNull;

/**
 * @desc banner
 */
public class NormalBannerAd {

    private static final String TAG = "NormalBanner";
    private AdParams adParams;
    /**
     * The three flags are set by the listener: loading blocks a second request, ready means adView
     * holds a usable banner, and shown stops showBanner from adding it again.
     */
    private boolean loading = false;
    private boolean ready = false;
    private boolean shown = false;
    private View adView;
    private ViewGroup container;
    private ViewGroup parent;
    private WindowManager.LayoutParams layoutParams;
    
    private UnifiedVivoBannerAd ad;
    private UnifiedVivoBannerAdListener adListener = new UnifiedVivoBannerAdListener() {

        @Override
        public void onAdReady(@NonNull @NotNull View view) {
            Log.d(TAG, "onAdReady banner加载成功");
            adView = view;
            ready = true;
            loading = false;
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
            shown = true;
        }

        @Override
        public void onAdFailed(@NonNull @NotNull VivoAdError vivoAdError) {
            Log.d(TAG, "onAdFailed banner加载失败：" + vivoAdError.getMsg());
            adView = null;
            ready = false;
            loading = false;
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
            // close runs while shown is still true, so it destroys this ad and starts the next
            // load before the flags below are cleared.
            close();
            adView = null;
            ready = false;
            shown = false;
        }
        
    };
    
    public void buildAdParams(){
        AdParams.Builder adParamsBuilder = new AdParams.Builder(AppConfig.bannerAdId);
        // The SDK is asked to rotate banner creatives every 30 seconds.
        adParamsBuilder.setRefreshIntervalSeconds(30);
        adParams = adParamsBuilder.build();
    }
    
    public void loadAd() {
        // A pending or loaded banner is kept, and a new request starts only after onAdFailed,
        // close or onAdClose has cleared both flags.
        if (loading || ready) {
            return;
        }
        // Each load inflates a fresh template, replacing container and parent, with its close
        // button hidden.
        container = (ViewGroup) LayoutInflater.from(GalleFenSdkManager.mActivity).inflate(ResourceUtil.getLayoutId(GalleFenSdkManager.mActivity, "native_template_banner_ad"), null);
        parent = container.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_container"));
        ImageView closebtn = container.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_close"));
        closebtn.setVisibility(View.GONE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        // The translucent bar flags are combined with FLAG_NOT_FOCUSABLE so the banner window
        // never takes key focus from the game.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        loading = true;
        // The previous SDK banner is destroyed before it is replaced.
        if (ad != null) {
            ad.destroy();
        }
        ad = new UnifiedVivoBannerAd(GalleFenSdkManager.mActivity, adParams, adListener);
        ad.loadAd();
    }

    public void showBanner() {
        if (shown) {
            return;
        }
        // With nothing loaded this starts a load instead, so the caller must call showBanner again
        // after onAdReady.
        if (!ready || adView == null) {
            loadAd();
            return;
        }
        // Removing first keeps a repeated call from adding the same container twice.
        GalleFenSdkManager.getInstance().GameAdSdk().removeView(container);
        GalleFenSdkManager.getInstance().GameAdSdk().addView(container, layoutParams);
        parent.removeAllViews();
        parent.addView(adView, layoutParams);
    }

    public void close() {
        // The shown container is removed first, because the reload below inflates a new one.
        GalleFenSdkManager.getInstance().GameAdSdk().removeView(container);
        // Only a banner that was actually displayed is destroyed and reloaded; closing a loaded
        // but unshown one leaves it ready.
        if (shown && ad != null) {
            ad.destroy();
            ready = false;
            shown = false;
            loadAd();
        }
    }

    public void release() {
    }

}
