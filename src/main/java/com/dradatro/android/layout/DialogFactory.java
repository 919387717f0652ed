package com.dradatro.android.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dradatro.android.common.ui.layout.ConfirmDialog;

/**
 * Builds the app's plain dialogs.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * A message with one button that closes it.
     */
    public static Dialog createMessageDialog(Context context, int title, int message, int button) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).create();
    }

    /**
     * A question with a positive and a negative button.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                             String negative, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).create();
    }

    /**
     * The same question as a ConfirmDialog, whose listeners dismiss it themselves.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message, String positive, ConfirmDialog.OnClickListener positiveListener,
                                             String negative, ConfirmDialog.SecondaryClickListener negativeListener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setup(title, message, positive, negative, 0, positiveListener, negativeListener);
        return confirmDialog.create();
    }
}
