/*
 * Shows the user's Gold membership status, read from the shared settings view model and formatted
 * into the gold_membership_status string.
 */
package com.dradatro.android.gold.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;

/**
 * The user's Gold membership, opened from the profile.
 */
public class GoldProfileOverviewActivity extends DradatroBaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_profile_overview);
        // Read only once; a later change of the status does not update the text until the activity
        // is created again.
        String status = ViewModel.getInstance().getSettingsViewModel().getUserSettings().membershipStatus.get();
        ((TextView) findViewById(R.id.gold_profile_status)).setText(getString(R.string.gold_membership_status, status));
    }
}
