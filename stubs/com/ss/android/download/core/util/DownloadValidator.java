/* Stand-in for the downloader SDK (not the real SDK): only the members this project calls. */
package com.ss.android.download.core.util;

import java.util.Map;

public class DownloadValidator {

    /**
     * A download needs a device id; the parameters are not checked here.
     */
    public static boolean isAllowed(Map<String, Object> params, String deviceId) {
        return deviceId != null && deviceId.length() > 0;
    }
}
