/*
 * Hosts IntervalDetailFragment for one workout. It reads the workout id and editable flag from the
 * launching intent before the base class creates the fragment, and it lets the fragment handle
 * back presses first.
 */
package com.dradatro.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.fragments.IntervalDetailFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;

public class IntervalDetailActivity extends DradatroEmptyFragmentActivity {

    /**
     * These defaults stay when the intent lacks the extras, and they are passed unchanged to the
     * fragment.
     */
    private int workoutId = -1;
    private boolean editableWorkout = false;

    /**
     * The fields are set before super.onCreate so they are ready for any createFragment call the
     * base class makes during it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!DradatroUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("workoutId")) {
                workoutId = getIntent().getExtras().getInt("workoutId");
            }
            if (getIntent().getExtras().containsKey("editableWorkout")) {
                editableWorkout = getIntent().getExtras().getBoolean("editableWorkout");
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setTitle(R.string.interval_training);
    }

    @Override
    protected final Fragment createFragment() {
        return IntervalDetailFragment.newInstance(workoutId, editableWorkout);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // Default back handling runs unless the current fragment is an IntervalDetailFragment that
        // reports it consumed the press.
        if (!(fragment instanceof IntervalDetailFragment && ((IntervalDetailFragment) fragment).handleBackPressed())) {
            super.onBackPressed();
        }
    }
}
