package com.dradatro.android.common.ui.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * The keyboard's done or next action on the last field of registration step 2 continues to the
 * next step.
 */
final class Register2EditorActionListener implements TextView.OnEditorActionListener {
    private final Register2Activity activity;

    Register2EditorActionListener(Register2Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            ViewModel.getInstance().getRegistrationViewModel().getRegistration2ViewModel().next.Invoke(view);
            return true;
        }
        return false;
    }
}
