package com.dradatro.android.resources.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;

import com.dradatro.android.ads.banner.AdProvider;
import com.dradatro.android.ads.banner.AdProviderListener;
import com.dradatro.android.ads.banner.link.DefaultAdProvider;

import java.util.List;
import java.util.Map;

/**
 * Banner ads chosen by network country, with "*" as the default list. currentIndex marks the
 * provider in use and moves forward on each reload.
 */
@SuppressLint("NewApi")
public abstract class BaseAdManager implements AdProviderListener {
	protected final Context context;
	protected final Map<String, List<AdProvider>> adProviders;
	private final ViewGroup container;
	private int currentIndex = 0;
	private List<? extends AdProvider> currentList;

	public BaseAdManager(ViewGroup container, Context context) {
		this.container = container;
		this.context = context.getApplicationContext();
		this.adProviders = createProviderMap();
	}

	protected abstract Map<String, List<AdProvider>> createProviderMap();

	/**
	 * Start and pause act only on the "*" list, never on country lists; destroy acts on every
	 * list. They skip providers that need a newer SDK.
	 */
	public final synchronized void resume() {
		if (adProviders.containsKey("*")) {
			for (AdProvider provider : adProviders.get("*")) {
				if (provider.getMinSdkVersion() <= android.os.Build.VERSION.SDK_INT) {
					provider.resume();
				}
			}
		}
	}

	public final synchronized void pause() {
		if (adProviders.containsKey("*")) {
			for (AdProvider provider : adProviders.get("*")) {
				if (provider.getMinSdkVersion() <= android.os.Build.VERSION.SDK_INT) {
					provider.pause();
				}
			}
		}
	}

	public final synchronized void destroy() {
		for (List<AdProvider> list : adProviders.values()) {
			for (AdProvider provider : list) {
				if (provider.getMinSdkVersion() <= android.os.Build.VERSION.SDK_INT) {
					provider.destroy();
				}
			}
		}
	}

	public final synchronized void loadAd() {
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The map lookup needs an exact match on this code, which can be empty when no network is
		// known.
		String country = tManager.getNetworkCountryIso();
		Log.d("AdManager", "User country: " + country);
		if (adProviders.containsKey(country)) {
			tryProvidersFrom(adProviders.get(country));
		} else if (adProviders.containsKey("*")) {
			tryProvidersFrom(adProviders.get("*"));
		} else {
			// fallback
			AdProvider provider = new DefaultAdProvider("");
			provider.setListener(this);
			provider.loadIfConnected(container);
		}
	}

	private void tryProvidersFrom(List<? extends AdProvider> list) {
		// Resumes at currentIndex and loads the first provider the SDK supports. If none
		// qualifies, nothing loads, no listener is set and the next call starts again at 0.
		if (list != this.currentList) {
			this.currentList = list;
			this.currentIndex = 0;
		}
		for (int i = this.currentIndex; i < list.size(); i++) {
			AdProvider provider = list.get(i);
			if (provider.getMinSdkVersion() <= android.os.Build.VERSION.SDK_INT) {
				this.currentIndex = i;
				provider.setListener(this);
				provider.loadIfConnected(container);
				return;
			}
		}
		this.currentIndex = 0;
	}

	@Override
	public final synchronized void onAdLoaded() {
		// do nothing
	}

	@Override
	public final synchronized void onAdFailed() {
		// Moves past the failed provider, for example from 0 to 1, then reloads on the container's
		// UI thread. The index starts again at 0 when a different list is chosen.
		this.currentIndex++;
		this.container.post(new Runnable() {

			@Override
			public void run() {
				loadAd();
			}
		});
	}
}
