/* Stand-in for the app store's union SDK (not the real SDK): only the members this project calls.
 * Init and privacy consent are logged and kept; exit asks the player in a plain two-button dialog. */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";

    private static Context appContext;
    private static String appId;
    private static boolean debug;
    private static VivoConfigInfo configInfo;
    private static boolean privacyAgreed;

    public static void initSdk(Context context, String appId, boolean debug, VivoConfigInfo configInfo) {
        VivoUnionSDK.appContext = context;
        VivoUnionSDK.appId = appId;
        VivoUnionSDK.debug = debug;
        VivoUnionSDK.configInfo = configInfo;
        privacyAgreed = configInfo.isPassPrivacy();
        Log.d(TAG, "initSdk appId=" + appId + " debug=" + debug + " passPrivacy=" + privacyAgreed);
    }

    public static void onPrivacyAgreed(Activity activity) {
        privacyAgreed = true;
        Log.d(TAG, "onPrivacyAgreed " + activity.getClass().getName());
    }

    /**
     * Shows the exit confirmation; its two buttons answer the callback.
     */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        Log.d(TAG, "exit");
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
