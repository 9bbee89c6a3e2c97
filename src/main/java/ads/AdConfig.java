package ads;

import android.content.Context;
import android.text.TextUtils;

import com.calretro.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

import app.log.Logger;
import app.net.HttpClient;
import app.net.ResultCallback;
import app.settings.ControlConfig;
import app.settings.IntPairConfig;
import app.settings.PairConfig;
import app.settings.PeriodConfig;
import app.settings.QueueConfig;
import app.settings.SplashConfig;
import app.settings.ThresholdConfig;
import okhttp3.Call;

/**
 * Remote config of the app: the ad switch, the ad rules and the game's own values, fetched from
 * the config server as one JSON object of string values.
 */
public class AdConfig {
    // Ads stay off until a fetched config turns them on.
    public static boolean enabled = false;

    public SplashConfig splashAdCtrl = new SplashConfig();
    public ThresholdConfig startGameCtrl = new ThresholdConfig();
    public ThresholdConfig finishRuleOneCtrl = new ThresholdConfig();
    public ThresholdConfig finishRuleTwoCtrl = new ThresholdConfig();
    public PairConfig finishSplashCtrl = new PairConfig();
    public IntPairConfig nativeAdCtrl = new IntPairConfig();
    public ControlConfig timedInsertCtrl = new ControlConfig();
    public PeriodConfig insertAdCtrl = new PeriodConfig();
    public QueueConfig shakeAdCtrl = new QueueConfig();

    private Map<String, String> values = new HashMap<>();

    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    /**
     * Posts appId and platId to the config URL; the answer arrives on the main thread. A failed
     * fetch keeps what was there before.
     */
    public void init(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", String.valueOf(AppConfig.gallefenAppId));
        params.put("platId", String.valueOf(AppConfig.gallefenPlatId));
        HttpClient.getInstance().postForm(AppConfig.configUrl, params, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Logger.debug("AdConfig:" + result);
                values = result;
                enabled = "1".equals(result.get("enabled"));
                splashAdCtrl.parse(result.get("splashAdCtrl"));
                startGameCtrl.parse(result.get("startGameCtrl"));
                finishRuleOneCtrl.parse(result.get("finishRuleOneCtrl"));
                finishRuleTwoCtrl.parse(result.get("finishRuleTwoCtrl"));
                finishSplashCtrl.parse(result.get("finishSplashCtrl"));
                nativeAdCtrl.parse(result.get("nativeAdCtrl"));
                timedInsertCtrl.parse(result.get("timedInsertCtrl"));
                insertAdCtrl.parse(result.get("insertAdCtrl"));
                shakeAdCtrl.parse(result.get("shakeAdCtrl"));
            }

            @Override
            public void onError(Call call, Exception e) {
                Logger.error("AdConfig fetch failed:" + e);
            }
        }, null);
    }

    /**
     * The entry split on "|" as ints, for example "30|2|5" gives {30, 2, 5}; empty when there is
     * none.
     */
    public int[] getIntArray(String key) {
        String value = values.get(key);
        if (TextUtils.isEmpty(value)) return new int[0];
        String[] parts = value.split("\\|");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getString(String key, String def) {
        String value = values.get(key);
        return value != null ? value : def;
    }
}
