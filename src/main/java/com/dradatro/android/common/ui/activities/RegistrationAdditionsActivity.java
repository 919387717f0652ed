/*
 * Shows the registration form in update-only mode so a user can complete their profile, and on
 * Save copies the form into the shared user settings and uploads them. The form fragment is
 * created once and restored on recreation. Save checks the form first; only valid input is
 * written, uploaded, and answered with RESULT_OK before the screen closes.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.fragments.RegistrationFragment;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.request.UserRequestBuilder;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

/**
 * Shown after a login when the app has new profile fields: the user checks and completes the
 * profile, which is then stored and uploaded.
 */
public class RegistrationAdditionsActivity extends DradatroBaseFragmentActivity {

    /**
     * Form fragment; found in or added to the container in onCreate, and read by save.
     */
    private RegistrationFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_additions);
        // After recreation the fragment manager has restored the form, so it is found here and not
        // added a second time.
        fragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.registration_additions_container);
        if (fragment == null) {
            fragment = RegistrationFragment.newInstance();
            // Assumes newInstance gave the fragment an arguments bundle, because the flag is added
            // to it.
            fragment.getArguments().putBoolean("updateOnly", true);
            // commitNow attaches the form right away, so it is in place before the save button can
            // be clicked.
            getSupportFragmentManager().beginTransaction().add(R.id.registration_additions_container, fragment).commitNow();
        }
        findViewById(R.id.registration_additions_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If validation fails, nothing is stored and the screen stays open.
                if (fragment.validate()) {
                    save();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void save() {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        user.firstName.set(fragment.getFirstName());
        user.lastName.set(fragment.getLastName());
        user.email.set(fragment.getEmail());
        user.gender.set(fragment.getGender().toLowerCase());
        user.setBirthday(fragment.getBirthdayMillis());
        // Starts the upload and returns; the screen finishes without waiting for the reply.
        Webservice.uploadUserData(UserRequestBuilder.buildUpdateUserRequest(user), new WebserviceCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
            }

            @Override
            public void onError(int statusCode, Exception exception, String response) {
            }
        });
    }
}
