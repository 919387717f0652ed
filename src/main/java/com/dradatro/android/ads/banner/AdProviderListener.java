package com.dradatro.android.ads.banner;

/**
 * Told by a banner ad provider whether its ad loaded.
 */
public interface AdProviderListener {

    void onAdLoaded();

    void onAdFailed();
}
