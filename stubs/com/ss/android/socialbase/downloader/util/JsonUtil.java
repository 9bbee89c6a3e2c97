/* Stand-in for the downloader SDK (not the real SDK): only the members this project calls. */
package com.ss.android.socialbase.downloader.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * Copies the object's top-level entries into a map; null gives an empty map.
     */
    public static Map<String, Object> from(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
        }
        return map;
    }
}
