/*
 * Shows the password reset screen: on creation it builds a fresh ResetPasswordViewModel and
 * inflates the reset_password layout bound to it through the binding library, so the layout's
 * bindings read from and act on that model.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.viewmodel.ResetPasswordViewModel;

import gueei.binding.Binder;

/**
 * Activity that lets the user reset the password.
 *
 */
public class ResetPasswordActivity extends DradatroBaseFragmentActivity {
    private ResetPasswordViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ResetPasswordViewModel();
        Binder.setAndBindContentView(this, AppResources.layout.reset_password, viewModel);
    }


}
