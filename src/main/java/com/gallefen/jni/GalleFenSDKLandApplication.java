/*
 * Landscape entry point: sets isLand, then runs the shared base startup.
 */
package com.gallefen.jni;

public class GalleFenSDKLandApplication extends GalleFenSDKBaseApplication {
    @Override
    public void onCreate() {
        isLand = true;
        super.onCreate();
    }
}
