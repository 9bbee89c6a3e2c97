package app.sdk.ads;

import android.app.Activity;
import android.util.Log;

import com.gallefen.jni.CompletionHandler;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * The pay SDK wrapper that GalleFenSdkManager creates: the union SDK's exit flow and the
 * lifecycle calls.
 */
public class PaySdk {
    private static final String TAG = "PaySdk";
    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void exitApp() {
        exitApp(null);
    }

    /**
     * The handler gets 1 when the player confirms (before the app ends) and 0 when the player
     * cancels and the game goes on.
     */
    public void exitApp(final CompletionHandler<Integer> handler) {
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                Log.d(TAG, "exit confirm");
                if (handler != null) {
                    handler.complete(1);
                }
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onExitCancel() {
                Log.d(TAG, "exit cancel");
                if (handler != null) {
                    handler.complete(0);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
