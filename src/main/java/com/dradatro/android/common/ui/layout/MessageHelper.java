package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain message dialogs with one button that closes them.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static Dialog createDialog(Context context, int title, int message, int buttonText) {
        return createTextDialog(context, context.getString(title), context.getString(message), context.getString(buttonText));
    }

    public static Dialog createDialog(Context context, int title, String message, int buttonText) {
        return createTextDialog(context, context.getString(title), message, context.getString(buttonText));
    }

    /**
     * The button runs the listener (null only closes the dialog).
     */
    public static Dialog createDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, listener).create();
    }

    /**
     * A question with two buttons, each running its listener (null only closes the dialog).
     */
    public static Dialog createDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                      String negativeText, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
    }

    public static Dialog createTextDialog(Context context, String title, String message, String buttonText) {
        return createDialog(context, title, message, buttonText, null);
    }

    /**
     * Shows the dialog unless the activity is already finishing.
     */
    public static void showDialog(Context context, Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
