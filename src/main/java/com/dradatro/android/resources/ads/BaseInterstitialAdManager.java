/*
 * Loads one interstitial ad by walking the provider list for the network country, using the "*"
 * list when the country has none. showInterstitial wraps the caller's listener. A successful load
 * is passed straight through. Any error other than -200 advances providerIndex and retries with
 * the same wrapper. A -200 resets the index and reaches the caller as -101. The subclass builds
 * the provider map once, in the constructor.
 */
package com.dradatro.android.resources.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dradatro.android.ads.interstitial.InterstitialProvider;

import java.util.List;
import java.util.Map;

/**
 * Interstitial ads chosen by network country. providerIndex persists across calls, so a later call
 * starts where the last one stopped, or at the first provider once every provider has failed.
 */
@SuppressLint("NewApi")
public abstract class BaseInterstitialAdManager {
	protected final Map<String, List<InterstitialProvider>> adProviders;
	private int providerIndex = 0;

	public BaseInterstitialAdManager(Context context) {
		this.adProviders = createProviderMap(context);
	}

	protected abstract Map<String, List<InterstitialProvider>> createProviderMap(Context context);

	public final synchronized void showInterstitial(final Activity activity, final InterstitialListener listener) {
		showFromCountry(activity, new InterstitialListener() {

			@Override
			public void onError(int errorCode, String errorMessage, Exception exception) {
				// -200: every provider has been tried
				if (errorCode == -200) {
					// Resetting means the next showInterstitial starts again at the first
					// provider. The caller sees -101 rather than the internal -200.
					providerIndex = 0;
					listener.onError(-101, errorMessage, exception);
				} else {
					providerIndex++;
					// Passing this keeps the same wrapper, so each further failure advances the
					// index again.
					showFromCountry(activity, this);
				}
			}

			@Override
			public void onAdLoaded(InterstitialProvider provider) {
				listener.onAdLoaded(provider);
			}
		});
	}

	private void showFromCountry(Activity activity, InterstitialListener listener) {
		TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tManager.getNetworkCountryIso();
		Log.d("InterstitialAdManager", "User country: " + country);
		// With no list for the country and no "*" list, nothing loads and neither listener is ever
		// called.
		if (adProviders.containsKey(country)) {
			tryProvidersFrom(adProviders.get(country), activity, listener);
		} else if (adProviders.containsKey("*")) {
			tryProvidersFrom(adProviders.get("*"), activity, listener);
		}
	}

	private void tryProvidersFrom(List<? extends InterstitialProvider> list, Activity activity, InterstitialListener listener) {
		for (int i = this.providerIndex; i < list.size(); i++) {
			InterstitialProvider provider = list.get(i);
			if (8 <= android.os.Build.VERSION.SDK_INT) {
				// Recording the index lets the wrapper's onError step past this provider. For
				// example, a failure at 1 makes the next attempt start at 2.
				this.providerIndex = i;
				provider.load(activity, listener);
				return;
			}
		}
		// Reached once the index is past the end, for example index 3 in a three-provider list;
		// the wrapper then resets and reports to the caller.
		listener.onError(-200, "no more providers", new Exception("no more providers"));
	}

	public interface InterstitialListener {
		void onAdLoaded(InterstitialProvider provider);

		void onError(int errorCode, String errorMessage, Exception exception);
	}
}
