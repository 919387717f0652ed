/*
 * Fourth registration step: binds register4 to Registration4ViewModel, sets the metric or imperial
 * radio from the model's metric flag, and records step 4 with RegistrationTracker.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.tracking.RegistrationTracker;
import com.dradatro.android.common.viewmodel.Registration4ViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

import gueei.binding.Binder;

public class Register4Activity extends DradatroBaseFragmentActivity {

    Registration4ViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModel.getInstance()
                .getRegistrationViewModel()
                .getRegistration4ViewModel();
        Binder.setAndBindContentView(this, AppResources.layout.register4, viewModel);
        setupMetricRadios();
        logRegistrationStep4();
    }

    private void logRegistrationStep4() {
        RegistrationTracker.getInstance().trackRegistrationStep4();
    }

    private void setupMetricRadios() {
        RadioButton metricRadioButton = (RadioButton) findViewById(AppResources.id.metric_radio);
        RadioButton imperialRadioButton = (RadioButton) findViewById(AppResources.id.imperial_radio);

        // The checks are set before the listeners exist, so the initial state is not written back
        // to the model.
        if (viewModel.metric.get()) {
            metricRadioButton.setChecked(true);
        } else {
            imperialRadioButton.setChecked(true);
        }
        metricRadioButton.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton radio, boolean isChecked) {
                        // These listeners react to a button losing its check: metric unchecked
                        // sets metric to false, and imperial unchecked sets it to true. For
                        // example, with metric true, checking imperial while both share a radio
                        // group unchecks metric, which writes false.
                        if (!isChecked) {
                            viewModel.metric.set(false);
                        }
                    }
                });
        imperialRadioButton.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton radio, boolean isChecked) {
                        if (!isChecked) {
                            viewModel.metric.set(true);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes this step and starts Register3Activity without a transition animation.
        Intent launchNewIntent = new Intent(this, Register3Activity.class);
        launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(launchNewIntent);
    }

}
