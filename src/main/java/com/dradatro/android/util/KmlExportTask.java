/*
 * Exports one recorded session in the background as a KML tour file, using the user settings for
 * the creator name and the earth view settings for playback speed and camera view. The file name
 * is set on the base task before the export runs. The result is the exporter's Boolean, or false
 * when anything throws.
 */
package com.dradatro.android.util;

import android.support.v4.app.FragmentActivity;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.util.kml.KmlExporter;
import com.dradatro.android.viewmodel.EarthViewSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class KmlExportTask extends EarthTourTask<SessionData> {

    private FragmentActivity activity;

    public KmlExportTask(FragmentActivity fragmentActivity)
    {
        super(fragmentActivity);
        activity = fragmentActivity;
    }

    @Override
    protected Boolean doInBackground(SessionData... sessions) {
        try
        {
            // Only the first session is exported; further arguments are ignored, and an empty call
            // throws, which the catch turns into false.
            SessionData sessionData = sessions[0];
            User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
            EarthViewSettings earthViewSettings = DradatroViewModel.getInstance().getSettingsViewModel().getEarthViewSettings();

            setKmlFileName("track-" + sessionData.summary.getSessionId() + ".kml");

            // The creator is the logged-in user's first name, otherwise the same fixed label that
            // is passed as the next exporter argument.
            String creator = user.isUserLoggedIn() ? user.firstName.get() : "trackapp";
            return KmlExporter.exportSessionTour(activity, creator, "trackapp", getKmlFile(), sessionData, earthViewSettings.playBackSpeed.get().floatValue(), earthViewSettings.cameraView.get().intValue(), false, "");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Exposes the activity passed to the constructor to the base task.
     */
    @Override
    final FragmentActivity getActivity()
    {
        return activity;
    }
}
