/*
 * Shows the live tracking preferences: a checkbox for sharing on social networks, a cheering
 * checkbox and a demo cheer entry. initializePreferences uses the fields set in injectPreferences,
 * so injectPreferences must run first. The share checkbox is forced off unless a logged-in user
 * has a Facebook access token, a valid session and the publish_actions permission. Turning it on
 * without all of these is refused, and a confirm dialog offers login or authorization;
 * loginListener then sets the checkbox from the outcome. Tapping the demo entry fires a random
 * cheer event.
 */
package com.dradatro.android.fragments.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.layout.ConfirmDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.events.bolt.OpenLoginScreenEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.layout.DialogFactory;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.LiveTrackingSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public class LiveTrackingPreferenceFragment extends DradatroBasePreferenceFragment {
    private Preference demoCheerPreference;
    private CheckBoxPreference shareOnSocialNetworksPreference;
    private CheckBoxPreference cheeringEnabledPreference;

    /**
     * Both callbacks hide the progress indicator if the settings activity is still present. They
     * then set the checkbox to match the result. The same listener serves both authorize and the
     * publish_actions permission request.
     */
    private final FacebookLoginListener loginListener = new FacebookLoginListener() {
        @Override
        public final void onLoginSucceeded(String accessToken, long expirationTime) {
            SettingsActivity activity = LiveTrackingPreferenceFragment.this.getSettingsActivity();
            if (activity != null) {
                activity.hideProgress();
            }
            LiveTrackingPreferenceFragment.this.shareOnSocialNetworksPreference.setChecked(true);
        }

        @Override
        public final void onLoginFailed(boolean accessTokenExpiredException, Exception exception) {
            SettingsActivity activity = LiveTrackingPreferenceFragment.this.getSettingsActivity();
            if (activity != null) {
                activity.hideProgress();
            }
            LiveTrackingPreferenceFragment.this.shareOnSocialNetworksPreference.setChecked(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void injectPreferences() {
        addPreferencesFromResource(R.xml.pref_live_tracking);
        this.demoCheerPreference = findPreference(LiveTrackingSettings.KEY_DEMO_CHEER);
        // findPreference returns null for a key the XML does not define, and the cast leaves that
        // null in the field.
        this.shareOnSocialNetworksPreference = (CheckBoxPreference) findPreference("LivTrackingShareOnSocialNetworks");
        this.cheeringEnabledPreference = (CheckBoxPreference) findPreference("CheeringEnabled");
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().trackScreen(getActivity(), "settings_live_tracking");
    }

    @Override
    protected void initializePreferences() {
        User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // The stored checked state survives only when the user is logged in, has a token, has a
        // valid session and holds publish_actions. Every other branch unchecks it.
        if (!user.isUserLoggedIn() || !user.hasFacebookAccessToken()) {
            this.shareOnSocialNetworksPreference.setChecked(false);
        } else if (FacebookAppProvider.getInstance().hasValidSession(getActivity())) {
            if (!FacebookAppProvider.getInstance().hasPermission("publish_actions")) {
                this.shareOnSocialNetworksPreference.setChecked(false);
            }
        } else {
            this.shareOnSocialNetworksPreference.setChecked(false);
        }
        this.shareOnSocialNetworksPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                final User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
                // The change is accepted only when all four conditions hold. Otherwise the dialog
                // is shown and false keeps the current value, leaving loginListener to tick the
                // box later.
                if (user.isUserLoggedIn() && user.hasFacebookAccessToken() && FacebookAppProvider.getInstance().hasValidSession(LiveTrackingPreferenceFragment.this.getActivity()) && FacebookAppProvider.getInstance().hasPermission("publish_actions")) {
                    return true;
                }
                ConfirmDialog.OnClickListener positiveClickListener = new ConfirmDialog.OnClickListener() {
                    @Override
                    public final void onClicked(ConfirmDialog confirmDialog) {
                        // A logged-in user missing a token or a valid session is sent through
                        // authorization, but only with a network and while the activity is not
                        // finishing. Without a network, a toast appears instead. A user who is not
                        // logged in gets the login screen event, and the dialog is not dismissed
                        // here.
                        if (user.isUserLoggedIn()) {
                            if (!user.hasFacebookAccessToken() || !FacebookAppProvider.getInstance().hasValidSession(LiveTrackingPreferenceFragment.this.getActivity())) {
                                if (DradatroUtils.isNetworkAvailable(LiveTrackingPreferenceFragment.this.getActivity())) {
                                    if (!LiveTrackingPreferenceFragment.this.getActivity().isFinishing()) {
                                        LiveTrackingPreferenceFragment.this.getSettingsActivity().showProgress();
                                        FacebookAppProvider.getInstance().authorize(LiveTrackingPreferenceFragment.this.getActivity(), LiveTrackingPreferenceFragment.this.loginListener);
                                    }
                                } else {
                                    Toast.makeText(LiveTrackingPreferenceFragment.this.getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // publish_actions is requested whenever it is missing at click time,
                            // even if authorization was also started just above.
                            if (!FacebookAppProvider.getInstance().hasPermission("publish_actions")) {
                                FacebookAppProvider.getInstance().requestExtendedPermission(LiveTrackingPreferenceFragment.this.getActivity(), "publish_actions", false, LiveTrackingPreferenceFragment.this.loginListener);
                            }
                            confirmDialog.dismiss();
                            return;
                        }
                        EventBus.getDefault().post(new OpenLoginScreenEvent());
                    }
                };
                ConfirmDialog.SecondaryClickListener negativeClickListener = new ConfirmDialog.SecondaryClickListener() {
                    @Override
                    public final void onClicked(ConfirmDialog confirmDialog) {
                        confirmDialog.dismiss();
                    }
                };
                // OK runs positiveClickListener, and Cancel only dismisses the dialog.
                Dialog confirmDialog2 = DialogFactory.createConfirmDialog(LiveTrackingPreferenceFragment.this.getActivity(), LiveTrackingPreferenceFragment.this.getString(R.string.login_for_livetracking_header), LiveTrackingPreferenceFragment.this.getString(R.string.login_for_livetracking), LiveTrackingPreferenceFragment.this.getString(R.string.ok), positiveClickListener, LiveTrackingPreferenceFragment.this.getString(R.string.cancel), negativeClickListener);
                DialogUtils.showDialog(LiveTrackingPreferenceFragment.this.getActivity(), confirmDialog2);
                return false;
            }
        });
        this.demoCheerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                // The current time modulo the array length picks the cheer. For example, with 5
                // cheers and a time ending in 1234, index 1234 % 5 = 4. The array must be
                // non-empty, because modulo by zero throws ArithmeticException.
                EventManager.getInstance().fireAsync(new SessionDataEvent(LiveTrackingSettings.DEFAULT_CHEERS[(int) (System.currentTimeMillis() % ((long) LiveTrackingSettings.DEFAULT_CHEERS.length))]));
                return true;
            }
        });
    }
}
