/*
 * Singleton facade the game calls into, wrapping an ad SDK, a pay SDK, stats reporting and shake
 * detection around the main activity. init(Activity) creates both SDKs and stores the activity;
 * lifecycle calls then forward to both SDKs, and onResume and onPause also start and stop stats
 * tracking and the shake listener. Level methods pass numeric level ids to the ad SDK and the raw
 * strings to StatsReporter. Some entry points take JSON strings and pull fields out of them.
 * Several methods accept arguments they do not use or have empty bodies.
 */
package com.gallefen.jni;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.gallefen.activity.WebTipsActivity;
import com.calretro.config.AD_TYPE;

import ads.AdConfig;
import app.sdk.ads.AdSdk;
import app.sdk.ads.PaySdk;
import ads.ShakeDetector;
import app.callback.ShakeListener;
import app.utils.GsonUtil;
import app.utils.StatsReporter;
import app.utils.ToastUtil;

import java.util.Map;

public class GalleFenSdkManager {
    /**
     * Created eagerly; its SDK fields stay null until init(Activity) runs.
     */
    private static GalleFenSdkManager INSTANCE = new GalleFenSdkManager();
    /**
     * Static, so every caller shares the one activity stored by init; it is used for stats calls
     * and for launching WebTipsActivity.
     */
    public static Activity mActivity;
    private AdSdk galleFenAdSdk;
    private PaySdk galleFenPaySdk;

    private GalleFenSdkManager() {
    }

    public static GalleFenSdkManager getInstance() {
        return INSTANCE;
    }

    public AdSdk GameAdSdk() {
        return galleFenAdSdk;
    }

    public PaySdk GamePaySdk() {
        return galleFenPaySdk;
    }

    public void initSdk() {
    }

    /**
     * Must run before any other method here, because they dereference galleFenAdSdk, galleFenPaySdk
     * or mActivity.
     */
    public void init(Activity activity) {
        mActivity = activity;                                   //主activity
        ToastUtil.init(mActivity);

        StatsReporter.init(mActivity);

        // Only initialized here; the detector is started in onResume and stopped in onPause.
        ShakeDetector.getInstance().init(mActivity);
        galleFenAdSdk = new AdSdk();
        galleFenPaySdk = new PaySdk();
        galleFenAdSdk.init(activity);
        galleFenPaySdk.init(activity);                              //初始化支付sdk
    }

    /**
     * bannerUrl is not used; hideBannerAd receives no arguments.
     */
    public void hideBannerAd(String bannerUrl){
        GameAdSdk().hideBannerAd();
    }
    public void showAgeTipBtn(Activity activity, boolean landScape){
        // Delegates to the full overload with backRes 8, closeRes -1 and boxRes -1.
        showAgeTipBtn(activity,8,-1,-1,landScape);
    }
    public void showAgeTipBtn(final Activity activity, int backRes, int closeRes, int boxRes,
                              boolean landScape){
        GameAdSdk().showAgeTipBtn(activity,backRes,closeRes,boxRes,landScape);
    }
    public void hideAgeTipBtn(){
        GameAdSdk().hideAgeTipBtn();
    }
    public void showBannerAd(String url, AD_TYPE adType){
        GameAdSdk().showBannerAd(url,adType);
    }
    public void setNativeAdGravity(int v){

    }
    public void setCurNativeAdType(AD_TYPE adType){

    }
    public void showNativeAdView(AD_TYPE adType){

    }
    public void hideAllNativeAdView(){
        GameAdSdk().hideAllNativeAdView();
    }
    /**
     * type and s are ignored, and the call falls through to the plain insert ad.
     */
    public void showInsertAd(String type, int s){
        showInsertAd();
    }
    public void showNativeInsertAd(int x){

    }
    public void showInsertAd(){
        GameAdSdk().showInsertAd();
    }

    public void exitApp() {
        galleFenPaySdk.exitApp();
    }

    public boolean getIsOpen() {
        return GameAdSdk().isOpen();
    }

    public void onResume() {
        galleFenAdSdk.onResume();
        galleFenPaySdk.onResume();
        StatsReporter.onActivityResume(mActivity);

        // A new listener is registered on each resume. A shake calls onClickViewAdBtn only when
        // AdConfig.enabled is true and the detector reports that it can trigger.
        ShakeDetector.getInstance().start(new ShakeListener() {
            @Override
            public void onShakeSuccess() {
                if (AdConfig.enabled && ShakeDetector.getInstance().canTrigger()) {
                    onClickViewAdBtn();
                }
            }
        });
    }

    public void onClickViewAdBtn() {
    }

    public void onPause() {
        // Stats are paused first, then both SDKs, and the shake detector is stopped last so no
        // shake fires after pause.
        StatsReporter.onActivityPause(mActivity);

        galleFenAdSdk.onPause();
        galleFenPaySdk.onPause();
        ShakeDetector.getInstance().stop();
    }

    public void onStart() {
        galleFenAdSdk.onStart();
        galleFenPaySdk.onStart();
    }

    public void onStop() {
        galleFenAdSdk.onStop();
        galleFenPaySdk.onStop();
    }

    public void onDestroy() {
        galleFenAdSdk.onDestroy();
        galleFenPaySdk.onDestroy();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        galleFenAdSdk.onWindowFocusChanged(hasFocus);
    }

    public boolean isShowVideoIcon() {
        return GameAdSdk().isShowVideoIcon();
    }

    public void setInsertAdCallBack(CompletionHandler<Integer> completionHandler) {
        GameAdSdk().setInsertAdCallBack(completionHandler);
    }

