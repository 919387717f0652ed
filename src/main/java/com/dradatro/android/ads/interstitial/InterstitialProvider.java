/*
 * Base for full-screen ad sources: load hands the activity and listener to the subclass's loadAd,
 * which reports to the listener, and show displays the ad once loaded. The ad unit id is fixed at
 * construction, and the tag is the subclass's simple name.
 */
package com.dradatro.android.ads.interstitial;

import android.app.Activity;

import com.dradatro.android.resources.ads.BaseInterstitialAdManager;

public abstract class InterstitialProvider {

    protected final String tag = getClass().getSimpleName();

    private final String adUnitId;

    public InterstitialProvider(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final void load(Activity activity, BaseInterstitialAdManager.InterstitialListener listener) {
        loadAd(activity, listener);
    }

    public abstract void show();

    protected abstract void loadAd(Activity activity, BaseInterstitialAdManager.InterstitialListener listener);

    public final String getAdUnitId() {
        return adUnitId;
    }
}
