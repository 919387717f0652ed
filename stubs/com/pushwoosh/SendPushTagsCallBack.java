// Stand-in for the Pushwoosh SDK's SendPushTagsCallBack: the outcome of sending tags.
package com.pushwoosh;

import java.util.Map;

public interface SendPushTagsCallBack {
    void taskStarted();

    void onSentTagsSuccess(Map<String, String> tags);

    void onSentTagsError(Exception exception);
}
