/*
 * Application that, on startup, loads the app config, initializes the vivo union SDK with the
 * stored privacy-consent flag, sets a hidden-API warning flag by reflection and registers activity
 * lifecycle callbacks, but on Android 9 and later only when running in the main process. The
 * callbacks keep a count of started activities, a cold-start flag and whether the main game
 * activity has been reached. Together these decide a hot start: the app returns from the
 * background to the game. On a hot start, if the splash controller allows it, a splash ad is
 * loaded and shown. canShowHotSplashActivity blocks overlapping splashes until the ad ends.
 */
package com.gallefen.jni;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.gallefen.activity.PrivacyActivity;
import com.calretro.config.AppConfig;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import ads.AdBase;
import ads.AdConfig;
import ads.SplashAd2;
import app.utils.AppUtil;
import app.utils.PrefStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GalleFenSDKBaseApplication extends MultiDexApplication {
    /**
     * Static and set by subclasses before super.onCreate(); it is later passed to SplashAd2.init
     * to choose the splash orientation.
     */
    public static boolean isLand = false;
    public static boolean miSplashEnd = false;
    private static final String TAG = "SdkApplication";

    /**
     * Assigned in onCreate, so getAppContext returns null before the application has been created.
     */
    private static Context context;                 //获取全局Context
    private boolean isColdStart = true;             //是否是冷启动标识
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so 0 means no
     * activity is visible and the app is in the background.
     */
    private int activityStartNum = 0;          //当前活动程序启动的Activity数量
    private long leaveAppTime = 0;                  //离开app的时间点
    public boolean hasJumpMainActivity = false;     //是否已进入主activity
    private SplashAd2 splashAdBase;                 //普通开屏广告
    /**
     * Set false once a splash shows successfully and set back to true only when that ad reports
     * event 3 or 4.
     */
    private boolean canShowHotSplashActivity = true;//是否可显示热启动开屏广告

    /**
     * 获取全局Context
     */
    public static Context getAppContext() {
        return GalleFenSDKBaseApplication.context;
    }

    @Override
    public void onCreate() {
        super.onCreate();              //一定放在最上面
        context = getApplicationContext();
        // 判断是否在当前进程
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The package name equals the process name only in the default process, so secondary
            // processes skip SDK setup; a null result from getProcessName also fails equals and
            // skips it.
            if (getApplicationInfo().packageName.equals(getProcessName(this))) {
                initGalleFenSDK();         //初始化SDK
            }
        } else {
            // Below Android 9 there is no process check, so setup runs in every process of the
            // app.
            initGalleFenSDK();           //初始化SDK
        }
    }

    /**
     * get the process name by the context
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process by matching its pid among the running app processes.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }


    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

            // Counted before the hot-start check: returning from the background takes the count
            // from 0 to 1, which isHotStart requires.
            activityStartNum++;

            // Must run before isHotStart, because it is what sets hasJumpMainActivity.
            isMainActivity(activity);                  //判断是否为程序主Activity
            // Example: the game activity is backgrounded (count 0), then restarted: count becomes
            // 1, isColdStart is already false and hasJumpMainActivity is true, so a splash is
            // requested. The privacy page never triggers one.
            if (isHotStart() && AdConfig.getInstance().splashAdCtrl.shouldShow()
                && !(activity instanceof PrivacyActivity)                        //不是隐私协议页面,且当前可展示热启动开屏广告
                && canShowHotSplashActivity) {
                showNormalSplashAd(activity);                                    //展示热启动普通开屏广告
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Cleared on the first resume; the first onActivityStarted of a cold launch runs
            // before this, so that launch never counts as hot.
            if (isColdStart) {
                isColdStart = false;           //isColdStart变量解冻
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartNum--;          //当前活动程序启动的Activity数量减一
            // Records the moment the last visible activity stops.
            if (activityStartNum == 0) {
                leaveAppTime = System.currentTimeMillis(); //离开app的时间点
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * 初始化SDK
     */
    private void initGalleFenSDK() {
        // Config is loaded first, because initUnionSdk reads AppConfig.appId from it.
        AppConfig.loadConfig(this);
        initUnionSdk();

        closeAndroidPDialog();
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks); //注册页面生命周期回调
    }


    private void initUnionSdk() {
        Log.d("vivo-initApp", "initApp");
        String key = AppConfig.appId;
        // Defaults to false until the user's consent has been stored, and the SDK is told whether
        // privacy was passed.
        boolean isPrivacyOk = PrefStore.getInstance(this).getBoolean("isPrivacyOk", false);
        VivoConfigInfo configInfo = new VivoConfigInfo();
        configInfo.setPassPrivacy(isPrivacyOk);
        VivoUnionSDK.initSdk(this, key, false, configInfo);
    }

    /**
     * 子类可在此判断是否为程序主Activity
     */
    public void isMainActivity(Activity activity) {
        // The activity's fully qualified class name must exactly match the "game.activity"
        // meta-data value; once set, the flag is never cleared.
        if (activity.getClass().getName().equals(AppUtil.getMetaData(this, "game.activity"))) {
            hasJumpMainActivity = true;
        }
    }


    /**
     * 展示普通开屏广告
     */
    private void showNormalSplashAd(Activity activity) {
        // A new ad replaces the field on each hot start; the listener callbacks act on whatever
        // the field holds when they run.
        splashAdBase = new SplashAd2();
        splashAdBase.init(activity, AppConfig.splashAdId, isLand);
        splashAdBase.setListener(new AdBase.AdListener() {
            @Override
            public void onLoad(boolean isSuccess, String message) {
                // Shown only after a successful load; a failed load leaves
                // canShowHotSplashActivity true, so the next hot start tries again.
                if (isSuccess) {
                    splashAdBase.show();        //展示
                }
            }

            @Override
            public void onShow(boolean isSuccess, String message) {
                if (isSuccess) {
                    // Blocks further hot-start splashes while this one is up and records the show
                    // with the splash controller that gates shouldShow.
                    canShowHotSplashActivity = false;
                    AdConfig.getInstance().splashAdCtrl.recordShown();
                }
            }

            @Override
            public void onEvent(int eventId) {
                // Only events 3 and 4 release the ad and re-enable hot-start splashes; other event
                // ids are ignored.
                if (eventId == 3 || eventId == 4) {
                    splashAdBase.release();                          //释放资源
                    canShowHotSplashActivity = true;
                }
            }
        });
        splashAdBase.load();                    //加载
    }

    /**
     * 获取离开应用的时刻
     */
    public long getLeaveAppTime() {
        return leaveAppTime;
    }

    /**
     * 判断当前程序是否为热启动
     * 目前判断条件由 当前程序启动的Activity数量、是否为冷启动和是否已进入主activity 共同决定
     */
    public boolean isHotStart() {
        if (1 == activityStartNum && !isColdStart && hasJumpMainActivity) {
            return true;
        }
        return false;
    }

    /**
     * 判断离开应用是否已超过一秒
     */
    private boolean customCondition() {
        // True when more than 1000 ms have passed since leaveAppTime; while leaveAppTime is still
        // 0, the difference is the full clock value and this is true.
        return System.currentTimeMillis() - getLeaveAppTime() > 1 * 1000;
    }

    /**
     * 9.0以后的，针对反射做了非Sdk接口的检查
     */
    private void closeAndroidPDialog() {
        try {
            // Reads the current ActivityThread through reflection and sets its
            // mHiddenApiWarningShown field to true; any lookup or access failure is printed and
            // startup continues.
            Class aClass = Class.forName("android.app.ActivityThread");
            Method declaredMethod = aClass.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
