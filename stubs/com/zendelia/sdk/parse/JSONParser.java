// Stand-in for the zendelia ad SDK: parses a tag config.
package com.zendelia.sdk.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONParser {
    private final String response;

    public JSONParser(String response) {
        this.response = response;
    }

    public JSONObject parseResponse() throws JSONException {
        return new JSONObject(response);
    }
}
