package app.utils;

import android.app.Activity;
import android.content.Context;

import app.log.Logger;
import com.calretro.config.AppConfig;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics and statistics wrapper around the TalkingData SDK.
 * Provides helper methods for tracking level progression, ad interactions,
 * payments, item usage, and custom events.
 * Order tracking and the activity lifecycle methods are no-ops.
 */
public class StatsReporter {

    /** Application context used for SDK initialization and event tracking */
    private static Context appContext;

    /**
     * Initializes the TalkingData analytics SDK with the application ID
     * and channel configured in AppConfig.
     *
     * @param context application or activity context
     */
    public static void init(Context context) {
        // appContext stays null until init runs, and every event method passes it to the SDK.
        appContext = context;
        // The last argument is passed as an empty string.
        TalkingDataSDK.init(context, AppConfig.tdAppId, AppConfig.channelName, "");
    }

    /**
     * Returns the TalkingData device ID for the given context.
     *
     * @param context the context used to query the device ID
     * @return the device ID string
     */
    public static String getDeviceId(Context context) {
        return TalkingDataSDK.getDeviceId(context);
    }

    // ---- Event tracking ----

    /** Tracks a simple named event. */
    public static void onEvent(String eventId) {
        Logger.log("onEvent:eventId=" + eventId);
        // A plain event sends a value of 0 and no extra data map.
        TalkingDataSDK.onEvent(appContext, eventId, 0d, null);
    }

    /** Tracks a named event with a single key-value detail. */
    public static void onEvent(String eventId, String key, String value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        trackEventWithData(eventId, data);
    }

    /** Sends the event to TalkingData with full data details. */
    public static void trackEventWithData(String eventId, Map<String, Object> eventData) {
        // A null eventData throws here before anything reaches the SDK.
        Logger.log("onEvent:eventId=" + eventId + ";eventData=" + eventData.toString());
        TalkingDataSDK.onEvent(appContext, eventId, 0d, eventData);
    }

    // ---- Level / mission events ----

    /** Tracks the beginning of a level/mission. */
    public static void onLevelBegin(String missionId) {
        Logger.log("onBegin:missionId=" + missionId);
        TalkingDataSDK.onPageBegin(appContext, missionId);
        // The level events use the level id as the page name, so onPageBegin and onPageEnd must be
        // given the same id for the pair to match.
        onEvent("第" + missionId + "关", "关卡开始", "1");
    }

    /** Tracks the successful completion of a level/mission. */
    public static void onLevelComplete(String levelId) {
        Logger.log("onCompleted:missionId=" + levelId);
        TalkingDataSDK.onPageEnd(appContext, levelId);
        onEvent("第" + levelId + "关", "关卡完成", "1");
    }

    /**
     * Tracks a level/mission failure with an error description.
     * The cause parameter "true" is interpreted as player exit,
     * anything else as a game failure.
     */
    public static void onLevelFailed(String levelId, String cause) {
        Logger.log("onFailed:missionId=" + levelId + ";cause=" + cause);
        TalkingDataSDK.onPageEnd(appContext, levelId);
        // A null cause throws; only the exact string "true" is recorded as a player exit.
        onEvent("第" + levelId + "关", "关卡失败", cause.equals("true") ? "玩家退出" : "游戏失败");
    }

    // ---- Order / payment ----

    /** No-op order tracking stub. */
    public static void trackOrderStub(String itemCate, String item, double itemCount,
                                      String orderId, double totalPrice, String channel) {
    }

    // ---- In-app purchase logging ----

    /** Logs an in-app currency purchase. */
    public static void logPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
        // Purchases, charges and item use are only written to the local log; nothing is sent to
        // the SDK.
        Logger.log("onPurchase:item=" + item + ";itemNumber=" + itemNumber
                + ";priceInVirtualCurrency=" + priceInVirtualCurrency);
    }

    /** Logs an in-app currency charge. */
    public static void logCurrencyCharge(double currencyAmount, String paymentType) {
        Logger.log("onChargeSuccess:virtualCurrencyAmount=" + currencyAmount
                + ";reason=" + paymentType);
    }

    /** Logs an in-app item usage. */
    public static void logItemUse(String item, int itemNumber) {
        Logger.log("onUse:item=" + item + ";itemNumber=" + itemNumber);
    }

    /** Logs a completed order charge. */
    public static void onOrderCharge(String orderId) {
        Logger.log("onChargeSuccess:orderId=" + orderId);
    }

    // ---- Ad tracking ----

    /** Tracks an ad click event. */
    public static void onAdClick(String adName) {
        Map<String, Object> data = new HashMap<>();
        data.put("ad_" + adName, "click");
        trackEventWithData(AppConfig.channelName + "_ad", data);
    }

    /** Tracks an ad display event. */
    public static void onAdShow(String adName) {
        Map<String, Object> data = new HashMap<>();
        data.put("ad_" + adName, "show");
        trackEventWithData(AppConfig.channelName + "_ad", data);
    }

    /** Tracks an ad failure event. */
    public static void onAdFail(String adName) {
        Map<String, Object> data = new HashMap<>();
        data.put("ad_" + adName, "fail");
        // The event id carries the channel from AppConfig, so events are split per channel.
        trackEventWithData(AppConfig.channelName + "_ad", data);
    }

    // ---- Payment tracking ----

    /** Tracks a successful payment. */
    public static void onPaySuccess(int phoneType) {
        Map<String, Object> data = new HashMap<>();
        data.put("pay_" + phoneType, "success");
        trackEventWithData(AppConfig.channelName + "_Pay", data);
    }

    /** Tracks a payment that was cancelled. */
    public static void onPayCancel(int phoneType) {
        Map<String, Object> data = new HashMap<>();
        data.put("pay_" + phoneType, "cancel");
        trackEventWithData(AppConfig.channelName + "_Pay", data);
    }

    /** Tracks a payment failure with a reason description. */
    public static void onPayFail(int phoneType, String reason) {
        Map<String, Object> data = new HashMap<>();
        // The reason is folded into the value, so every distinct reason becomes a separate value.
        data.put("pay_" + phoneType, "fail_" + reason);
        trackEventWithData(AppConfig.channelName + "_Pay", data);
    }

    // ---- Activity lifecycle stubs ----

    /** No-op: activity resume tracking. */
    public static void onActivityResume(Activity activity) {
    }

    /** No-op: activity pause tracking. */
    public static void onActivityPause(Activity activity) {
    }
}
