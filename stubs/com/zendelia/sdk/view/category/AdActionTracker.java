// Stand-in for the zendelia ad SDK: callbacks of what the user does with a shown ad.
package com.zendelia.sdk.view.category;

public interface AdActionTracker {
    void onInterstitialClosed();

    void onLandingPageOpened(boolean external);
}
