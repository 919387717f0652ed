/*
 * Click handler for the cancel button of the provider-conflict dialog; its onClick does nothing,
 * so the dialog simply closes.
 */
package com.dradatro.android.common.util;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    CancelDialogClickListener(LoginRegistrationHelper helper) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
