/*
 * Base for ad SDK handlers. It keeps the Activity passed to setActivity and adds views to that
 * Activity's content. Reward results go to one static CompletionHandler that every instance
 * shares: setRewardCallback replaces it, onRewardSuccess completes it with 1 and onRewardFailed
 * with 0. The ad lifecycle hooks do nothing here, and subclasses may override them.
 */
package com.calretro.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.gallefen.jni.CompletionHandler;
import app.log.Logger;

public abstract class AdCallbacks extends BaseSdkHandler {

    /**
     * Static, so the handler from the most recent setRewardCallback call on any instance receives
     * every reward result.
     */
    public static CompletionHandler<Integer> rewardCallback;

    public Activity activity;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addViewToContent(View view, ViewGroup.LayoutParams layoutParams) {
        if (view != null) {
            // The view is detached first because Android throws IllegalStateException when adding
            // a view that still has a parent.
            removeFromParent(view);
            activity.addContentView(view, layoutParams);
        }
    }

    public void onAdLoaded(String adSite) {

    }

    public void onAdClosed(String adSite) {

    }

    public void onAdError(String adSite) {

    }

    public void onAdClick(String adSite) {

    }

    public void onRewardSuccess() {
        if (rewardCallback != null) {
            rewardCallback.complete(1);
        }
    }

    public void onRewardFailed() {
        if (rewardCallback != null) {
            Logger.log("onVideoRewardCallBack");
            rewardCallback.complete(0);
        }
    }

    public void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 激励视频回调
     *
     * @param adSite
     * @param callback
     */
    public void setRewardCallback(String adSite, final CompletionHandler<Integer> callback) {
        // adSite is ignored, and the new handler overwrites the previous one.
        rewardCallback = callback;
    }
}
