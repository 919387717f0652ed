package com.dradatro.android.common.viewmodel;

import android.content.Intent;
import android.view.View;

import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;

import gueei.binding.Command;

/**
 * Commands of the main menu that other screens share.
 */
public class MainMenuViewModel {

    /** Shows the terms of service. */
    public Command rtTermsAndConditionsCommand = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            view.getContext().startActivity(new Intent(view.getContext(), TermsOfServiceActivity.class));
        }
    };
}
