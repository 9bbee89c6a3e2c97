package com.calretro.config;

/**
 * Ad view types the game asks for.
 */
public enum AD_TYPE {
    NATIVE_BANNER,
    NATIVE_BIG
}
