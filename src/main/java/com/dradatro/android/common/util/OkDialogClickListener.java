/*
 * Click handler for the OK button of the error dialog; its onClick does nothing, so the dialog
 * simply closes.
 */
package com.dradatro.android.common.util;

import android.content.DialogInterface;

class OkDialogClickListener implements DialogInterface.OnClickListener {
    OkDialogClickListener(LoginRegistrationHelper helper) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
