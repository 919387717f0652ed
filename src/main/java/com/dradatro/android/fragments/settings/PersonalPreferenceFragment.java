/*
 * Shows the personal settings: login, user profile and units entries. The public static helpers
 * work on a PersonalPreferences holder and a screen passed in, not on fields. findPreferences
 * fills the holder; setupLoginOrProfileClicks removes whichever of login or profile does not apply
 * and wires the other; disablePreferences turns all three off. In this fragment, injectPreferences
 * loads the XML and finds the entries, initializePreferences wires the clicks, and
 * onSessionRunning disables them.
 */
package com.dradatro.android.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.events.bolt.OpenLoginScreenEvent;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.fragments.bolt.UserProfileFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public class PersonalPreferenceFragment extends DradatroBasePreferenceFragment {
    /**
     * findPreferences fills this holder in injectPreferences. The other helpers read it, so it
     * must be filled first.
     */
    private final PersonalPreferences prefs = new PersonalPreferences();

    public static final class PersonalPreferences {
        public Preference loginPreference;
        public Preference unitsPreference;
        public Preference userProfilePreference;
    }

    public static void setupLoginOrProfileClicks(PersonalPreferences prefs, PreferenceScreen screen, final Activity activity) {
        // When logged in, the login entry is removed and a profile tap opens UserProfileFragment
        // in an empty fragment activity. When logged out, the profile entry is removed and a login
        // tap posts OpenLoginScreenEvent.
        if (DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            screen.removePreference(prefs.loginPreference);
            prefs.userProfilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    Intent intent = DradatroEmptyFragmentActivity.createIntent(activity, UserProfileFragment.class);
                    activity.startActivity(intent);
                    return false;
                }
            });
            return;
        }
        screen.removePreference(prefs.userProfilePreference);
        prefs.loginPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                EventBus.getDefault().post(new OpenLoginScreenEvent());
                return false;
            }
        });
    }

    public static void findPreferences(PersonalPreferences prefs, PreferenceScreen screen) {
        prefs.loginPreference = screen.findPreference("login");
        prefs.userProfilePreference = screen.findPreference("UserProfile");
        prefs.unitsPreference = screen.findPreference("Units");
    }

    public static void disablePreferences(PersonalPreferences prefs) {
        // All three entries are disabled, including the one setupLoginOrProfileClicks removed from
        // the screen, because the holder keeps its reference.
        prefs.loginPreference.setEnabled(false);
        prefs.userProfilePreference.setEnabled(false);
        prefs.unitsPreference.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initializePreferences() {
        setupLoginOrProfileClicks(this.prefs, getPreferenceScreen(), getActivity());
    }

    @Override
    protected void injectPreferences() {
        addPreferencesFromResource(R.xml.pref_personal);
        findPreferences(this.prefs, getPreferenceScreen());
    }

    @Override
    protected void onSessionRunning() {
        disablePreferences(this.prefs);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This screen is reported under the general name "settings", not a personal-specific one.
        TrackingReporterProvider.getTrackingReporter2().trackScreen(getActivity(), "settings");
    }
}
