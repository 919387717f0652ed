// Stand-in for the zendelia ad SDK: turns parameters and tag configs into request URLs.
package com.zendelia.sdk.connection.helper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class RequestHelper {
    public String constructGetRequestString(Map<String, String> params, String url) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.charAt(sb.length() - 1) != '?') {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** The "url" of the config's first entry. */
    public String createRequestFromJSONObject(JSONObject config) {
        JSONObject entry = firstEntry(config);
        return entry != null ? entry.optString("url", null) : null;
    }

    /** The "type" of the config's first entry, e.g. "fragment". */
    public String getRequestType(JSONObject config) {
        JSONObject entry = firstEntry(config);
        return entry != null ? entry.optString("type", null) : null;
    }

    private static JSONObject firstEntry(JSONObject config) {
        Iterator<String> keys = config.keys();
        return keys.hasNext() ? config.optJSONObject(keys.next()) : null;
    }
}
