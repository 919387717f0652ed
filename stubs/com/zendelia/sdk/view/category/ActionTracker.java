// Stand-in for the zendelia ad SDK: callbacks of an ad request.
package com.zendelia.sdk.view.category;

import com.zendelia.sdk.YocAdManager;

public interface ActionTracker {
    void onAdLoadingFinished(YocAdManager adManager, String message);

    void onAdLoadingFailed(YocAdManager adManager, String message, boolean finalFail);

    void onAdLoadingStarted(YocAdManager adManager);

    void onAdRequestStarted(YocAdManager adManager);

    void onAdResponseReceived(YocAdManager adManager, String adResponse);
}
