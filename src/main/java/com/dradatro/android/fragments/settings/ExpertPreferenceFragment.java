/*
 * Expert settings screen with three actions: share logs through a chooser, move stored data
 * between two locations by copying the database, and toggle logging. injectPreferences inflates
 * pref_expert_sub and looks up the three preferences, which initializePreferences then wires with
 * listeners, so it must run first. A location change starts an asynchronous copy. dataMoveListener
 * reports the outcome on the main thread, rolls the choice back on error and reopens the session
 * database on success. dataMoveContext carries the application context from the change listener to
 * those callbacks.
 */
package com.dradatro.android.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.dradatro.android.common.util.Logger;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.ExpertMode;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.callback.DownloadListener;

public class ExpertPreferenceFragment extends DradatroBasePreferenceFragment {

    private Preference sendLogsPreference;
    private ListPreference dataLocationPreference;
    private CheckBoxPreference logEnabledPreference;
    /**
     * Set just before a copy starts, using the application context so the callbacks can still show
     * toasts after the activity is gone.
     */
    private Context dataMoveContext;

    @Override
    protected void initializePreferences() {
        sendLogsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ExpertMode builds the share intent and hands it to this callback, which wraps it
                // in a chooser.
                ExpertMode.ShareCallback callback = new ExpertMode.ShareCallback() {
                    @Override
                    public void onShareIntentCreated(Intent shareIntent) {
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.expert_mode_send_logs_intent_chooser)));
                    }
                };

                DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().shareLogs(getActivity(), callback);
                // Returning true marks the click as handled.
                return true;
            }
        });

        dataLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Choosing the already selected location is accepted without copying anything.
                if (newValue.toString().equals(dataLocationPreference.getValue())) {
                    return true;
                }

                boolean result = false;
                try {
                    Integer newTarget = Integer.parseInt(newValue.toString());
                    // Only two locations are distinguished, and the source is taken as the other
                    // one. A new value "2" copies from 1; "1", or any other number, copies from 2.
                    int sourceLocation = (newTarget == 2) ? 1 : 2;
                    Context context = getActivity().getApplicationContext();
                    dataMoveContext = context;
                    Toast.makeText(context, R.string.data_move_operation, Toast.LENGTH_SHORT).show();
                    DradatroUtils.copyDatabase(sourceLocation, newTarget, context, dataMoveListener);
                    // Returning true lets the ListPreference store the new value at once, before
                    // the copy finishes; onError rolls it back if the copy fails.
                    result = true;
                } catch (NumberFormatException ignored) {

                }
                return result;
            }
        });

        logEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // parseBoolean yields true only for "true", ignoring case; anything else means
                // disabled.
                Boolean enabled = Boolean.parseBoolean(newValue.toString());

                // The same flag is passed for both arguments.
                DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().setLoggingEnabled(enabled, enabled);

                return true;
            }
        });
    }

    @Override
    protected void injectPreferences() {
        addPreferencesFromResource(R.xml.pref_expert_sub);
        sendLogsPreference = findPreference("sendLogs");
        dataLocationPreference = (ListPreference) findPreference("DataLocation");
        logEnabledPreference = (CheckBoxPreference) findPreference("isLogEnabled");
    }

    /**
     * Copy callbacks may arrive off the main thread, so UI work is posted to the main looper.
     */
    private final DownloadListener dataMoveListener = new DownloadListener() {
        @Override
        public void updateStatusText(int dataReferenceId,
                                     String message) {
        }

        @Override
        public void updateProgress(int dataReferenceId,
                                   int percent) {
        }

        @Override
        public void onError(int dataReferenceId,
                            Exception exception,
                            String target) {
            // The toast and the preference are touched only on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(dataMoveContext, R.string.data_move_operation_error, Toast.LENGTH_SHORT).show();
                    if (dataLocationPreference != null) {
                        Integer newTarget = null;
                        try {
                            newTarget = Integer.parseInt(dataLocationPreference.getValue());
                            // Flips the stored value back: "2" becomes "1", and any other number
                            // becomes "2". setValue does not call the change listener, so no copy
                            // is started in reverse.
                            newTarget = (newTarget == 2) ? 1 : 2;
                            dataLocationPreference.setValue(newTarget.toString());
                        } catch (NumberFormatException ignored) {

                        }
                    }
                }
            });
        }

        @Override
        public void onSuccess(int dataReferenceId,
                              Object target) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(dataMoveContext, R.string.data_move_operation_successful, Toast.LENGTH_SHORT).show();

                }
            });
            // Runs on the callback's own thread rather than being posted, so the reopen can happen
            // before the success toast appears.
            SessionDatabase.getInstance(dataMoveContext).reopen();
        }

        @Override
        public void updateProgress(int progress) {
            // Progress is only logged here, not shown to the user.
            Logger.debug("dradatro",
                    "settingsActivity:" + ".dataMoveListener::updateProgress: " + progress);

        }
    };
}
