// Stand-in for the zendelia ad SDK: the targeting values sent with an ad request. None are collected
// on this machine, so the map stays empty.
package com.zendelia.targeting;

import java.util.HashMap;
import java.util.Map;

public final class YOCAdTargeting {
    private static YOCAdTargeting instance;
    private final Map<String, String> targetingParams = new HashMap<String, String>();

    public static synchronized YOCAdTargeting getInstance() {
        if (instance == null) {
            instance = new YOCAdTargeting();
        }
        return instance;
    }

    public void getAllTargetingParams() {
    }

    public Map<String, String> getTargetingParams() {
        return new HashMap<String, String>(targetingParams);
    }
}
