/*
 * Runs the game's ad placements and decides when each one appears, based on level and step counts
 * checked against AdConfig rules. setActivity builds the banner, a pool of native inserts keyed by
 * ad id, a fixed banner, a floating icon, a normal interstitial, a video interstitial and a reward
 * video, then starts a repeating timer. Game hooks such as onGameStep, onLevelProgress,
 * tryShowVideo and tryShowClickVideo route to showInsertAdDelayed, showInsertVideoAd or the reward
 * video. Insert outcomes go through notifyInsertResult to the single handler set by
 * setInsertCallback. The splash is rebuilt on each showSplash, and its skip countdown is paused
 * and resumed through setAdVisible.
 */
package ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallefen.jni.CompletionHandler;
import com.gallefen.jni.GalleFenSDKBaseApplication;
import com.gallefen.jni.GalleFenSdkManager;
import com.calretro.base.AdCallbacks;
import com.calretro.config.AppConfig;
import com.calretro.config.AD_TYPE;

import app.log.Logger;

import app.settings.PairConfig;
import app.settings.ThresholdConfig;
import app.utils.PrefStore;
import app.utils.RandomUtil;
import app.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gets its activity field and its removeFromParent and addViewToContent helpers from AdCallbacks.
 * Most view work here is posted to the UI thread or the main looper, because callers, including
 * the timer thread, may run elsewhere.
 */
public class GameAdController extends AdCallbacks {
    private AD_TYPE adType = AD_TYPE.NATIVE_BANNER;
    private boolean adAllowed = true;
    private DefaultNativeTemplateAd bannerAd;
    private NativeTemplateAd splashAd;
    private InterstitialAd videoInsertAd, normalInsertAd;
    private RewardVideoAd videoAd;
    /**
     * Maps each ad id from the comma list in AppConfig to its insert ad. If an id is repeated,
     * only the last ad built for it stays in the map.
     */
    private Map<String, NativeTemplateAd> insertAds = new HashMap<>();
    private NormalBannerAd fixedAd;
    private FloatIconAd iconAd;

    /**
     * Overlay roots are inflated once per init and reused, so each show detaches the root before
     * adding it again.
     */
    private ViewGroup bannerView;
    private ViewGroup splashView;
    private ViewGroup insertAdView;
    private ViewGroup insertContainer;
    private RelativeLayout ageTipsView;

    /**
     * Built only by initRewardAd. It shows itself from onLoad as soon as it is ready.
     */
    private SplashAd2 rewardAd;

    private TextView skipText;
    private ValueAnimator countdownAnimator;

