package com.dradatro.android.common.fragments.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.dradatro.android.common.ui.activities.base.ActivityHost;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /** The host activity, which the app's activities all are (BaseActivity). */
    public ActivityHost getDradatroBaseActivity() {
        return (ActivityHost) getActivity();
    }

    /** Lifts the host's app bar above this fragment's content (4 dp), while it is shown. */
    protected void enableElevation() {
        setActionBarElevation(4f * getResources().getDisplayMetrics().density);
    }

    /** Puts the host's app bar level with the content again. */
    protected void disableElevation() {
        setActionBarElevation(0f);
    }

    private void setActionBarElevation(float elevation) {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(elevation);
            }
        }
    }
}
