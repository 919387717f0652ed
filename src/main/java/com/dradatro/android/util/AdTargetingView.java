/*
 * Builds banner ad requests for a container from a list of ad slots. Each slot adds one
 * AdRequestData to a map from keyword to provider lists. The request carries the slot's ad unit id
 * and size, the logged-in user's birthday, age and gender, the best known location and a keyword
 * cut from the application identifier. The constructor swaps this map in for the inherited
 * adProviders.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.dradatro.android.resources.ads.BaseAdManager;
import com.dradatro.android.ads.banner.AdProvider;
import com.dradatro.android.ads.banner.dfp.AdRequestData;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdTargetingView extends BaseAdManager {

	private final AdSlot[] adSlots;

	/**
	 * Pairs an ad unit id with a size and keyword; the public constructor fixes them to
	 * AdSize.BANNER and "*".
	 */
	public static final class AdSlot {
		
		private final String adUnitId;
		private final AdSize adSize;
		private final String keyword;

		public AdSlot(final String adUnitId) {
			this(adUnitId, AdSize.BANNER, "*");
		}
		
		private AdSlot(final String adUnitId, final AdSize adSize, final String keyword) {
			this.adUnitId = adUnitId;
			this.adSize = adSize;
			this.keyword = keyword;
		}

	}
	
	public AdTargetingView(final ViewGroup container, final Context ctx, final AdSlot... adSlots) {
		
		super(container, ctx);
		
		this.adSlots = adSlots;
		
		// createProviderMap reads adSlots, which is assigned only after the super constructor
		// returns, so the map is rebuilt here.
		adProviders.clear();
		adProviders.putAll(createProviderMap());

	}

	@Override
	protected final Map<String, List<AdProvider>> createProviderMap() {

		final Map<String, List<AdProvider>> ret = new HashMap<String, List<AdProvider>>();

		// Null or zero slots leave the returned map empty.
		if (adSlots != null && adSlots.length != 0) {

			for (final AdSlot adSlot : adSlots) {

				final List<AdProvider> currentProviderSlot;
				if (ret.containsKey(adSlot.keyword)) {
					currentProviderSlot = ret.get(adSlot.keyword);
				} else {
					currentProviderSlot = new ArrayList<AdProvider>();
					ret.put("*", currentProviderSlot);
				}

				// defaults are "no args"
				final User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
				// Unless the user is logged in, the request gets a null birthday and gender and
				// age 0.
				Date birthday = null;
				int age = 0;
				String gender = null;
				if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
					birthday =  userSettings.birthday.get().getTime();
					age = userSettings.getAge();
					gender = userSettings.gender.get();
				}
				final Location bestLocation = DradatroUtils.getBestLocation(context);
				
				// the keyword is the part before an '@', or the whole value if there is none
				final String appIdentifier = com.dradatro.android.common.ApplicationStatus.getInstance().getAppInfo().appIdentifier;
				// For example, "abc@def" gives "abc", and "abc" stays "abc".
				final String keyword = appIdentifier.substring(0, appIdentifier.indexOf('@') == -1? appIdentifier.length() : appIdentifier.indexOf('@'));

				final AdRequestData adRequestData = new AdRequestData(adSlot.adUnitId, birthday, age, gender, bestLocation, keyword);
				adRequestData.setAdSizes(adSlot.adSize);
				currentProviderSlot.add(adRequestData);

			}

		}

		return ret;
	}

}