    public void finishRevive(final int type, final CompletionHandler<Integer> completionHandler) {
        GameAdSdk().finishRevive(type,completionHandler);
    }

    public void finishLQEventAd(final int type, final CompletionHandler<Integer> completionHandler) {
        GameAdSdk().finishEventAd(type,completionHandler);
    }

    /**
     * 开始关卡事件
     */
    public void onNewBegin(String missionId){
        // Integer.parseInt throws NumberFormatException for a non-numeric id such as "L3", before
        // the stats call runs; "12" starts level 12.
        GameAdSdk().startLevel(Integer.parseInt(missionId));
        StatsReporter.onLevelBegin(missionId);
    }

    /**
     * 关卡成功
     */
    public void onNewCompleted(String missionId){
        GameAdSdk().endLevel(Integer.parseInt(missionId));
        StatsReporter.onLevelComplete(missionId);
    }

    /**
     * 关卡失败
     */
    public void onNewFailed(String missionId, String isStop){
        // Failure ends the level in the ad SDK in the same way success does; only the stats call
        // differs.
        GameAdSdk().endLevel(Integer.parseInt(missionId));
        StatsReporter.onLevelFailed(missionId, isStop);
    }


    /**
     * 开始关卡事件
     */
    @Deprecated
    public void onBegin(String missionId){
        StatsReporter.onLevelBegin(missionId);
    }

    /**
     * 关卡成功
     */
    @Deprecated
    public void onCompleted(String missionId) {
        StatsReporter.onLevelComplete(missionId);
    }

    /**
     * 关卡失败
     */
    @Deprecated
    public void onFailed(String missionId) {
        // Here missionId holds a JSON object, for example {"missionId":"3","isStop":"true"}, which
        // yields id "3" and isStop "true".
        final String id = (String) GsonUtil.getValue(missionId, "missionId", 0);
        final String isStop = (String) GsonUtil.getValue(missionId, "isStop", 0);
        StatsReporter.onLevelFailed(id, isStop);
    }

    /**
     * 关卡失败
     */
    @Deprecated
    public void onFailed(String missionId,String isStop) {
        StatsReporter.onLevelFailed(missionId, isStop);
    }
    public void onNewFailed(String missionId) {
        final String id = (String) GsonUtil.getValue(missionId, "missionId", 0);
        final String isStop = (String) GsonUtil.getValue(missionId, "isStop", 0);
        // The level is ended in the ad SDK only when isStop is exactly "false"; any other value
        // reports the stats only.
        if(isStop.equals("false")){
            GameAdSdk().endLevel(Integer.parseInt(id));
        }
        StatsReporter.onLevelFailed(id, isStop);
    }

    public void onEvent(String eventId) {
        // The argument is a JSON object: "eventId" becomes the event name and is removed, so the
        // remaining keys become the event data; {"eventId":"buy","n":2} reports "buy" with {n:2}.
        Map<String, Object> m = GsonUtil.fromJson(eventId, new TypeToken<Map<String, Object>>() {
        }.getType());
        String id = (String) m.get("eventId");
        m.remove("eventId");
        StatsReporter.trackEventWithData(id, m);
    }
    public void onEvent(String eventId, Map<String, Object> map) {
        StatsReporter.trackEventWithData(eventId, map);
    }

    public void showNormalBannerAd(String adId) {
        GameAdSdk().showNormalBannerAd(adId);
    }

    public void hideNormalBannerAd(String adId) {
        GameAdSdk().hideNormalBannerAd(adId);
    }

    public void showNativeTemplateBannerAd(String adId) {
        // adId is not passed on; the ad SDK call takes no id.
        GameAdSdk().showNativeTemplateBannerAd();
    }

    public void showNormalInsertAd(String adId) {
        GameAdSdk().showNormalInsertAd(adId);
    }

    public void showNativeTemplateInsertAd(String adId) {
        // adId is not passed on here either.
        GameAdSdk().showNativeTemplateInsertAd();
    }

    public void showSplashAd(String adId) {
        GameAdSdk().showSplashAd(adId);
    }

    public void hideNativeIconAd(String adId) {
        GameAdSdk().hideNativeIconAd(adId);
    }

    public void showNativeIconAd(String adId, int x, int y) {
        GameAdSdk().showNativeIconAd(adId, x, y);
    }

    public void showVideoAd(String adId, CompletionHandler<Integer> completionHandler) {
        GameAdSdk().showVideoAd(adId, completionHandler);
    }

    public void showWebTipsActivity(String tipHtml) {
        // Needs init to have set mActivity; the HTML is passed under the "tipsHtml" extra for
        // WebTipsActivity to read.
        Intent intent = new Intent(mActivity, WebTipsActivity.class);
        intent.putExtra("tipsHtml", tipHtml);
        mActivity.startActivity(intent);
    }

    public int getCustomCfgInt(String key, int defaultValue) {
        // Both getters read from the AdConfig instance and return the given default for a missing
        // key.
        return AdConfig.getInstance().getInt(key, defaultValue);
    }

    public String getCustomCfgString(String key, String defaultValue) {
        return AdConfig.getInstance().getString(key, defaultValue);
    }
    @Deprecated
    public void  startGameEvent(int levelId){
        GameAdSdk().startLevel(levelId);
    }

    @Deprecated
    public void endGameEvent(int levelId){
        GameAdSdk().endLevel(levelId);
    }

    public void exitApp(final CompletionHandler completionHandler) {
        // Unlike exitApp(), this overload also hands the pay SDK a callback to use when exiting.
        galleFenPaySdk.exitApp(completionHandler);
    }

}
