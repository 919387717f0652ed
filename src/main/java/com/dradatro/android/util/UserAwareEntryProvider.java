/*
 * Builds the interstitial ad providers for the base ad manager from a list of ad entries. Each
 * provider is tagged with the logged-in user's birthday, age and gender, the best known location
 * and the app identifier. The constructor stores the entries first and then replaces the base
 * class's provider map with the one built here.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.location.Location;

import com.dradatro.android.resources.ads.BaseInterstitialAdManager;
import com.dradatro.android.ads.interstitial.InterstitialProvider;
import com.dradatro.android.ads.interstitial.dfp.DfpInterstitialAd;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserAwareEntryProvider extends BaseInterstitialAdManager {
    private final EntryConfig[] entries;

    /**
     * Names one ad entry and the group it belongs to; the public constructor always sets group
     * "*".
     */
    public static final class EntryConfig {
        private final String group;
        private final String name;

        private EntryConfig(String name, String group) {
            this.name = name;
            this.group = group;
        }

        public EntryConfig(String name) {
            this(name, "*");
        }
    }

    public UserAwareEntryProvider(Context context, EntryConfig... entryConfigs) {
        super(context);
        this.entries = entryConfigs;
        // The entries are stored before this call because createProviderMap reads them. A null or
        // empty list leaves the manager with no providers.
        this.adProviders.clear();
        this.adProviders.putAll(createProviderMap(context));
    }

    @Override
    protected final Map<String, List<InterstitialProvider>> createProviderMap(Context context) {
        Map<String, List<InterstitialProvider>> providerMap = new HashMap();
        if (this.entries != null && this.entries.length != 0) {
            for (EntryConfig entryConfig : this.entries) {
                List<InterstitialProvider> providers;
                // A new list is always stored under "*". Entries from the public constructor all
                // have group "*", so every provider ends up in that one list, in entry order.
                if (providerMap.containsKey(entryConfig.group)) {
                    providers = providerMap.get(entryConfig.group);
                } else {
                    providers = new ArrayList();
                    providerMap.put("*", providers);
                }
                // User data is read again for each entry. A logged-out user passes a null birthday
                // and gender and an age of 0.
                User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
                Date birthday = userSettings.isUserLoggedIn() ? userSettings.birthday.get().getTime() : null;
                int age = userSettings.isUserLoggedIn() ? userSettings.getAge() : 0;
                String gender = userSettings.isUserLoggedIn() ? userSettings.gender.get() : null;
                Location bestLocation = DradatroUtils.getBestLocation(context);
                String appIdentifier = ApplicationStatus.getInstance().getAppInfo().appIdentifier;
                // Only the part before an optional '@' is passed on
                providers.add(new DfpInterstitialAd(entryConfig.name, birthday, age, gender, bestLocation, appIdentifier.substring(0, appIdentifier.indexOf('@') == -1 ? appIdentifier.length() : appIdentifier.indexOf('@'))));
            }
        }
        return providerMap;
    }
}
