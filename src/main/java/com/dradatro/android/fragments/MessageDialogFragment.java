/*
 * Shows an alert dialog whose title, message and button labels come from the fragment arguments,
 * and reports button clicks and dismissal to a DialogListener instead of closing on a click.
 * onCreateDialog builds the dialog and inflates the message view, then an on-show callback
 * attaches the click and dismiss handlers once the buttons exist. updateContent can later rewrite
 * the title, message and labels of a dialog that is already showing, using the messageView field
 * set during onCreateDialog.
 */
package com.dradatro.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

public class MessageDialogFragment extends BaseDialogFragment {

    /**
     * Callbacks for the hosting code; both click callbacks receive this fragment, so one listener
     * can serve several dialogs.
     */
    public interface DialogListener {

        void onDismissed();

        void onNegativeClick(MessageDialogFragment dialog);

        void onPositiveClick(MessageDialogFragment dialog);
    }

    /**
     * Optional; every callback is skipped while it is null.
     */
    private DialogListener listener;

    /**
     * Set in onCreateDialog, so updateContent only works after the dialog has been created.
     */
    private TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when no dialog exists yet; labels change only for buttons the dialog actually
     * has, through setButtonText.
     */
    public final void updateContent(String title, String message, String positiveButtonText, String negativeButtonText) {
        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.setTitle(title);
            messageView.setText(message);

            setButtonText(positiveButtonText, AlertDialog.BUTTON_POSITIVE);
            setButtonText(negativeButtonText, AlertDialog.BUTTON_NEGATIVE);
        }
    }

    private void setButtonText(String buttonText, int buttonId) {
        Dialog dialog = getDialog();

        // getButton returns null for a button that was never configured, hence the second check.
        if (dialog != null && dialog instanceof AlertDialog) {
            Button button = ((AlertDialog) dialog).getButton(buttonId);
            if (button != null) {
                button.setText(buttonText);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // A missing string argument becomes null, and a null button text leaves that button out of
        // the dialog below.
        String title = arguments.getString("title");
        String message = arguments.getString("message");
        String positiveButtonText = arguments.getString("positiveButtonText");
        String negativeButtonText = arguments.getString("negativeButtonText");
        boolean isLightThemeForced = arguments.getBoolean("lightTheme");
        final int id = arguments.getInt("id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_message, null);
        messageView = (TextView) root.findViewById(R.id.dialog_message);
        messageView.setText(message);
        builder.setView(root);

        // The null click listener is replaced in onShow; the builder still needs the label to
        // create the button at all.
        if (positiveButtonText != null)
            builder.setPositiveButton(positiveButtonText, null);

        if (negativeButtonText != null)
            builder.setNegativeButton(negativeButtonText, null);

        // The "lightTheme" argument maps onto the builder's inverse-background flag.
        builder.setInverseBackgroundForced(isLightThemeForced);

        final AlertDialog dialog = builder.create();
        // Buttons only exist once the dialog is shown, so handlers are attached here. Setting a
        // View.OnClickListener on a button replaces the dialog's own handler, so a click no longer
        // dismisses the dialog; the listener decides whether to close it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onPositiveClick(MessageDialogFragment.this);
                    }
                });
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onNegativeClick(MessageDialogFragment.this);
                    }
                });
                // Replacing the dismiss listener would otherwise bypass the fragment's own
                // onDismiss, so that is called first and the listener is told afterwards.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MessageDialogFragment.this.onDismiss(dialog);
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    public final void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
