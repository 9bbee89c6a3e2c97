/*
 * Loads one native express ad and places its rendered view into a container, reporting load, show
 * and close to a NativeTemplateCallback. init must come first: it stores the activity, container
 * and callback and builds the params every load uses. Each load creates a fresh SDK ad; the
 * listener keeps the returned view in adView and moves the loading, ready and shown flags. drop is
 * the teardown shared by an SDK close, destroyAd and destroyAll, and it can post a delayed reload
 * on the main-thread handler.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.gallefen.jni.GalleFenSdkManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativeexpress.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativeexpress.UnifiedVivoNativeExpressAdListener;

/**
 * @desc 原生模板广告: a native template (express) ad rendered into a container
 */
public class NativeTemplateAd {

    private static final String TAG = "NativeTemplateAd";

    public interface NativeTemplateCallback {
        void onShow();

        void onClose();

        void onLoaded();
    }

    // layout type: 1, 2, 3 for inserts ("adId#type"), 333 for the splash
    public int mode;
    protected Activity activity;
    protected String adId;
    protected ViewGroup container;
    // a view of the ad's own (setContainers), which show() attaches with viewParams
    protected View view;
    protected ViewGroup.LayoutParams viewParams;
    protected View adView;
    protected NativeTemplateCallback callback;
    protected boolean loading = false;
    protected boolean ready = false;
    protected boolean shown = false;
    private AdParams adParams;
    private UnifiedVivoNativeExpressAd ad;
    private int expressWidth;
    private int expressHeight;
    // -1: never reload
    private long reloadDelay = -1;
    /**
     * When false, drop posts no reload even if a delay is set; scheduleReload does not check it.
     */
    private boolean reloadEnabled = true;
    /**
     * Bound to the main looper, so loadTask and every scheduled load run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    private UnifiedVivoNativeExpressAdListener adListener = new UnifiedVivoNativeExpressAdListener() {

        @Override
        public void onAdReady(View view) {
            Log.d(TAG, "onAdReady " + adId);
            // Kept for show, which puts this exact view into the container.
            adView = view;
            ready = true;
            loading = false;
            sendPriceNotification();
            if (callback != null) {
                callback.onLoaded();
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            Log.d(TAG, "onAdFailed " + adId + " " + vivoAdError.getMsg());
            // No callback and no reload here; the ad stays unloaded until load is called again.
            ready = false;
            loading = false;
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow " + adId);
            // shown is set only here, by the SDK once the view is displayed, not by show itself.
            shown = true;
            if (callback != null) {
                callback.onShow();
            }
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose " + adId);
            // A close from the SDK goes through drop(true), so the callback hears onClose and a
            // reload is posted when enabled.
            drop(true);
        }
    };

    /**
     * A price of 0 or more is sent as a win at the smaller of 1 and the price; a negative one as a
     * loss with 1 and 0.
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

    // Call the express size setters before init: the params are built here.
    public void init(Activity activity, String adId, ViewGroup container, ViewGroup.LayoutParams params, NativeTemplateCallback callback) {
        this.activity = activity;
        this.adId = adId;
        this.container = container;
        this.viewParams = params;
        this.callback = callback;
        AdParams.Builder builder = new AdParams.Builder(adId);
        builder.setNativeExpressWidth(expressWidth);
        builder.setNativeExpressHeight(expressHeight);
        adParams = builder.build();
    }

    public void setAdType(int type) {
        mode = type;
    }

    // dp
    public void setExpressWidth(int width) {
        expressWidth = width;
    }

    // dp
    public void setExpressHeight(int height) {
        expressHeight = height;
    }

    public void setReloadDelay(long ms) {
        reloadDelay = ms;
    }

    public void setReloadEnabled(boolean enabled) {
        reloadEnabled = enabled;
    }

    // first load after ms
    public void scheduleReload(long ms) {
        // Removing first keeps at most one load pending, so repeated calls only move its time.
        handler.removeCallbacks(loadTask);
        handler.postDelayed(loadTask, ms);
    }

    // The ad shows in this view of its own, which show() attaches with params.
    public void setContainers(View view, ViewGroup container, ViewGroup.LayoutParams params) {
        this.view = view;
        this.container = container;
        this.viewParams = params;
    }

    public void load() {
        if (loading || ready) {
            return;
        }
        loading = true;
        if (ad != null) {
            ad.destroy();
        }
        // Uses the activity and params from init; before init both are still null.
        ad = new UnifiedVivoNativeExpressAd(activity, adParams, adListener);
        ad.loadAd();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShown() {
        return shown;
    }

    // Does nothing until the ad is ready; onAdShow follows once the ad view is on screen.
    public void show() {
        if (!ready || adView == null) {
            return;
        }
        // A view set by setContainers is added to the activity content through the SDK manager
        // before the ad view goes in.
        if (view != null) {
            GalleFenSdkManager.getInstance().GameAdSdk().addViewToContent(view, viewParams);
        }
        // A view can have only one parent, so adView is detached from any earlier one, and
        // removeAllViews clears a previous ad from the container.
        removeFromParent(adView);
        container.removeAllViews();
        container.addView(adView);
    }

    // Drops the ad; a reload follows after the reload delay.
    public void destroyAd() {
        drop(true);
    }

    // Drops the ad and any pending load, for good.
    public void destroyAll() {
        handler.removeCallbacks(loadTask);
        drop(false);
    }

    // Takes the ad off screen and destroys it. The callback hears onClose if it was shown.
    private void drop(boolean reload) {
        // Read before the reset below, since onClose must go out only when the ad had really been
        // on screen.
        boolean wasShown = shown;
        removeFromParent(adView);
        removeFromParent(view);
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        adView = null;
        loading = false;
        ready = false;
        shown = false;
        if (wasShown && callback != null) {
            callback.onClose();
        }
        // With reloadDelay 30000 a fresh load runs 30 seconds after the drop; the default -1, or
        // the false from destroyAll, posts nothing.
        if (reload && reloadEnabled && reloadDelay >= 0) {
            handler.removeCallbacks(loadTask);
            handler.postDelayed(loadTask, reloadDelay);
        }
    }

    protected void removeFromParent(View v) {
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
