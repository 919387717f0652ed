/*
 * First registration step: binds the register1 layout to the Registration1ViewModel held by the
 * shared registration view model. It hooks editor-action and key listeners onto the input field
 * and records step 1 with RegistrationTracker each time the screen is created.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.tracking.RegistrationTracker;
import com.dradatro.android.common.viewmodel.Registration1ViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

import gueei.binding.Binder;

public class Register1Activity extends DradatroBaseFragmentActivity {

    private Registration1ViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModel.getInstance()
                .getRegistrationViewModel()
                .getRegistration1ViewModel();
        Binder.setAndBindContentView(this, AppResources.layout.register1, viewModel);
        ((EditText) findViewById(AppResources.id.register1_input)).setOnEditorActionListener(new Register1EditorActionListener(this));
        ((EditText) findViewById(AppResources.id.register1_input)).setOnKeyListener(new Register1KeyListener(this));
        logRegistrationStep1();
    }

    private void logRegistrationStep1() {
        RegistrationTracker.getInstance().trackRegistrationStep1();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this step and starts a fresh LoginSelectionActivity. This is needed
        // because that screen finished itself when it opened registration.
        super.onBackPressed();
        Intent launchNewIntent = new Intent(getApplicationContext(),
                LoginSelectionActivity.class);
        launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(launchNewIntent);
    }

}
