package com.gallefen.asset;

public final class BuildConfig {
    public static final String applicationId = "com.gallefen.asset";
    public static final String buildType = "release";
    public static final boolean isDebug = false;
    public static final int versionCode = 1;
    public static final String versionName = "1.0";
}
