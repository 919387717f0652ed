/*
 * Runs registration step 2's next command when Enter is released, so one press acts once, and
 * consumes that event. Every other key, and the Enter key-down, is left unconsumed for the view's
 * default handling.
 */
package com.dradatro.android.common.ui.activities;

import android.view.KeyEvent;
import android.view.View;

import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * Enter on the last field of registration step 2 continues to the next step.
 */
final class Register2KeyListener implements View.OnKeyListener {
    private final Register2Activity activity;

    Register2KeyListener(Register2Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            ViewModel.getInstance().getRegistrationViewModel().getRegistration2ViewModel().next.Invoke(view);
            return true;
        }
        return false;
    }
}
