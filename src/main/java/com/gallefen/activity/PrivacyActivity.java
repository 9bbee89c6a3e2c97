/*
 * Gates game startup behind a privacy consent dialog, then shows a splash ad before launching the
 * game activity. Consent is stored as the preference "isPrivacyOk", and once it is set, onCreate
 * skips the dialog and goes straight to onPrivacyAccepted. After consent, a tips layout is
 * overlaid. 1.5 s later, startup requests ad-related permissions on API 23+, initialises the vivo
 * ad SDK and loads the splash ad. A 3000 ms handler timeout, the ad listener and the resumed flag
 * shared with onResume and onPause can each end the splash through finishSplashAndStart, which
 * opens the game activity and finishes this one.
 */
package com.gallefen.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.agent.vivo.R;
import com.gallefen.jni.GalleFenSDKBaseApplication;
import com.calretro.base.GalleFenBaseActivity;
import com.calretro.config.AppConfig;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.unionsdk.open.VivoUnionSDK;

import ads.AdBase;
import ads.AdConfig;
import ads.SplashAd2;
import app.utils.AppUtil;
import app.utils.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class PrivacyActivity extends GalleFenBaseActivity {

    private static final String TAG = "PrivacyActivity";

    private static final int REQUEST_CODE_UNUSED = 101;

    /**
     * Both agreement links and the close button load their page into this view, which sits in the
     * activity layout behind the dialog.
     */
    private WebView webView;
    //隐私协议链接
    private static String privacyUrl = "file:///android_asset/privacy.html";
    //用户协议链接
    private static String userAgreementUrl = "file:///android_asset/userAgreement.html";
    /**
     * Created only when consent has not been stored yet. The agreement links hide it and the close
     * button shows it again, so the same instance is reused rather than rebuilt.
     */
    private AlertDialog privacyDialog;

    /**
     * Set by loadSplashAd and null until then, which is why finishSplashAndStart and onDestroy
     * check it before release.
     */
    private SplashAd2 splashAd;

    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Filled by checkPermissions with each ad permission not yet granted. An empty list means no
     * request is made.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    private Button button;
    private ImageButton closeButton;
    private ImageButton imageButton;

    /**
     * Created in initAdSdk on the main looper, so initAdSdk has to run before anything calls
     * resetTimeout.
     */
    private Handler timeoutHandler;
    /**
     * The what value of the timeout message. resetTimeout removes by this value, so at most one
     * timeout is pending.
     */
    private final int timeoutMessage = 600; //超时
    private final int timeoutDelayMs = 3000;
    /**
     * Shared by onResume, onPause and the ad listener's onEvent. It records that one of two
     * conditions has already been met, and whichever comes second ends the splash.
     */
    private boolean resumed = false;

    /**
     * 恢复定时器
     * @param cancel true:取消定时，false:启动定时
     */
    private void resetTimeout(boolean cancel) {
        Log.d ( TAG, "update e？" + cancel);
        // Removing first makes a restart replace the old deadline instead of adding a second one.
        // For example, a load started at 1 s followed by onLoad at 2 s leaves one deadline, at 5
        // s.
        timeoutHandler.removeMessages ( timeoutMessage);
        if(!cancel){
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(timeoutMessage), timeoutDelayMs);
        }

    }

    private void checkPermissions() {
        // Each permission is added only when ads are enabled and it is not yet granted. With
        // AdConfig.enabled false the list stays empty and the ad flow starts at once.
        if(AdConfig.enabled && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(AdConfig.enabled && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(AdConfig.enabled && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (pendingPermissions.size() == 0) {
            Log.d ( TAG, "=initAdSdk-22");
            initAdSdk();

            loadSplashAd();
        } else {
            String[] permissions = new String[pendingPermissions.size()];
            pendingPermissions.toArray(permissions);
            // The answer arrives in onRequestPermissionsResult, which continues with the same
            // init-then-load steps.
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * 按钮，点击后取消隐私协议弹窗
     */
    private void dismissDialogAndAgree() {
        // cancel closes the dialog, and savePrivacyAccepted then stores consent and starts the
        // post-consent flow.
        privacyDialog.cancel();
        savePrivacyAccepted();
    }

    /**
     * 加载自己的广告SDK
     */

    private void loadSplashAd() {
        splashAd = new SplashAd2();
        // The splash ad gets this activity, AppConfig.splashAdId and the application's isLand
        // flag.
        splashAd.init(this, AppConfig.splashAdId, GalleFenSDKBaseApplication.isLand);
        splashAd.setListener ( new AdBase.AdListener () {
            @Override
            public void onShow(boolean success, String message) {
                // A successful show cancels the timeout so it cannot cut the ad short, and the
                // show is recorded with AdConfig's splashAdCtrl.
                if(success) {
                    resetTimeout(true);
                    AdConfig.getInstance().splashAdCtrl.recordShown();
                }
            }

            @Override
            public void onLoad(boolean success, String message) {
                if(success) {
                    // A loaded ad gets a new 3000 ms for its show, and onShow cancels it, so the
                    // limit cannot cut off an ad that is already showing.
                    resetTimeout(false);
                    splashAd.show();
                } else {
                    // A failed load skips the ad and goes straight to the game.
                    finishSplashAndStart();
                }
            }

            @Override
            public void onEvent(int event) {
                // If the activity is paused, the first event 3 or 4 only sets resumed, so onResume
                // ends the splash when the activity comes back. If it is already resumed, the
                // event ends the splash directly.
                if (event == 3 || event == 4) {
                    if(resumed)
                        finishSplashAndStart();
                    else
                        resumed = true;
                }
            }
        });
        Log.d ( TAG, "loadAd~");
        //开始定时
        resetTimeout(false);
        // The timer is started before load so that a load that never answers still leads to the
        // game after 3000 ms.
        splashAd.load();
    }

    private String getGameActivityName() {
        // Reads the game.activity meta-data. When it is missing or empty, the fixed
        // com.gallefen.main.MainActivity is used.
        String activityName = AppUtil.getMetaData ( this, "game.activity");
        if (TextUtils.isEmpty ( activityName)) {
            Log.e ( "game", "Error: <meta-data> name=game.activity not found");
            activityName = "com.gallefen.main.MainActivity";
        }
        Log.d ( "game", ":" + activityName);
        return activityName;
    }

    private void onPrivacyAccepted() {
        Log.d ( TAG, "showGameTips");
        // The union SDK learns of consent before AdConfig is initialised and before the delayed
        // startup runs.
        VivoUnionSDK.onPrivacyAgreed ( this);
        showSplashTips();
        AdConfig.getInstance().init(this);


        //放在最后，1.5秒后启动
        new Handler().postDelayed(new Runnable() {
            public void run() {
                continueStartup();
            }
        }, 3 * 500);



    }
    /**
     * 初始化广告SDK
     */
    private void initAdSdk() {
        // Builds the vivo ad config from AppConfig.adAppId. The custom controller grants each
        // capability flag and hands the SDK no IMEI or location of its own.
        VAdConfig adConfig = new VAdConfig.Builder()
                .setMediaId(AppConfig.adAppId)
                .setDebug(false)
                .setCustomController(new VCustomController() {
                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }

                    @Override
                    public String getImei() {
                        return null;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return true;
                    }

                    @Override
                    public VLocation getLocation() {
                        return null;
                    }

                    @Override
                    public boolean isCanPersonalRecommend() {
                        return true;
                    }
                })
                .build();
        // The init result is only logged. Every caller runs loadSplashAd right after this method,
        // whatever the outcome.
        VivoAdManager.getInstance().init(getApplication(), adConfig, new VInitCallback() {
            @Override
            public void failed(VivoAdError vivoAdError) {
                Log.e("AdSDKInit", "vivo-SDKInit failed: " + vivoAdError.toString());
            }

            @Override
            public void suceess() {
                Log.d("AdSDKInit", "vivo-SDKInit suceess");
            }
        });
        timeoutHandler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A timeout message ends the splash the same way a failed load does.
                if(msg.what == timeoutMessage) {
                    Log.d ( TAG, "timeover1~");
                    finishSplashAndStart();
                }
            }
        };
    }
    private void savePrivacyAccepted() {
        // Stored before continuing so the next launch skips the dialog.
        PrefStore.getInstance ( this).put ( "isPrivacyOk", true);
        onPrivacyAccepted();
    }

    private void continueStartup() {

        // API 23 and above check runtime permissions first. Older versions go straight to SDK init
        // and the ad load.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkPermissions();
        }else {
            Log.d ( TAG, "=initAdSdk-11=");
            initAdSdk();

            loadSplashAd();
        }
    }

    // 游戏公告界面
    private void showSplashTips() {
        LayoutInflater layoutInflater = getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_splash_tips, null);
        // addContentView overlays the tips layout on top of the privacy layout instead of
        // replacing it, filling the screen.
        addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void loadPrivacyPage(String url) {
        webView = findViewById(R.id.privacyWebView);
        webView.loadUrl(url);
        //设置自适应屏幕，两者合用
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //将图片调整到适合webView的大小
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webView.getSettings().setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
        webView.getSettings().setBuiltInZoomControls(true); //显示缩放工具
        webView.getSettings().setJavaScriptEnabled(false);
    }

    private void showPrivacyDialog() {
        // Content is set on the window after show(), so the custom privacy_dialog layout replaces
        // what the AlertDialog built.
        privacyDialog = new AlertDialog.Builder(this).create();
        privacyDialog.show();
        // The dialog is not cancelable, and dispatchKeyEvent swallows back, so it is left only
        // through its buttons or links.
        privacyDialog.setCancelable(false);
        Window window = privacyDialog.getWindow();
        TextView titleTv = null;

        if (window != null) {
            window.setContentView(R.layout.privacy_dialog);
            //设置显示居中
            window.setGravity(Gravity.CENTER);
            //自定义 style
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //设置宽度适应屏幕
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //最底层，半透明
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Setting flags to FLAG_DIM_BEHIND alone, with dimAmount 0.5, dims the activity behind
            // the dialog by half.
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            titleTv = window.findViewById(R.id.tv_1);
            TextView cancelTv = window.findViewById(R.id.tv_cancel);
            TextView agreeTv = window.findViewById(R.id.tv_agree);

            agreeTv.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDisagreeClicked();
                }
            });
            agreeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialogAndAgree();
                }
            });

            String msg1 = "欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解《用户协议》和《隐私权政策》各条款,如您已详细阅读并同意隐私政策，请点击【同意并继续】开始我们的服务";
            // This plain text is overwritten below by the spanned builder, which is what the user
            // finally sees.
            titleTv.setText(msg1);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            String msgx = "欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解《用户协议》和《隐私权政策》各条款,如您已详细阅读并同意隐私政策，请点击【同意并继续】开始我们的服务";
            builder.append(msgx);

            // 协议
            ClickableSpan userAgreementSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // hide keeps the dialog object, so the close button can show it again after
                    // the page has been read.
                    privacyDialog.hide();
                    loadPrivacyPage(userAgreementUrl);
                    closeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorPrimary));
                    ds.setUnderlineText(false);
                }
            };

            //隐私
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    privacyDialog.hide();
                    loadPrivacyPage(privacyUrl);
                    closeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorPrimary));
                    ds.setUnderlineText(false);
                }
            };

            // Span offsets are character indices into msgx: 25..31 covers 《用户协议》 and 32..39 covers
            // 《隐私权政策》, each including its brackets. If the wording before or between the titles
            // changes, these numbers must be recounted, or the links will land on the wrong text.
            builder.setSpan(userAgreementSpan, 25, 31, 0);
            builder.setSpan(privacySpan, 32, 39, 0);

            // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive
            // taps.
            titleTv.setMovementMethod(LinkMovementMethod.getInstance());
            titleTv.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    private void onDisagreeClicked() {
        // With AdConfig.enabled set, cancel takes the same path as agree and stores consent.
        // Otherwise it finishes and ends the whole process, so the app closes.
        if(AdConfig.enabled) { // 同意隐私政策
            savePrivacyAccepted();
        } else { // 不同意隐私政策
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    // 屏蔽返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both the down and up events of back, for the dialog and the splash alike.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        closeButton = findViewById(R.id.close_btn);

        // The default false means a first launch shows the dialog. The close button starts hidden
        // until a link opens a page.
        if (!PrefStore.getInstance ( this).getBoolean ( "isPrivacyOk", false)) {
            // 弹窗
            showPrivacyDialog();
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            onPrivacyAccepted();
        }

        closeButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                loadPrivacyPage("");

                // Returns from an agreement page to the same dialog instance and hides the button
                // again.
                privacyDialog.show();
                closeButton.setVisibility(View.INVISIBLE);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed so it does not outlive the activity, and splashAd is released
        // when one was created.
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
        if (splashAd != null) {
            splashAd.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that after a pause, an ad event must set it again before onResume will end
        // the splash.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are not inspected, so SDK init and the ad load follow whether or not the
        // user allowed the permissions.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            Log.d ( TAG, "=initAdSdk-33=");
            initAdSdk();

            loadSplashAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any resume that finds the flag set ends the splash, for example after an ad event
        // arrived while the activity was paused.
        if(resumed) {
            finishSplashAndStart();
        }
        resumed = true;
    }

    public void goGameActivity() {
        Intent intent = new Intent();
        // The class name is a string, so the target can come from meta-data without a compile-time
        // reference. finish removes this screen from the back stack.
        intent.setClassName ( this, getGameActivityName());
        startActivity ( intent);
        Log.d ( TAG, "goGameActivity ");
        finish ();
    }

    public void finishSplashAndStart() {
        //取消定时
        resetTimeout(true);
        Log.d ( TAG, "~~");
        // splashAd is null when finishing before loadSplashAd, for example after a timeout that
        // fired early.
        if(splashAd!=null)
            splashAd.release();
        goGameActivity();
    }
}
