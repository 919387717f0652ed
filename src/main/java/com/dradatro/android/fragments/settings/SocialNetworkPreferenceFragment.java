/*
 * Shows a social sharing settings page built from a custom layout instead of XML preferences:
 * Facebook and Twitter connect buttons, a Google+ installed label, and a checkbox for always
 * opening the share view. Views are bound in onCreateView and released in onDestroyView. Each
 * connect button works as a toggle: with a stored token it logs out and relabels at once;
 * otherwise it starts authorization, and a listener later relabels the button on the UI thread if
 * the activity is still alive. Facebook results come back through onActivityResult, which forwards
 * them to the provider.
 */
package com.dradatro.android.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.googleauth.PlusAppChecker;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.sharing.provider.TwitterAppProvider;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.viewmodel.SocialSharingViewModel;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.TwDialogListener;
import com.dradatro.android.interfaces.TwitterAppInterface;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class SocialNetworkPreferenceFragment extends DradatroBasePreferenceFragment {

    public SocialNetworkPreferenceFragment() {

    }

    /**
     * Singleton set in onCreateView; it holds the always-open-sharing flag that the checkbox reads
     * and writes.
     */
    SocialSharingViewModel sharingViewModel;
    private TwitterAppInterface twitterInterface;
    @Bind(R.id.settings_socialnetworks_btn_facebook_connect) Button facebookButton;
    @Bind(R.id.settings_socialnetworks_btn_twitter_login) Button twitterButton;
    @Bind(R.id.settings_socialnetworks_btn_gplus_connect) Button gplusButton;
    @Bind(R.id.settings_socialnetworks_cb_always_open_share_view) protected CheckBox alwaysShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharingViewModel = SocialSharingViewModel.getInstance();

        View view = inflater.inflate(R.layout.settings_socialnetworks, container, false);
        ButterKnife.bind(this, view);

        // The checkbox starts from the stored flag, so each new view matches the saved setting.
        alwaysShare.setChecked(sharingViewModel.alwaysOpenSharingView.get());

        // Must be assigned before updateTwitterButton, which reads its token state.
        twitterInterface = TwitterAppProvider.getInstance(getActivity());
        updateFacebookButton();
        updateTwitterButton();

        if (PlusAppChecker.isPlusInstalled(getActivity())) {
            gplusButton.setText(R.string.installed);
        } else {
            gplusButton.setText(R.string.not_installed);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears the view fields while the view is being torn down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook provider finish an authorization started in
        // facebookLoginLogout and then call facebookListener.
        FacebookAppProvider.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @OnClick(R.id.settings_socialnetworks_btn_facebook_connect) protected void facebookLoginLogout() {
        // Both connecting and disconnecting need a network; without one, only a short toast is
        // shown.
        if (DradatroUtils.isNetworkAvailable(getActivity())) {
            User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
            if (user.hasFacebookAccessToken()) {
                // The stored token is cleared first, so updateFacebookButton then sees no token
                // and shows the connect label.
                user.fbAccessToken.set(null);
                FacebookAppProvider.getInstance().logout();
                updateFacebookButton();
            } else if (!getActivity().isFinishing()){
                FacebookAppProvider.getInstance().authorize(getActivity(), facebookListener);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    private final FacebookLoginListener facebookListener=new FacebookLoginListener() {
        @Override
        public void onLoginSucceeded(String userId, long fbExpiredAt) {
            final Activity activity = getActivity();
            // The callback may arrive off the UI thread or after the fragment has left its
            // activity, so the update is posted only to a live activity.
            if (activity != null && !activity.isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateFacebookButton();
                    }
                });
            }
        }

        @Override
        public void onLoginFailed(boolean cancel, Exception exception) {
            // A cancelled login shows nothing; only other failures open the default dialog.
            if (!cancel) {
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDefaultDialog(getActivity());
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "settings_social_sharing");
    }

    @OnClick(R.id.settings_socialnetworks_btn_twitter_login) protected void twitterLoginLogout() {
        if (DradatroUtils.isNetworkAvailable(getActivity())) {
            // An existing token is reset and the label is updated at once, with no network round
            // trip to wait for.
            if (twitterInterface.hasAccessToken()) {
                twitterInterface.resetAccessToken();
                updateTwitterButton();
            } else {
                // The listener is set before authorize so the result reaches this fragment.
                twitterInterface.setListener(twitterListener);
                twitterInterface.authorize(getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    private final TwDialogListener twitterListener = new TwDialogListener() {
        @Override
        public void onComplete(String response) {
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTwitterButton();
                    }
                });
            }
        }

        @Override
        public void onError(boolean cancel, String reason) {
            // A cancellation is ignored; any other error is logged with its reason and shown as a
            // long toast.
            if (!cancel) {
                Logger.error("dradatro", "Twitter connection failed: " + reason);

                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity is checked again inside the runnable because the
                            // fragment may detach between posting and running.
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                Toast.makeText(activity, R.string.error_twitter_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }
    };

    @OnClick(R.id.settings_socialnetworks_cb_always_open_share_view) protected void onAlwaysShareCheckBoxClicked() {
        // The checkbox has already toggled by the time the click handler runs, so its new state is
        // what gets saved.
        sharingViewModel.alwaysOpenSharingView.set(alwaysShare.isChecked());

    }

    /**
     * The label follows the token state: disconnect when a token exists, connect otherwise.
     */
    private void updateTwitterButton() {
        if (twitterInterface.hasAccessToken()) {
            twitterButton.setText(R.string.disconnect);
        } else {
            twitterButton.setText(R.string.connect);
        }
    }

    private void updateFacebookButton() {
        User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (user.hasFacebookAccessToken()) {
            facebookButton.setText(R.string.disconnect);
        } else {
            facebookButton.setText(R.string.connect);
        }
    }

    /**
     * Left empty because this screen's content comes from the layout inflated in onCreateView.
     */
    @Override
    protected void injectPreferences() {
        // nothing to do here
    }

    @Override
    protected void initializePreferences() {
        // nothing to do here
    }
}
