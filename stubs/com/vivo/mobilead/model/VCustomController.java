/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.model;

/** What the app lets the ad SDK read from the device. */
public interface VCustomController {
    boolean isCanUseWifiState();

    String getImei();

    boolean isCanUsePhoneState();

    boolean isCanUseWriteExternal();

    boolean isCanUseLocation();

    VLocation getLocation();

    boolean isCanPersonalRecommend();
}
