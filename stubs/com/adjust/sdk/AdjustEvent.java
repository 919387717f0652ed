// Stand-in for the Adjust SDK's AdjustEvent: an event token with callback parameters and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    /** A token has six characters, as the SDK requires. */
    public boolean isValid() {
        return eventToken != null && eventToken.length() == 6;
    }

    String getEventToken() {
        return eventToken;
    }

    Map<String, String> getCallbackParameters() {
        return callbackParameters;
    }
}
