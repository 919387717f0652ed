// Stand-in for the zendelia ad SDK: builds request parameters.
package com.zendelia.sdk.connection.helper;

import java.util.HashMap;
import java.util.Map;

public final class RequestCreator {
    public Map<String, String> createAppropriateMapRequest(String key1, String value1, String key2, String value2) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
