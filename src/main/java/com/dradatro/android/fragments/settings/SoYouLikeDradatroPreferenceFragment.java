/*
 * Builds a settings screen of promotional links from a preference resource: injectPreferences
 * loads the resource and looks up four preferences by key, and initializePreferences attaches a
 * click handler to each. The store-rating entry is kept only when the configuration says the app
 * is available in a store; otherwise it is removed from the screen. The two social entries first
 * try an app-specific URI and fall back to a web address when starting that intent throws. Each
 * start of the fragment reports a tracking event.
 */
package com.dradatro.android.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;

public class SoYouLikeDradatroPreferenceFragment extends DradatroBasePreferenceFragment
{
    /**
     * Filled by injectPreferences and used by initializePreferences, so injection has to happen
     * first or these fields are null.
     */
    private Preference rateUsPreference;
    private Preference likeButtonPreference;
    private Preference followTwitterPreference;
    private Preference followGplusPreference;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initializePreferences()
    {
        // When the app is in a store, a click opens the configured store URL through the shared
        // helper and the title comes from a configured string resource; otherwise the entry is
        // taken off the screen.
        if (config.isAppAvailableInStore())
        {
            rateUsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    DradatroUtils.startUrlActivity(getActivity(), config.getAppMarketUrl(), (String) null);
                    // Returning true tells the preference framework the click was handled.
                    return true;
                }
            });
            rateUsPreference.setTitle(config.getAppMarketRatingTextId());
        }
        else
        {
            getPreferenceScreen().removePreference(rateUsPreference);
        }
        likeButtonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Context context = getSettingsActivity();
                try
                {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the app URI, and the catch then opens the web address instead; any other
                    // exception from the first call also leads to the fallback.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://profile/123456789")));
                }
                catch (Exception e)
                {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/exampleapp")));
                }
                return true;
            }
        });
        followTwitterPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Context context = getSettingsActivity();
                try
                {
                    // Same pattern as the entry above: try the app URI, then the web address.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?screen_name=ExampleApp")));
                }
                catch (Exception e)
                {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/ExampleApp")));
                }
                return true;
            }
        });
        followGplusPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // This entry opens a web address directly, with no app-specific attempt first.
                getSettingsActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://plus.google.com/+exampleapp")));
                return true;
            }
        });
    }

    @Override
    protected void injectPreferences()
    {
        // The resource must define the four keys looked up below; findPreference returns null for
        // a missing key.
        addPreferencesFromResource(R.xml.pref_so_you_like_dradatro);
        rateUsPreference = findPreference("rate_us");
        likeButtonPreference = findPreference("like_button");
        followTwitterPreference = findPreference("followTwitter");
        followGplusPreference = findPreference("followGplus");
    }

    @Override
    protected void onSessionRunning()
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every onStart, so returning to this screen reports the event again.
        TrackingReporterProvider.getTrackingReporter2().trackEvent(getActivity(), "settings_like_dradatro");
    }
}
