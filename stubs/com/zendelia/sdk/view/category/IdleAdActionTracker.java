// Stand-in for the zendelia ad SDK: the tracker used when the app sets none.
package com.zendelia.sdk.view.category;

public class IdleAdActionTracker implements AdActionTracker {
    @Override
    public void onInterstitialClosed() {
    }

    @Override
    public void onLandingPageOpened(boolean external) {
    }
}
