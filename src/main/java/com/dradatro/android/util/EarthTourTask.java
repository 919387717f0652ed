/*
 * Runs a background job, supplied by a subclass, that prepares a KML file in the external cache,
 * then opens it as a tour in Google Earth. A progress dialog tagged "loading-earthview" is shown
 * before the job and found again by that tag afterwards. The job's result must be a Boolean, which
 * chooses between launching the viewer and showing an error dialog. setKmlFileName should be
 * called before the task finishes, since only then is the file attached to the launch intent.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.fragments.ProgressDialogFragment;
import com.dradatro.android.layout.DialogFactory;
import com.dradatro.android.mountainbike.lite.R;

import java.io.File;

public abstract class EarthTourTask<T> extends AsyncTask<T, Object, Object> {
    private final String kmlDirectory;
    private File kmlFile;

    abstract FragmentActivity getActivity();

    public EarthTourTask(Context context) {
        // The cache directory is resolved once, at construction, and later file names are placed
        // in it.
        this.kmlDirectory = FileUtil.getExternalCachePath(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogFragment.newInstance(com.dradatro.android.remoteControl.R.string.launching, false).show(getActivity().getSupportFragmentManager(), "loading-earthview");
    }

    @Override
    protected void onPostExecute(Object success) {
        // A result that is not a Boolean fails here with a ClassCastException.
        super.onPostExecute((Boolean) success);
        FragmentActivity activity = getActivity();
        // Everything is skipped if the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("loading-earthview");
            if (fragment != null && (fragment instanceof DialogFragment)) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
            // Launch failures, such as no activity handling the intent, are caught and dropped
            // silently.
            if (((Boolean) success).booleanValue()) {
                try {
                    File kmlFile = this.kmlFile;
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.google.earth.EXTRA.tour_feature_id", "my_track").setClassName("com.google.earth", "com.google.earth.EarthActivity");
                    if (kmlFile != null) {
                        intent.setDataAndType(Uri.fromFile(kmlFile), "application/vnd.google-earth.kml+xml");
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                DialogFactory.createMessageDialog(activity, R.string.warning, R.string.app_internal_error, R.string.ok).show();
            }
        }
    }

    public final void setKmlFileName(String fileName) {
        this.kmlFile = new File(this.kmlDirectory, fileName);
    }

    public final File getKmlFile() {
        return this.kmlFile;
    }
}
