/*
 * Shows a ProgressDialog whose message and cancelability come from the fragment arguments.
 * onCreate resolves the message once, and onCreateDialog applies it together with the cancelable
 * flag.
 */
package com.dradatro.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradatro.android.remoteControl.R;

public final class ProgressDialogFragment extends DialogFragment {

    private String message = null;

    private boolean cancelable;

    public static ProgressDialogFragment newInstance(int messageId, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putInt("messageId", messageId);
        args.putBoolean("cancelable", cancelable);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A nonzero resource id wins; with 0, the plain "message" string argument is used, and
            // if that is also absent the dialog shows no message.
            int messageId = arguments.getInt("messageId", 0);
            if (messageId != 0) {
                message = getString(messageId);
            } else {
                message = arguments.getString("message");
            }

            // Defaults to not cancelable when the flag is missing.
            cancelable = arguments.getBoolean("cancelable", false);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        if (message != null) {
            dialog.setMessage(message);
        }

        dialog.setCancelable(cancelable);

        return dialog;
    }
}
