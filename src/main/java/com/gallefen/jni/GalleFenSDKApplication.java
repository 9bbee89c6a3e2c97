/*
 * Portrait entry point: clears isLand, then runs the shared base startup.
 */
package com.gallefen.jni;

/**
 * 竖屏应用入口
 */
public class GalleFenSDKApplication extends GalleFenSDKBaseApplication {
    @Override
    public void onCreate() {
        isLand = false;
        super.onCreate();
    }
}
