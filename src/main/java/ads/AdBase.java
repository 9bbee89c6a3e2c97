package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * @desc base of the ad units that report through AdListener (the splash)
 */
public abstract class AdBase {

    protected Activity activity;
    protected AdListener adListener;

    public interface AdListener {
        void onLoad(boolean success, String message);

        void onShow(boolean success, String message);

        // 1: click, 3: skip, 4: time over
        void onEvent(int event);
    }

    public void setListener(AdListener listener) {
        this.adListener = listener;
    }

    public void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // Puts the view on top of the activity's content, detaching it first so it can be added again.
    public void addView(Activity activity, View view, ViewGroup.LayoutParams layoutParams) {
        removeFromParent(view);
        activity.addContentView(view, layoutParams);
    }
}
