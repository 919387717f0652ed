/*
 * Builds the top-level settings screen. It stacks personal, activity, connections and general
 * preference groups from XML under titled categories, then hands each group's found preferences to
 * the matching fragment's static helpers for wiring. A background loader checks whether the
 * offline map table has any row and sets the offline maps entry's summary and enabled state from
 * the answer. That loader is restarted on every resume and whenever an OfflineMapsDeletedEvent
 * arrives, which the fragment receives only between onResume and onPause. On resume it also adds
 * or removes the expert-mode group to match the current expert-mode setting.
 */
package com.dradatro.android.fragments.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.format.Formatter;

import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.permission.PermissionCallback;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.contentProvider.GeoInfoContentProvider;
import com.dradatro.android.events.system.OfflineMapsDeletedEvent;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public final class SettingsOverviewPreferenceFragment extends DradatroBasePreferenceFragment implements PermissionCallback {

    /**
     * Each holder is filled by the findPreferences calls in injectPreferences and then read by
     * initializePreferences, onSessionRunning and the loader callbacks.
     */
    private final ActivityPreferenceFragment.PreferenceHolder activityPrefs = new ActivityPreferenceFragment.PreferenceHolder();
    private final PersonalPreferenceFragment.PersonalPreferences personalPrefs = new PersonalPreferenceFragment.PersonalPreferences();
    private final DradatroPreferenceFragment.PreferenceRefs dradatroPrefs = new DradatroPreferenceFragment.PreferenceRefs();
    private final ConnectionsPreferenceFragment.ConnectionPreferences connectionsPrefs = new ConnectionsPreferenceFragment.ConnectionPreferences();
    /**
     * Created in onCreate, so it already exists when onResume and the event handler pass it to
     * restartLoader.
     */
    private LoaderManager.LoaderCallbacks<Boolean> loaderCallbacks;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
            @Override
            public final void onLoadFinished(Loader<Boolean> loader, Boolean data) {
                // May be null if the dradatro XML has no offline maps entry.
                if (dradatroPrefs.offlineMapsPreference != null) {
                    // True means the query found no rows, so there is nothing to delete and the
                    // entry is disabled.
                    if (data) {
                        dradatroPrefs.offlineMapsPreference.setSummary(R.string.no_saved_maps);
                        dradatroPrefs.offlineMapsPreference.setEnabled(false);
                    } else {
                        // Otherwise the summary shows the geoInfo.db file size followed by a
                        // tap-to-delete hint; for example, a size formatted as "12 MB" gives "12
                        // MB. " plus the hint text.
                        final long dbSize = DradatroUtils.getDatabaseFileSize("geoInfo.db", getActivity());
                        dradatroPrefs.offlineMapsPreference.setSummary(Formatter.formatShortFileSize(getActivity(), dbSize) + ". " + getActivity().getString(R.string.tap_to_delete));
                        dradatroPrefs.offlineMapsPreference.setEnabled(true);
                    }
                }
            }

            @Override
            public final void onLoaderReset(Loader<Boolean> loader) {
            }

            @Override
            public final Loader<Boolean> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<Boolean>(getActivity()) {
                    @Override
                    public final Boolean loadInBackground() {
                        // The selection matches any row and asks for at most one, so the query
                        // only checks whether offline map data exists.
                        final Cursor cursor = getContext().getContentResolver().query(GeoInfoContentProvider.osmUri, null, "1==1 LIMIT 1", null, null);
                        // If the resolver returns null, the result stays false and the callback
                        // treats the data as present, so it shows the file size.
                        boolean result = false;
                        if (cursor != null) {
                            // moveToFirst is false on an empty cursor, so the result becomes true
                            // exactly when there are no rows.
                            result = !cursor.moveToFirst();
                            cursor.close();
                        }
                        return result;
                    }
                };
            }
        };
    }

    /**
     * EventBus calls this on the main thread after offline maps are deleted, so the summary
     * switches to the empty state.
     */
    public final void onEventMainThread(OfflineMapsDeletedEvent event) {
        // forceLoad is needed because this AsyncTaskLoader does not override onStartLoading and
        // would not start on its own.
        getLoaderManager().restartLoader(0, null, loaderCallbacks).forceLoad();
    }

    // fragment events

    @Override
    protected final void injectPreferences() {
        // The empty resource gives the fragment a root screen, to which the categories and later
        // XML groups are appended.
        addPreferencesFromResource(R.xml.pref_empty);
        final PreferenceScreen rootPreferenceScreen = getPreferenceScreen();

        // add personal settings
        final PreferenceCategory personalCategory = new PreferenceCategory(getActivity());
        personalCategory.setTitle(R.string.personal);
        rootPreferenceScreen.addPreference(personalCategory);
        // Each XML's entries are appended to the root after the category just added, so they
        // appear beneath its header; the add-category-then-add-XML order must be kept.
        addPreferencesFromResource(R.xml.pref_personal);

        // add activity settings
        final PreferenceCategory activitysCategory = new PreferenceCategory(getActivity());
        activitysCategory.setTitle(R.string.settings_header_activity);
        rootPreferenceScreen.addPreference(activitysCategory);
        addPreferencesFromResource(R.xml.pref_activities);

        // add connections
        final PreferenceCategory connectionsCategory = new PreferenceCategory(getActivity());
        connectionsCategory.setTitle(R.string.connections);
        rootPreferenceScreen.addPreference(connectionsCategory);
        addPreferencesFromResource(R.xml.pref_connections);

        // add the rest
        final PreferenceCategory dradatroCategory = new PreferenceCategory(getActivity());
        dradatroCategory.setTitle(R.string.settings_header_more);
        rootPreferenceScreen.addPreference(dradatroCategory);
        addPreferencesFromResource(R.xml.pref_dradatro);

        // find preference references
        ActivityPreferenceFragment.findPreferences(activityPrefs, rootPreferenceScreen);
        PersonalPreferenceFragment.findPreferences(personalPrefs, rootPreferenceScreen);
        DradatroPreferenceFragment.findPreferences(dradatroPrefs, rootPreferenceScreen);
        ConnectionsPreferenceFragment.findPreferences(connectionsPrefs, rootPreferenceScreen);
    }

    @Override
    protected final void initializePreferences() {
        // These helpers rely on the holders filled by the findPreferences calls in
        // injectPreferences.
        ActivityPreferenceFragment.configurePreferences(activityPrefs, getPreferenceScreen(), getSettingsActivity());
        PersonalPreferenceFragment.setupLoginOrProfileClicks(personalPrefs, getPreferenceScreen(), getSettingsActivity());
        DradatroPreferenceFragment.bindPreferenceActions(dradatroPrefs, getPreferenceScreen(), getSettingsActivity());
        ConnectionsPreferenceFragment.configurePreferences(connectionsPrefs, getPreferenceScreen(), getSettingsActivity());
    }

    @Override
    protected final void onSessionRunning() {
        // Only the personal group is locked while a session runs; the expert-mode switch is
        // handled separately in onResume.
        PersonalPreferenceFragment.disablePreferences(personalPrefs);
    }

    // lifecycle

    @Override
    public final void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The category key lets repeated resumes find an existing expert group and avoid adding it
        // twice.
        Preference expertModeCategory = findPreference("expertModeKey");
        if (DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isEnabled()) {
            if (expertModeCategory == null) {
                expertModeCategory = new PreferenceCategory(getActivity());
                expertModeCategory.setKey("expertModeKey");
                ((PreferenceCategory) expertModeCategory).setTitle(R.string.expert_mode_settings_title);
                getPreferenceScreen().addPreference(expertModeCategory);
                addPreferencesFromResource(R.xml.pref_expert);

                // A running session leaves the expert-mode switch visible but disabled.
                if (DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning()) {
                    final Preference expertMode = findPreference("expertMode");
                    if (expertMode != null) {
                        expertMode.setEnabled(false);
                    }
                }
            }
        } else {
            // With expert mode off, the category and the switch are both removed. The switch is
            // looked up separately because XML entries sit on the root screen, not inside the
            // category.
            if (expertModeCategory != null) {
                getPreferenceScreen().removePreference(expertModeCategory);
            }
            final Preference expertMode = findPreference("expertMode");
            if (expertMode != null) {
                getPreferenceScreen().removePreference(expertMode);
            }
        }
        // The switch is looked up again after the branches above, so the listener is attached only
        // when it is present.
        final Preference expertMode = findPreference("expertMode");
        if (expertMode != null) {
            expertMode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    // Without the permission, a request is started and true marks the click as
                    // handled; with it, false lets the preference's normal click handling
                    // continue.
                    if (!PermissionHelper.getInstance().hasPermission(getActivity(), 2)) {
                        PermissionHelper.getInstance().requestPermission(SettingsOverviewPreferenceFragment.this, 2, true);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Paired with unregister in onPause, so deletion events are handled only while the screen
        // is resumed.
        EventBus.getDefault().register(this);
        // Refreshes the offline maps summary each time the screen returns.
        getLoaderManager().restartLoader(0, null, loaderCallbacks).forceLoad();
    }

    @Override
    public final void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "settings");
    }

    @Override
    public final void onPermissionResult(int permissionRequestId) {
    }
}
