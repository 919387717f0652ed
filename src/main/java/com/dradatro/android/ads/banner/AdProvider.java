/*
 * Base for banner ad sources: loadIfConnected checks connectivity for providers that need it, then
 * lets the subclass show its ad in a container. Subclasses report results through onLoaded and
 * onFailed, which pass them to the listener set with setListener. The owner drives pause, resume
 * and destroy.
 */
package com.dradatro.android.ads.banner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdProvider {

    /**
     * Subclass simple name, used as the log tag.
     */
    protected final String tag = getClass().getSimpleName();

    private final String adUnitId;

    private AdProviderListener listener;

    public AdProvider(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final void loadIfConnected(final ViewGroup viewGroup) {
        if (needsNetwork()) {
            ConnectivityManager connManager = (ConnectivityManager) viewGroup.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            // Without an active connection the provider fails at once and showAd is never called;
            // onFailed is overridable so subclasses can clean up first.
            if (!connected) {
                onFailed();
                return;
            }
        }

        showAd(viewGroup);
    }

    protected abstract void showAd(final ViewGroup viewGroup);

    public abstract boolean needsNetwork();

    public abstract int getAdType();

    /**
     * Lowest API level the provider's SDK runs on; the ad managers skip it below that.
     */
    public int getMinSdkVersion() {
        return 8;
    }

    public final String getAdUnitId() {
        return adUnitId;
    }

    public abstract void destroy();

    public abstract void pause();

    public abstract void resume();

    public final void setListener(AdProviderListener listener) {
        this.listener = listener;
    }

    /**
     * Dereferences the listener, so setListener must be called before any load.
     */
    protected final void onLoaded() {
        listener.onAdLoaded();
    }

    protected void onFailed() {
        listener.onAdFailed();
    }

    protected final void removeViewFromParent(final View view) {
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            // Removal is posted to the view's queue, and the parent is read again when it runs.
            view.post(new Runnable() {

                @Override
                public void run() {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            });
        }
    }
}