    /**
     * Attaches the splash view and shows the ad. It only acts if the ad reports ready. The view is
     * detached first so it can be added again without already having a parent.
     */
    private void showSplashView(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(splashAd != null && splashAd.isReady()){
                    removeFromParent(splashView);
                    addViewToContent(splashView, splashParams);
                    splashAd.show();
                }
            }
        });
    }
    /**
     * Cancelling first fires the cancel path of the countdown listener, so the end callback
     * returns early and does not call releaseSplash a second time. Nulling both fields makes later
     * pause, resume and show calls skip them.
     */
    private void releaseSplash(){
        if(countdownAnimator != null){
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
        if(splashAd != null){
            splashAd.destroyAll();
            splashAd = null;
        }
    }
    /**
     * Rounds the remaining seconds up, so the label never shows 0 while time is left. For example,
     * progress 0.43 of 5 s is 2.15, shown as 3.
     */
    private void updateSkipText(){
        skipText.setText("点击跳过 " + (int) Math.ceil(skipProgress * skipDelay) + "s");
    }
    /**
     * The fraction of the countdown still left, from 1 down to 0. It is written back on every
     * animator frame, so a countdown started again resumes from the same point.
     */
    private float skipProgress = 1.0f;
    private float skipDelay = 5f; //delay
    /**
     * ValueAnimator fires onAnimationEnd right after onAnimationCancel. This flag lets the end
     * handler tell a cancel from a natural finish, and it resets itself so the next finish counts.
     */
    private boolean cancelled;
    /**
     * Runs the animator from skipProgress down to 0 over skipProgress × skipDelay seconds, so the
     * countdown rate stays fixed. For example, progress 0.6 with 5 s runs 0.6→0 over 3000 ms.
     */
    private void startCountdown(){
        skipText.setVisibility(View.VISIBLE);
        // Only one animator may drive skipProgress. Cancelling the old one sets and then clears
        // cancelled, so the splash is not released.
        if(countdownAnimator != null){
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
        countdownAnimator = ValueAnimator.ofFloat(skipProgress, 0.0f);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration((long) (skipProgress * skipDelay * 1000));
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                skipProgress = (float) animation.getAnimatedValue();
                updateSkipText();
            }
        });
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(cancelled) {
                    cancelled = false;
                    return;
                }
                // Only a countdown that runs out without a cancel destroys the splash ad.
                // Detaching the view is left to the ad's onClose.
                releaseSplash();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        countdownAnimator.start();
        // If the ad is hidden when the countdown starts, it freezes at once and waits for
        // setAdVisible(true).
        if(!visible.get()){
            pauseCountdown();
        }
    }
    /**
     * Animator pause and resume exist only from API 19. On older devices the countdown keeps
     * running, and any error here is swallowed.
     */
    private void pauseCountdown(){
        try {
            if(countdownAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                countdownAnimator.pause();
            }
        } catch (Throwable e) {
        }
    }
    private void resumeCountdown(){
        try {
            if(countdownAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                countdownAnimator.resume();
            }
        } catch (Throwable e) {
        }
    }
    /**
     * Stores the flag that startCountdown reads, then pauses or resumes whatever countdown is
     * running now.
     */
    public void setAdVisible(boolean visible){
        this.visible.set(visible);
        if(!this.visible.get()){
            pauseCountdown();
        }else{
            resumeCountdown();
        }
    }
    /**
     * Starts true, so a countdown started before any setAdVisible call runs normally.
     */
    private AtomicBoolean visible = new AtomicBoolean(true);

    private WindowManager.LayoutParams splashParams, insertParams, bannerParams;
    private ImageView bannerCloseButton;
    private ImageView insertCloseButton;
    private ImageView insertWhiteBlock;
    /**
     * Holds only one handler. Each setInsertCallback replaces the previous one, and results are
     * dropped while it is null.
     */
    private CompletionHandler<Integer> closeHandler;

    public void setInsertCallback(CompletionHandler<Integer> handler){
        this.closeHandler = handler;
    }

    // 0: no ad, 1: shown, 2: closed
    public void notifyInsertResult(int result){
        if(closeHandler != null) this.closeHandler.complete(result);
    }

    /**
     * Each show is recorded on splashAdCtrl. This ad is separate from the native splash built by
     * showSplashAd.
     */
    public void initRewardAd(Activity context) {
        rewardAd = new SplashAd2();
        rewardAd.init(context, AppConfig.splashAdId, GalleFenSDKBaseApplication.isLand);
        rewardAd.setListener(new AdBase.AdListener() {
            @Override
            public void onShow(boolean show, String id) {
                if (show) {
                    AdConfig.getInstance().splashAdCtrl.recordShown();
                }
            }

            @Override
            public void onLoad(boolean ready, String id) {
                if (ready) {
                    rewardAd.show();
                }
            }

            @Override
            public void onEvent(int msg) {
                if (msg == 3 || msg == 4) {
                    rewardAd.release();
                }
            }
        });
        rewardAd.load();
    }

    /**
     * Only builds layout params. The ad is loaded by showIconAd.
     */
    public void initIconAd(){
        iconAd = new FloatIconAd();
        iconAd.buildParams();
    }

    /**
     * The banner root is full-size but anchored to the bottom. FLAG_NOT_FOCUSABLE keeps key focus
     * with the game window underneath.
     */
    public void initBannerAd() {
        bannerView = (ViewGroup) LayoutInflater.from(GalleFenSdkManager.mActivity).inflate(ResourceUtil.getLayoutId(GalleFenSdkManager.mActivity, "native_template_banner_ad"), null);
        bannerCloseButton = bannerView.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_close"));
        ViewGroup container = bannerView.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_container"));
        bannerParams = new WindowManager.LayoutParams();
        bannerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        bannerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bannerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // The cutout mode exists only from API 28. It lets the overlay extend into short-edge
        // display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bannerParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        bannerParams.format = PixelFormat.TRANSLUCENT;

        String adId = AppConfig.nativeTemplateBannerAdId;
        this.bannerAd = new DefaultNativeTemplateAd();
        // The banner template height is fixed at 50.
        bannerAd.setExpressHeight(50);
        bannerAd.init(GalleFenSdkManager.mActivity, adId, container, bannerParams, new NativeTemplateAd.NativeTemplateCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onClose() {
                // Closing only detaches the view. The ad object is kept for the next
                // showNativeBanner.
                GalleFenSdkManager.getInstance().GameAdSdk().removeFromParent(bannerView);
            }

            @Override
            public void onLoaded() {

            }
        });
        bannerAd.setReloadDelay(-1);
        bannerAd.load();
    }

    /**
     * All inserts in the pool share one root view, close button and container, so only one can be
     * on screen at a time.
     */
    public void initInsertAds() {
        insertAdView = (ViewGroup) LayoutInflater.from(GalleFenSdkManager.mActivity).inflate(ResourceUtil.getLayoutId(GalleFenSdkManager.mActivity, "native_template_insert_ad"), null);
        insertContainer = insertAdView.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_container"));
        insertCloseButton = insertAdView.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_close"));
        insertWhiteBlock = insertAdView.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_white_block"));
        insertParams = new WindowManager.LayoutParams();
        insertParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        insertParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        insertParams.gravity = Gravity.CENTER;
        insertParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            insertParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        insertParams.format = PixelFormat.TRANSLUCENT;

        // these apps place the insert ad at the bottom
        if(3210 == AppConfig.gallefenAppId||3858 == AppConfig.gallefenAppId){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) insertContainer.getLayoutParams();
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // dpToPx reads activity here, so setActivity must set it before this runs.
            lp.bottomMargin = dpToPx(activity, 150.f);
            insertContainer.setLayoutParams(lp);
        }

        String insertIds = AppConfig.nativeTemplateInsertAdId;
        // For example, "a,b#2" builds two ads: "a" keeps its default type and "b" gets
        // setAdType(2). A non-numeric suffix makes Integer.valueOf throw.
        String[] ids = insertIds.split(",");
        int i = 0;
        for (String entry : ids) {
            // each entry is "adId" or "adId#adType"
            String[] split = entry.split("#");
            String id = split[0];
            NativeTemplateAd item = new NativeTemplateAd();
            if(split.length > 1){
                int adType = Integer.valueOf(split[1]);
                item.setAdType(adType);
            }
            item.init(GalleFenSdkManager.mActivity, id, insertContainer, insertParams, new NativeTemplateAd.NativeTemplateCallback() {
                @Override
                public void onShow() {
                    notifyInsertResult(1);
                    // A splash still on screen is brought back above the newly shown insert.
                    if(splashAd != null && splashAd.isShown()){
                        splashView.bringToFront();
                    }
                }

                @Override
                public void onClose() {
                    notifyInsertResult(2);
                    GalleFenSdkManager.getInstance().GameAdSdk().removeFromParent(insertAdView);
                }

                @Override
                public void onLoaded() {

                }
            });
            // When ads are enabled, each insert gets its own inflated view with its close button
            // hidden. It reloads every nativeAdCtrl.first seconds, and start times are staggered
            // 500 ms apart, so the third entry starts at 1000 ms.
            if(AdConfig.enabled){
                ViewGroup insertView = (ViewGroup) LayoutInflater.from(GalleFenSdkManager.mActivity).inflate(ResourceUtil.getLayoutId(GalleFenSdkManager.mActivity, "native_template_insert_ad"), null);
                insertView.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_close")).setVisibility(View.GONE);
                ViewGroup container = insertView.findViewById(ResourceUtil.getViewId(GalleFenSdkManager.mActivity, "template_container"));

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.gravity = Gravity.CENTER;
                item.setContainers(insertView, container, params);
                item.setReloadDelay(AdConfig.getInstance().nativeAdCtrl.first * 1000);
                item.scheduleReload(i * 500);
            }else{
                item.setReloadDelay(-1);
                item.load();
            }
            insertAds.put(id, item);
            i++;
        }
    }

    public void initFixedAd() {
        this.fixedAd = new NormalBannerAd();
        fixedAd.buildAdParams();
        fixedAd.loadAd();
    }
    public void showSplash(String position){
        // When ads are disabled the call does nothing, and no result is reported.
        if(AdConfig.enabled){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSplashAd();
                }
            });
        }
    }
    /**
     * Rebuilds the splash view, params and ad on every call, and resets the countdown to a full 5
     * s.
     */
    private void showSplashAd(){
        skipProgress = 1.0f;
        skipDelay = 5f;
        splashView = (ViewGroup) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "native_templete_splash_ad"), null);
        skipText = splashView.findViewById(ResourceUtil.getViewId(activity, "splash_out"));
        skipText.setVisibility(View.GONE);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseSplash();
            }
        });
        ViewGroup container = splashView.findViewById(ResourceUtil.getViewId(activity, "template_container"));
        splashParams = new WindowManager.LayoutParams();
        splashParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        splashParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        splashParams.gravity = Gravity.CENTER;
        splashParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            splashParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        splashParams.format = PixelFormat.TRANSLUCENT;

        // Load attaches the view, show starts the countdown, and close detaches the view and
        // cancels the countdown without releasing the ad.
        NativeTemplateAd.NativeTemplateCallback callback = new NativeTemplateAd.NativeTemplateCallback() {
            @Override
            public void onLoaded() {
                showSplashView();
            }

            @Override
            public void onShow() {
                startCountdown();
            }

            @Override
            public void onClose() {
                Log.d("splash","native close");
                removeFromParent(splashView);
                if(countdownAnimator != null){
                    countdownAnimator.cancel();
                    countdownAnimator = null;
                }
            }
        };
        // Converts the screen size from pixels to dp for the template. For example, 1080×2340 px
        // at density 3.0 becomes 360×780.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        float density = outMetrics.density;
        width = (int) (width/density);
        height = (int) (height / density);

        splashAd = new NativeTemplateAd();
        splashAd.setExpressWidth(width);
        // In landscape only the width is set, and the template picks its own height.
        if(!GalleFenSDKBaseApplication.isLand){
            splashAd.setExpressHeight(height);
        }
        Log.d("splash","load~");
        splashAd.init(activity, AppConfig.nativeTemplateSplashAdId, container, splashParams, callback);
        splashAd.setAdType(333);
        splashAd.setReloadDelay(-1);
        // With reloading turned off, a splash loads once per showSplash.
        splashAd.setReloadEnabled(false);
        splashAd.load();
    }
    public void initVideoAd() {
        Logger.debug("initVideoAd");
        videoAd = new RewardVideoAd();
        videoAd.load();
    }

    public void initVideoInsert() {
        // Built with the video insert id and true; the normal insert uses false.
        videoInsertAd = new InterstitialAd(AppConfig.insertVideoAdId, true);
        videoInsertAd.load();
    }

    public void initNormalInsert() {
        normalInsertAd = new InterstitialAd(AppConfig.insertAdId, false);
        // Maps the interstitial's outcomes to notifyInsertResult codes: shown gives 1, finished
        // with hide gives 2, and any other finish gives 0.
        normalInsertAd.setCallback(new InterstitialAd.InterstitialCallback() {
            @Override
            public void onShow() {
                notifyInsertResult(1);
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onFinish(boolean hide, int showScene) {
                if(hide){
                    notifyInsertResult(2);
                }else{
                    //load failed
                    notifyInsertResult(0);
                }
            }
        });
        normalInsertAd.load();
    }
    /**
     * Shows the normal interstitial on the main thread after insertAdCtrl.timeout ms, if it was
     * created.
     */
    @Override
    public void onAdLoaded(String actor){
        // The actor value is only written to the log.
        Logger.debug("showNormalInsertAd-" + actor);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(normalInsertAd != null)normalInsertAd.show();
            }
        }, AdConfig.getInstance().insertAdCtrl.timeout);
    }
    /**
     * All checks run on the main looper after insertAdCtrl.timeout ms. Any native insert still on
     * screen is destroyed before readiness is checked. One ready native insert is picked at
     * random. Only when none is ready does the normal interstitial run. If that is also not ready,
     * 0 is reported and a new load starts.
     */
    public void showInsertAdDelayed(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //check if banner shown
                if(GalleFenSDKBaseApplication.isLand){
                    if(bannerAd.isShown()){
                        bannerAd.hide();
                    }
                }
                //check if insert shown
                if(normalInsertAd.isShowing()){
                    notifyInsertResult(1);
                    return;
                }
                ArrayList<String> availIds = new ArrayList<>();
                for(String id : insertAds.keySet()){
                    NativeTemplateAd ad = insertAds.get(id);
                    if(ad != null){
                        if(ad.isShown()){
                            // The insert is destroyed before isReady is checked, so its readiness
                            // is read after the destroy.
                            ad.destroyAd();
                        }
                        if(ad.isReady()){
                            availIds.add(id);
                        }
                    }
                }
                // The first value of insertAdCtrl2 is passed to RandomUtil.chance to decide
                // whether the close button shows. An empty array hides it.
                int[] ctrlParams = AdConfig.getInstance().getIntArray("insertAdCtrl2" );
                boolean showClose = (ctrlParams.length > 0 && RandomUtil.chance(ctrlParams[0]));
                int availCount = availIds.size();
                boolean nativeAdUsed = false;
                if(availCount > 0){
                    String[] arr = availIds.toArray(new String[availCount]);
                    String adId = RandomUtil.pickDistinct(arr, 1).get(0);
                    NativeTemplateAd ad = insertAds.get(adId);
                    nativeAdUsed = true;
                    if(!AdConfig.enabled || !showClose){
                        insertCloseButton.setVisibility(View.GONE);
                        insertWhiteBlock.setVisibility(View.GONE);
                    }else{
                        insertCloseButton.setVisibility(View.VISIBLE);
                        insertWhiteBlock.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) insertCloseButton.getLayoutParams();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) insertWhiteBlock.getLayoutParams();
                        // Mode 2 puts the close button at the container's bottom (40 dp up, 15 dp
                        // in) and the white block at its top (8 dp). The other modes swap them.
                        // Modes 1 and 3 set the block's bottom margin to 50 or 10 dp, and any
                        // other mode keeps the current margin.
                        if(ad.mode == 2){
                            lp0.removeRule(RelativeLayout.ALIGN_TOP);
                            lp0.addRule(RelativeLayout.ALIGN_BOTTOM, insertContainer.getId());
                            lp0.bottomMargin = dpToPx(activity, 40.f);
                            lp0.rightMargin = dpToPx(activity, 15);
                            lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
                            lp.addRule(RelativeLayout.ALIGN_TOP, insertContainer.getId());
                            lp.topMargin = dpToPx(activity, 8.f);
                        }else{
                            lp0.removeRule(RelativeLayout.ALIGN_BOTTOM);
                            lp0.addRule(RelativeLayout.ALIGN_TOP, insertContainer.getId());
                            lp0.topMargin = dpToPx(activity, 0);
                            lp0.rightMargin = dpToPx(activity, 0);
                            lp.removeRule(RelativeLayout.ALIGN_TOP);
                            lp.addRule(RelativeLayout.ALIGN_BOTTOM, insertContainer.getId());
                            if(ad.mode == 1){
                                lp.bottomMargin = dpToPx(activity, 50.f);
                            }else if(ad.mode == 3){
                                lp.bottomMargin = dpToPx(activity, 10.f);
                            }
                        }
                        insertCloseButton.setLayoutParams(lp0);
                        insertWhiteBlock.setLayoutParams(lp);
                    }
                    // The shared root is detached first, so adding it again never fails because it
                    // still has a parent.
                    GalleFenSdkManager.getInstance().GameAdSdk().removeFromParent(insertAdView);
                    GalleFenSdkManager.getInstance().GameAdSdk().addViewToContent(insertAdView, insertParams);
                    ad.show();
                }
                if(!nativeAdUsed){
                    // If the fallback is not ready, 0 is reported at once and a load starts for
                    // the next attempt.
                    if(normalInsertAd.isReady()){
                        normalInsertAd.show();
                    } else{
                        notifyInsertResult(0);
                        normalInsertAd.load();
                    }
                }
            }
        }, AdConfig.getInstance().insertAdCtrl.timeout);
    }

    public void showInsertAd(String position, int type) {
        showInsertAdDelayed();
    }

    /**
     * The callback always receives 0. This happens at once if a video insert is already showing,
     * otherwise when the ad finishes. A null callback also detaches the one set by an earlier call.
     */
    public void showInsertVideoAd(String position, CompletionHandler<Integer> callback) {
        Logger.debug("showInsertVideoAd");
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoInsertAd.isShowing()) {
                    if (callback != null) {
                        callback.complete(0);
                    }
                } else {
                    if (callback != null) {
                        // A new callback replaces the one on the shared video insert, so a
                        // callback left from an earlier call stops firing.
                        videoInsertAd.setCallback(new InterstitialAd.InterstitialCallback() {
                            @Override
                            public void onFinish(boolean hide, int showScene) {
                                callback.complete(0);
                            }

                            @Override
                            public void onLoaded() {
                            }

                            @Override
                            public void onShow() {
                            }
                        });
                    } else {
                        videoInsertAd.setCallback(null);
                    }
                    videoInsertAd.show();
                }
            }
        });
    }

    private NativeAdItem helper;

    @Override
    public void setActivity(Activity activity) {
        // super runs first so activity is set before the init calls below use it.
        super.setActivity(activity);
        NativeAdManager.getInstance().init(activity);
        initBannerAd();
        initInsertAds();
        initFixedAd();
        initIconAd();
        initNormalInsert();
        initVideoInsert();
        initVideoAd();

        //timer
        startTimer();
    }

    public boolean isAdEnabled(){
        return AdConfig.enabled;
    }

    public void tryShowVideo(int step, CompletionHandler<Integer> callback) {
        // The callback goes into the shared static slot, where later reward calls overwrite it.
        // The reward-video branch leaves its completion to whatever reads that slot.
        AdCallbacks.rewardCallback = callback;
        if (AdConfig.enabled) {
            GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThresholdConfig ctrl = AdConfig.getInstance().finishRuleOneCtrl;
                    int startStep = ctrl.first;
                    int interval = ctrl.second;
                    // For example, with first 3 and second 2, steps 3, 5 and 7 pass and step 4
                    // gets 0. isFourthValid then picks the reward video over the video insert.
                    if (!matchesInterval(step, startStep, interval) || !ctrl.isThirdValid()) {
                        AdCallbacks.rewardCallback.complete(0);//have no ad
                        return;
                    } else {
                        if (ctrl.isFourthValid()) {
                            videoAd.show();
                        } else {
                            showInsertVideoAd("111", AdCallbacks.rewardCallback);
                        }
                    }
                }
            });
        } else {
            AdCallbacks.rewardCallback.complete(0);
        }
    }
    /**
     * ageLimit 12 and 16 pick their own drawable, and any other value uses the 8 image. A
     * negative topDp or rightDp keeps the layout's margin. Each call adds a new view, and
     * hideAgeTips removes only the latest one.
     */
    public void showAgeTips(Activity activity, int ageLimit,int topDp,int rightDp,boolean timeDismiss){
        ageTipsView = (RelativeLayout)activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "btn_age_tips"), null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The tip goes straight into the activity's content through addContentView, not through
        // the overlay helper.
        activity.addContentView(ageTipsView, lp);
        ImageView ageIcon = ageTipsView.findViewById(ResourceUtil.getViewId(activity,"btn_icon_1"));
        ageIcon.setOnClickListener(v -> {
            GalleFenSdkManager.getInstance().showWebTipsActivity("ageTips.html");
        });
        int ageTipRes = ageLimit == 12 ? ResourceUtil.getDrawableId(activity,"age_tip_12") : ageLimit == 16 ?
                ResourceUtil.getDrawableId(activity,"age_tip_16") : ResourceUtil.getDrawableId(activity,"age_tip_8");
        ageIcon.setBackgroundResource(ageTipRes);
        RelativeLayout contentView = ageTipsView.findViewById(ResourceUtil.getViewId(activity,"content_view"));
        RelativeLayout.LayoutParams lpContent = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
        if(topDp >= 0){
            lpContent.topMargin = dpToPx(activity,topDp);
        }
        if(rightDp >= 0){
            lpContent.rightMargin = dpToPx(activity,rightDp);
        }
        if(timeDismiss){
            // After 3 s this removes whatever view ageTipsView holds at that moment. If another
            // showAgeTips ran in between, the newer view is removed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideAgeTips();
                }
            }, 3000);
        }
    }
    public void hideAgeTips(){
        removeFromParent(ageTipsView);
    }
    @Override
    public void setRewardCallback(String action, CompletionHandler<Integer> callback) {
        // Unlike tryShowVideo, this shows the reward video without checking AdConfig or any step
        // rule.
        AdCallbacks.rewardCallback = callback;
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("showVideoAd");
                videoAd.show();
            }
        });
    }

    public boolean isVideoButtonVisible() {
        // The first value of videobthCtrl hides the button only while ads are enabled. For
        // example, [0] gives false when enabled and true when disabled. An empty array gives true.
        int[] ctrl = AdConfig.getInstance().getIntArray("videobthCtrl");
        if (ctrl.length > 0) {
            Log.d("Video", "hide:" + (ctrl[0] == 0));
            return !AdConfig.enabled || (ctrl[0] != 0);
        }
        return true;
    }

    public void showBannerAd(String position, AD_TYPE type) {
        Logger.debug("showBannerAd:" + type);
        switch (type) {
            case NATIVE_BIG:
            case NATIVE_BANNER:
                // Every case that doesn't reach showNativeBanner falls back to onAdError, which
                // may show the fixed banner.
                if (AdConfig.enabled) {
                    showNativeBanner();
                    break;
                }
                onAdError(position);
                break;
            default:
                onAdError(position);
                break;
        }
    }

    public void onLevelProgress(int number) {
        if (AdConfig.enabled) {
            Logger.debug("end~");
            ThresholdConfig c1 = AdConfig.getInstance().finishRuleOneCtrl;
            ThresholdConfig c2 = AdConfig.getInstance().finishRuleTwoCtrl;
            int s1 = c1.first;
            int i1 = c1.second;
            int s2 = c2.first;
            int i2 = c2.second;
            // Levels below first get no insert. For example, with s1=5, i1=3, s2=20 and i2=2,
            // levels 5, 8, 11, 14 and 17 use rule one, and levels 20, 22, 24 and so on use rule
            // two.
            if (number >= s1 && number < s2) {
                if (isMultiple(number - s1, i1)) {
                    // isThirdValid picks the native insert path, and otherwise a video insert is
                    // shown with no callback.
                    if (c1.isThirdValid()) {
                        showInsertAdDelayed();
                    } else {
                        showInsertVideoAd("213", null);
                    }
                }
            } else if (number >= s2) {
                if (isMultiple(number - s2, i2)) {
                    if (c2.isThirdValid()) {
                        showInsertAdDelayed();
                    } else {
                        showInsertVideoAd("214", null);
                    }
                }
            }
            PairConfig splashConf = AdConfig.getInstance().finishSplashCtrl;
            // isActive is checked first, so a disabled splash rule never evaluates the modulo.
            if (splashConf.isActive() && number%splashConf.second == 0){
                showSplash("213");
            }
        }
    }

    public void onGameStep(int step) {
        if (AdConfig.enabled) {
            Logger.debug("start~");
            ThresholdConfig c = AdConfig.getInstance().startGameCtrl;
            // For example, with first 2 and second 5, steps 2, 7 and 12 trigger an insert.
            if (matchesInterval(step, c.first, c.second)) {
                if (c.isThirdValid()) {
                    showInsertAdDelayed();
                } else {
                    //show insert video
                    showInsertVideoAd("201", null);
                }
            }
        }
    }

    /**
     * If the array is short, these defaults apply: limitStep 1, daily 0, total 100.
     */
    public void tryShowClickVideo(int step, CompletionHandler<Integer> callback) {
        AdCallbacks.rewardCallback = callback;
        if (AdConfig.enabled) {
            GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int[] ctrl = AdConfig.getInstance().getIntArray("clickFHShowAd");
                    int limitStep = 1;
                    int daily = 0, total = 100;
                    if (ctrl.length > 0) {
                        limitStep = ctrl[0];
                    }
                    if (ctrl.length > 1) {

                        daily = ctrl[1];
                    }
                    if (ctrl.length > 2) {
                        total = ctrl[2];
                    }
                    // With the defaults, daily 0 is passed to chance, and step must be at least 1
                    // before the video paths are tried. If the reward video is not picked, the
                    // video insert runs with the same callback.
                    if (step < limitStep || !RandomUtil.chance(daily)) {
                        AdCallbacks.rewardCallback.complete(0);
                        return;
                    } else if(RandomUtil.chance(total)){
                        videoAd.show();
                    } else{
                        showInsertVideoAd("222", AdCallbacks.rewardCallback);
                    }
                }
            });
        } else {
            AdCallbacks.rewardCallback.complete(0);
        }
    }

    public void showNativeBanner() {
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adAllowed = true;
                // An already visible banner is left as it is, and no close-button roll is made.
                if (bannerAd.isShown()) {
                    return;
                }
                if (bannerAd.isReady()) {
                    int[] ctrlParams = AdConfig.getInstance().getIntArray("insertAdCtrl2");
                    boolean showClose = (ctrlParams.length > 0 && RandomUtil.chance(ctrlParams[0]));
                    if (AdConfig.enabled && showClose) {
                        if (bannerCloseButton != null)
                            bannerCloseButton.setVisibility(View.VISIBLE);
                    } else {
                        if (bannerCloseButton != null) bannerCloseButton.setVisibility(View.GONE);
                    }
                    GalleFenSdkManager.getInstance().GameAdSdk().removeFromParent(bannerView);
                    GalleFenSdkManager.getInstance().GameAdSdk().addViewToContent(bannerView, bannerParams);
                    bannerAd.show();
                } else {
                    // A banner that is not ready falls back to the fixed banner through onAdError.
                    onAdError("");
                }
            }});
    }
    public void showIconAd(String position, int x, int y) {
        if (!AdConfig.enabled) return;
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-positive x keeps the previous position, and y is then ignored. Each call
                // loads the icon again.
                if (x > 0) {
                    iconAd.setPosition(x, y);
                }
                iconAd.load();
            }
        });
    }

    @Override
    public void onAdError(String actor) {
        //show when time limit allows
        if (!canShowAd()) return;
        adAllowed = true;
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fixedAd.showBanner();
            }
        });
    }

    @Override
    public void onAdClosed(String actor){
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the fixed banner is closed. The native banner and inserts are left as they
                // are.
                fixedAd.close();
            }
        });
    }

    private boolean canShowAd() {
        if (AdConfig.enabled) {
            return true;
        }
        long timeShowAd = PrefStore.getInstance(GalleFenSdkManager.mActivity).getLong("TimeShowAd", 0);
        Logger.debug("timeShowAd:" + timeShowAd);
        // Used only when ads are disabled. A stored -1 always allows the fixed banner. Otherwise
        // the value must be at least 30, so a missing key (0) or 29 blocks it.
        if (timeShowAd == -1L) {
            return true;
        }
        return timeShowAd >= 30L;
    }

    private void clearTimeShowAd() {
        PrefStore.getInstance(GalleFenSdkManager.mActivity).remove("TimeShowAd");
    }

    public void hideIconAd(String position) {
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iconAd.destroy();
            }
        });
    }

    public void showInsertAdIfReady() {
        // When the rule fails, 0 is reported at once with no delay.
        if (AdConfig.enabled && AdConfig.getInstance().insertAdCtrl.isThresholdValid()) {
            showInsertAdDelayed();
        }else{
            notifyInsertResult(0);
        }
    }

    /**
     * Does the same as suspendAds except that adAllowed is left unchanged.
     */
    public void stopAds() {
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fixedAd.close();
                bannerAd.hide();
            }
        });
    }

    public void suspendAds() {
        // showNativeBanner and onAdError set this back to true.
        adAllowed = false;
        GalleFenSdkManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fixedAd.close();
                bannerAd.hide();
            }
        });
    }

    /**
     * Each ad is released only if its init ran. The timed inserts stop for good.
     */
    @Override
    public void release() {
        // A cancelled java.util.Timer cannot schedule again, so the timed inserts stay off even if
        // setActivity runs again.
        timer.cancel();
        if (fixedAd != null)
            fixedAd.release();
        if (normalInsertAd != null)
            normalInsertAd.release();
        if (videoInsertAd != null)
            videoInsertAd.release();
        if (videoAd != null)
            videoAd.release();
        if(bannerAd != null)bannerAd.destroyAd();
        // Native inserts are destroyed but stay in the map, so a later showInsertAdDelayed still
        // sees them and checks isReady.
        for(String id : insertAds.keySet()){
            NativeTemplateAd ad = insertAds.get(id);
            if(ad != null){
                ad.destroyAd();
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    private int dpToPx(Context context, float dp) {
        float scale  = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 15 dp at density
        // 2.75 is 41.25, which gives 41.
        return  (int)(dp * scale + 0.5f);
    }

    // value is at least start and lies on the interval grid from start
    private boolean matchesInterval(int value, int start, int interval) {
        // For example, with start 3 and interval 4, the values 3, 7 and 11 match, while 2 and 5
        // don't.
        return value >= start && (value - start) % interval == 0;
    }

    private boolean isMultiple(int value, int interval) {
        // Callers pass number minus a start that has already been checked to be no greater, so the
        // value is never negative.
        return value % interval == 0;
    }

    private void startTimer() {
        // The same number of seconds is both the first delay and the period. For example, 90 ticks
        // at 90 s, 180 s and so on. A value of 0 or less starts no timer.
        long delay = AdConfig.getInstance().timedInsertCtrl.second * 1000;
        if(delay > 0){
            timer.schedule(tickTask,delay, delay);
        }
    }
    /**
     * Counts only ticks that pass both checks, so the video rotation is based on ticks that
     * actually showed something.
     */
    private int tickCount = 0;
    private final TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            // The task runs on the Timer's own thread. Both show paths post their view work to the
            // main thread.
            if (!AdConfig.enabled) return;
            if(!AdConfig.getInstance().timedInsertCtrl.isLevelValid())return;
            tickCount++;
            // every n-th tick shows an insert video instead of an insert ad
            int ctrl = AdConfig.getInstance().timedInsertCtrl.third;
            // With third 3, ticks 3, 6 and 9 show an insert video and the rest show an insert
            // ad. A value of 0 always shows an insert ad.
            if (ctrl == 0 || tickCount % ctrl != 0) {
                showInsertAdDelayed();
            }else{
                showInsertVideoAd("221", null);
            }
        }
    };

    /**
     * new Timer() starts a non-daemon background thread as soon as the controller is built. Only
     * the cancel in release ends that thread.
     */
    private final Timer timer = new Timer();
}
