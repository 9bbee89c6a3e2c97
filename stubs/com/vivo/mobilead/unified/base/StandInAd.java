/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.manager.VivoAdManager;

/**
 * The part every stand-in ad shares: it answers a load on the main thread and makes the ad's
 * plain view (a solid colour with the ad kind and position id, and a small control in its corner).
 */
public abstract class StandInAd {

    private static final String TAG = "StandInAd";
    protected final Activity activity;
    protected final AdParams adParams;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected View adView;
    private int price = -1;

    protected StandInAd(Activity activity, AdParams adParams) {
        this.activity = activity;
        this.adParams = adParams;
    }

    protected abstract void onFailed(VivoAdError error);

    protected abstract void onReady(View view);

    // the view was attached to a window
    protected abstract void onShown();

    protected abstract void onClicked();

    // the control in the view's corner (close, or skip for the splash)
    protected abstract void onControl();

    // An empty position id or an SDK not initialised fails; otherwise a new view is ready.
    protected void load(final String kind, final int colour, final String control) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String posId = adParams.getPositionId();
                if (TextUtils.isEmpty(posId)) {
                    onFailed(new VivoAdError(kind + ": empty position id"));
                    return;
                }
                if (!VivoAdManager.getInstance().isInit()) {
                    onFailed(new VivoAdError(kind + ": ad SDK not initialised"));
                    return;
                }
                adView = makeView(kind + "\n" + posId, colour, control);
                // every filled stand-in ad bids 1
                price = 1;
                onReady(adView);
            }
        });
    }

    private View makeView(String text, int colour, String control) {
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(colour);
        int pad = dp(12);
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER);
        label.setPadding(pad, pad, pad, pad);
        frame.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView button = new TextView(activity);
        button.setText(control);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x80000000);
        button.setPadding(dp(8), dp(4), dp(8), dp(4));
        frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControl();
            }
        });
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return frame;
    }

    protected int dp(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    // For the ads the SDK puts on screen itself (interstitial, reward video, icon).
    protected void addToContent(Activity activity, ViewGroup.LayoutParams params) {
        if (adView == null) {
            return;
        }
        removeView();
        activity.addContentView(adView, params);
    }

    protected void removeView() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public int getPrice() {
        return price;
    }

    public void sendWinNotification(int price) {
        Log.d(TAG, "win at " + price);
    }

    public void sendLossNotification(int reason, int winPrice) {
        Log.d(TAG, "loss, reason " + reason + ", winner's price " + winPrice);
    }

    // Drops pending answers and takes the view off screen.
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeView();
        adView = null;
        price = -1;
    }
}
