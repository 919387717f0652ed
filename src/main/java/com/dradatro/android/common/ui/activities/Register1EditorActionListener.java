package com.dradatro.android.common.ui.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * The keyboard's done or next action on the last field of registration step 1 continues to the
 * next step.
 */
final class Register1EditorActionListener implements TextView.OnEditorActionListener {
    private final Register1Activity activity;

    Register1EditorActionListener(Register1Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            ViewModel.getInstance().getRegistrationViewModel().getRegistration1ViewModel().next.Invoke(view);
            return true;
        }
        return false;
    }
}
