/*
 * Second registration step, built like the first: binds register2 to Registration2ViewModel, adds
 * editor-action and key listeners to its input, and records step 2 with RegistrationTracker on
 * each creation.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.tracking.RegistrationTracker;
import com.dradatro.android.common.viewmodel.Registration2ViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

import gueei.binding.Binder;

public class Register2Activity extends DradatroBaseFragmentActivity {

    private Registration2ViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModel.getInstance()
                .getRegistrationViewModel()
                .getRegistration2ViewModel();
        Binder.setAndBindContentView(this, AppResources.layout.register2, viewModel);
        ((EditText) findViewById(AppResources.id.register2_input)).setOnEditorActionListener(new Register2EditorActionListener(this));
        ((EditText) findViewById(AppResources.id.register2_input)).setOnKeyListener(new Register2KeyListener(this));
        logRegistrationStep2();
    }

    private void logRegistrationStep2() {
        RegistrationTracker.getInstance().trackRegistrationStep2();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this step, then starts Register1Activity with FLAG_ACTIVITY_NO_ANIMATION,
        // so the move back shows no transition.
        super.onBackPressed();
        Intent launchNewIntent = new Intent(this, Register1Activity.class);
        launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(launchNewIntent);
    }

}
