/*
 * Facebook authorization listener that keeps a reference to the login selection screen it was
 * created for.
 */
package com.dradatro.android.common.ui.activities;

import com.dradatro.android.common.facebook.FacebookManager;

/**
 * Facebook authorization listener of the login selection.
 */
final class SelectionAuthListener implements FacebookManager.AuthListener {
    private final LoginSelectionActivity activity;

    SelectionAuthListener(LoginSelectionActivity activity) {
        this.activity = activity;
    }
}
