/*
 * Third registration step: binds register3 to Registration3ViewModel, gives focus to the metric
 * radio when the layout has one, mirrors the model's gender flag into a male/female radio pair,
 * and records step 3. The gender flag is true for female and false for male.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.tracking.RegistrationTracker;
import com.dradatro.android.common.viewmodel.Registration3ViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

import gueei.binding.Binder;

public class Register3Activity extends DradatroBaseFragmentActivity {

    Registration3ViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModel.getInstance()
                .getRegistrationViewModel()
                .getRegistration3ViewModel();
        Binder.setAndBindContentView(this, AppResources.layout.register3, viewModel);
        View metricView = findViewById(AppResources.id.metric_radio);
        // findViewById returns null when no such view exists, so focus is requested only when it
        // does.
        if (metricView != null) {
            metricView.requestFocus();
        }
        setupGenderRadios();
        logRegistrationStep3();
    }

    private void logRegistrationStep3() {
        RegistrationTracker.getInstance().trackRegistrationStep3();
    }

    private void setupGenderRadios() {
        RadioButton maleRadioButton = (RadioButton) findViewById(AppResources.id.male_radio);
        RadioButton femaleRadioButton = (RadioButton) findViewById(AppResources.id.female_radio);

        // The initial check state comes from the model before the listeners are attached, so
        // setting it here does not write back to the model.
        if (viewModel.gender.get()) {
            femaleRadioButton.setChecked(true);
        } else {
            maleRadioButton.setChecked(true);
        }
        maleRadioButton.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
                        // Each listener writes only when its button becomes checked and the model
                        // still holds the other gender, e.g. checking male while gender is true
                        // sets it to false. Unchecks and repeated checks change nothing.
                        if (isChecked
                                && viewModel.gender.get()) {
                            viewModel.gender.set(false);
                        }
                    }
                });
        femaleRadioButton.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
                        if (isChecked && !viewModel.gender.get()) {
                            viewModel.gender.set(true);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes this step and starts Register2Activity without a transition animation.
        Intent launchNewIntent = new Intent(this, Register2Activity.class);
        launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(launchNewIntent);
    }

}
