/*
 * Builds the settings sub-screen: injectPreferences inflates pref_dradatro_sub and looks up the
 * preferences by key into fields, and initializePreferences then wires their behaviour. That
 * wiring covers the what's-new entry, the promo code dialog, the local notification toggle, the
 * invite share dialog and the licenses dialog. initializePreferences and onSessionRunning
 * dereference the fields that injectPreferences assigns, so they rely on injectPreferences having
 * run first. Notification state lives in the shared general settings of DradatroViewModel and is
 * read and written directly by the toggle listener.
 */
package com.dradatro.android.fragments.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.WhatsNewActivity;
import com.dradatro.android.common.util.ShareDialog;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.notification.LocalNotification;
import com.dradatro.android.util.PromoCodeDialogHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.psdev.licensesdialog.LicensesDialog;

import java.util.Calendar;

public class DradatroDradatroPreferenceFragment extends DradatroBasePreferenceFragment {

	private Preference promoCodePreference;
        private Preference fitnessVideosPreference;
	private Preference whatsNewPreference;
	private Preference licensePreference;
	private Preference localNotificationPreference;
	private Preference invitePreference;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSessionRunning(){
		// While a session runs, the promo code entry stays visible but cannot be clicked.
		promoCodePreference.setEnabled(false);
	}
	
	@Override
	protected void initializePreferences() {
		config.getAppStartConfiguration().getWhatsNewItems();
	    // With no what's-new items the entry is removed from the screen; otherwise clicking it
	    // starts WhatsNewActivity through the attached intent.
	    if (config.getAppStartConfiguration().getWhatsNewItems().isEmpty())
		 	getPreferenceScreen().removePreference(whatsNewPreference);
	    else {
	    	Intent intent = new Intent(getActivity(), WhatsNewActivity.class);
	    	// Passes doReport as false to WhatsNewActivity.
	    	intent.putExtra("doReport", false);
	    	whatsNewPreference.setIntent(intent);
	    }
	    
	    promoCodePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(final Preference p) {
		        // Each click builds a new promo code dialog, shows it through DialogUtils and
		        // reports a "promotion_code" screen view; returning true marks the click as
		        // handled.
		        final Dialog dialog = PromoCodeDialogHelper.createPromoCodeDialog(getActivity());
		        DialogUtils.showDialog(getActivity(), dialog);
                TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "promotion_code");

                return true;
		    }
		});

	    localNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		    @Override
		    public boolean onPreferenceChange(final Preference p, final Object newValue) {
		    	// The preference key is LocalNotificationDisabled, so true means notifications are
		    	// being turned off and the pending alarm is cancelled. The value is stored in
		    	// localNotificationDisabled before either branch runs.
		    	boolean on = (Boolean) newValue;
		    	DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().localNotificationDisabled.set((Boolean) newValue);
		    	if(on == true) {
		    		LocalNotification.getInstance(getActivity()).cancelAlarm();
		    	} else {
			    	long nextNotification = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationTimestamp.get();
					long currentDate = Calendar.getInstance().getTimeInMillis();
			    	// Re-enabling keeps the stored schedule only when the next timestamp is
			    	// nonzero and not yet past. For example, a stored 0 or a timestamp before now
			    	// falls to the reset branch below.
			    	if(nextNotification >= currentDate && nextNotification != 0) {
						long userId = com.dradatro.android.common.viewmodel.ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
			    		int sessionCount = SessionDatabase.getInstance(getActivity()).getSessionCount();

						// The three cases depend on the stored nextNotificationType and the
						// session count. If the type is true and no sessions exist,
						// anySessionsDoneThisWeek is cleared and everything is rescheduled. If the
						// type is false and sessions exist, everything is also rescheduled. Any
						// other mix calls scheduleNextNotification(false).
						if(DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationType.get() && sessionCount == 0) {
							DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().anySessionsDoneThisWeek.set(false);
							LocalNotification.getInstance(getActivity()).scheduleNotifications();
						} else if(!DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationType.get() && sessionCount > 0) {
							LocalNotification.getInstance(getActivity()).scheduleNotifications();
						} else {
							LocalNotification.getInstance(getActivity()).scheduleNextNotification(false);
						}
			    	} else {
			    		// The timestamp, first-asked time, idle month count and weekly session
			    		// flag are all reset before scheduleNotifications, so scheduling starts
			    		// from zero state.
			    		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationTimestamp.set(0L);
			    		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().firstTimeAskedForNotifications.set(0L);
			    		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().idleNotificationMonthCount.set(0);
			    		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().anySessionsDoneThisWeek.set(false);
			    		LocalNotification.getInstance(getActivity()).scheduleNotifications();
			    	}
		    	}
		        // Returning true lets the preference store the new checkbox value.
		        return true;
		    }
		});

	    
	    // Invite is the only preference here that may be absent from the XML, so it is the only
	    // one checked for null.
	    if (invitePreference != null) {
	    	invitePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					boolean processed = false;
					
					// The share dialog is shown only when the user settings report no access
					// token. Otherwise false is returned and the click is left to the preference's
					// default handling.
					if (!com.dradatro.android.common.viewmodel.ViewModel.getInstance().getSettingsViewModel().getUserSettings().hasFacebookAccessToken()) {
						final Activity activity = getActivity();
						final String subject = activity.getString(R.string.invite_subject, "trailapp");
						// invite_body is formatted with the app name joined to the version name,
						// followed by a link and a display domain.
						final String body = String.format(activity.getString(R.string.invite_body), ApplicationStatus.getInstance().getProjectConfiguration().getAppname(activity) + " " + ApplicationStatus.getInstance().getAppInfo().versionName,
								"http://www.trailapp.example/de/apps/trailapp", "www.trailapp.example");
						final String buttonText = activity.getString(R.string.settings_invite_friends);
						
						final ShareDialog.Builder builder = new ShareDialog.Builder(activity);
						builder.setButtonText(buttonText).setBody(body).setSubject(subject);
						final ShareDialog dialog = builder.build();
						dialog.show();

						processed = true;
					}
					
					return processed;
				}
			});
	    }
	    
	    
	    licensePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The licenses dialog reads its notices from the raw notices resource and shows
				// short entries without the app's own license.
				LicensesDialog licensesDialog = new LicensesDialog.Builder(getActivity()).setNotices(R.raw.notices).setShowFullLicenseText(false).setIncludeOwnLicense(false).build();
				licensesDialog.show();
				
				return false;
			}
		});
	}
	
	@Override
	protected void injectPreferences() {
		
		// Keys must match pref_dradatro_sub.xml. Apart from invite, initializePreferences uses
		// these without null checks.
		addPreferencesFromResource(R.xml.pref_dradatro_sub);
		
		whatsNewPreference = findPreference("ShowWhatsNewTour");
		promoCodePreference = findPreference("promocode");
		localNotificationPreference = findPreference("LocalNotificationDisabled");
		invitePreference = findPreference("invite");
		licensePreference = findPreference("license");
                fitnessVideosPreference = findPreference("dradatroFitnessVideos");
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // Reports a "settings_dradatro" screen view each time the fragment starts.
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "settings_dradatro");
    }

}
