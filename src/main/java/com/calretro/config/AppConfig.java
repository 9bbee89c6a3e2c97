/*
 * Reads a properties file from the app's assets into public static fields that other code reads
 * after loadConfig has run. Until then the fields hold their defaults. Once the file loads, every
 * listed key is copied over in turn. Each missing string key sets its field to null, not to its
 * default. The two ad-id lists are split on commas, and the two numeric ids are parsed separately.
 */
package com.calretro.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import app.log.Logger;

public class AppConfig {

    /**
     * Opened by name through the app's AssetManager, so the file must sit at the root of the
     * assets folder.
     */
    private static final String CONFIG_FILE_NAME = "GalleFenConfig.properties";

    /**
     * The only string field with a non-empty default, and it survives only if loadConfig fails
     * before the assignments.
     */
    public static String channelName="GalleFen";
    public static String appName = "";
    public static String appDesc = "";

    public static String adAppId = "";
    public static String appId = "";
    public static String appSecret = "";
    public static String appKey = "";

    public static String videoAdId = "";

    public static String insertAdId = "";

    public static String insertVideoAdId = "";

    public static String bannerAdId = "";

    public static String nativeTemplateBannerAdId = "";

    public static String nativeTemplateSplashAdId = "";

    public static String nativeTemplateInsertAdId = "";

    public static String splashAdId = "";

    public static String iconAdId = "";

    /**
     * Empty until loadConfig runs. After a load it always has at least one element, because
     * "".split(",") gives {""}.
     */
    public static String[] splashTwoAdIds = new String[0];

    public static String[] nativeAdIds = new String[0];

    /**
     * Stays 0 until GALLEFEN_APP_ID parses as an int.
     */
    public static int gallefenAppId = 0;
    public static int gallefenPlatId = 0;
    public static String gallefenSecret = "";

    public static String tdAppId = "";

    public static String configUrl = "";

    /**
     * 获取配置信息
     */
    public static void loadConfig(Context context) {
        Properties props = new Properties();
        try {
            InputStream raw = context.getAssets().open(CONFIG_FILE_NAME);
            // The reader uses the platform default charset, and is closed once the file is read.
            Reader r = new BufferedReader(new InputStreamReader(raw));
            props.load(r);
            r.close();
            Logger.log("initSdkConfig:" + props.toString());
            // Properties.getProperty returns null for an absent key, so from here on a missing key
            // sets its field to null.
            AppConfig.appName = props.getProperty("APP_NAME");
            AppConfig.appDesc = props.getProperty("APP_DESC");

            AppConfig.adAppId = props.getProperty("AD_APP_ID");
            AppConfig.appId = props.getProperty("APP_ID");
            AppConfig.appSecret = props.getProperty("APP_SECRET");
            AppConfig.appKey = props.getProperty("APP_KEY");

            AppConfig.videoAdId = props.getProperty("VIDEO_AD_ID");
            AppConfig.insertAdId = props.getProperty("INSERT_AD_ID");
            AppConfig.insertVideoAdId = props.getProperty("INSERT_VIDEO_AD_ID");
            AppConfig.bannerAdId = props.getProperty("BANNER_AD_ID");
            AppConfig.iconAdId = props.getProperty("ICON_AD_ID");

            AppConfig.nativeTemplateBannerAdId = props.getProperty("NATIVE_TEMPLATE_BANNER_AD_ID");
            AppConfig.nativeTemplateSplashAdId = props.getProperty("NATIVE_TEMPLATE_SPLASH_AD_ID");
            AppConfig.nativeTemplateInsertAdId = props.getProperty("NATIVE_TEMPLATE_INSERT_AD_ID");
            AppConfig.splashAdId = props.getProperty("SPLASH_AD_ID");
            // A missing SPLASH_TWO_AD_ID or NATIVE_AD_ID splits as an empty text. For example,
            // "a,b" splits into {"a","b"}.
            AppConfig.splashTwoAdIds = props.getProperty("SPLASH_TWO_AD_ID", "").split(",");
            AppConfig.nativeAdIds = props.getProperty("NATIVE_AD_ID", "").split(",");

            // A missing or non-numeric id keeps its earlier value, and the fields after it still
            // load.
            try {
                // A value such as "12" sets the field to 12. A value such as "12a" throws, is
                // logged, and leaves the field unchanged.
                AppConfig.gallefenAppId = Integer.parseInt(props.getProperty("GALLEFEN_APP_ID"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                AppConfig.gallefenPlatId = Integer.parseInt(props.getProperty("GALLEFEN_PLAT_ID"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            AppConfig.gallefenSecret = props.getProperty("GALLEFEN_SECRET");
            AppConfig.tdAppId = props.getProperty("TD_APP_ID");
            // With no CHANNEL_NAME key, this replaces the "GalleFen" default with null.
            AppConfig.channelName = props.getProperty("CHANNEL_NAME");
            AppConfig.configUrl = props.getProperty("CONFIG_URL");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
