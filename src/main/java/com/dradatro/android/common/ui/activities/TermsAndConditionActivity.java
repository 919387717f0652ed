/*
 * Asks for the terms to be accepted. Accepting sets the flag in the user settings and opens the
 * configured main screen. Back returns to the login selection.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Asks a user who skips the login to accept the terms first. Accepting opens the main screen;
 * back returns to the login selection.
 */
public class TermsAndConditionActivity extends DradatroBaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
        findViewById(R.id.terms_accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores acceptance before the main screen is opened.
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().agbAccepted.set(true);
                Intent intent = new Intent(TermsAndConditionActivity.this, ApplicationStatus.getInstance().getConfiguration().getMainActivityClass());
                // If the main screen is already in the task, the screens above it are cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then the login selection is opened in its place.
        super.onBackPressed();
        startActivity(new Intent(this, LoginSelectionActivity.class));
    }
}
