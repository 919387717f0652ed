/*
 * Shows a frameless dialog holding a Google +1 button and tells an optional listener when the
 * dialog is dismissed. onCreateDialog inflates the layout and keeps a reference to the button.
 * onResume then initializes the button with a store listing URL, choosing the package by whether
 * the app is the pro build. onPlusOneClick starts the intent that the button supplies.
 */
package com.dradatro.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.mountainbike.lite.R;

public final class ThankYouDialogFragment extends DialogFragment implements PlusOneButton.OnPlusOneClickListener {
    private PlusOneButton plusOneButton;
    private ThankYouDialogFragment.DismissListener listener;

    public static ThankYouDialogFragment newInstance() {
        return new ThankYouDialogFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so it is already in place when the dialog is
        // created.
        this.setStyle(STYLE_NO_FRAME, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_thank_you, null);
        this.plusOneButton = (PlusOneButton)view.findViewById(R.id.dialog_thank_you_google_plus_one);
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public final void onResume() {
        // This runs after onCreateDialog, so plusOneButton is already assigned; the button is
        // initialized again on every resume.
        super.onResume();
        boolean isPro = ApplicationStatus.getInstance().getProjectConfiguration().isPro();
        this.plusOneButton.initialize(String.format("https://play.google.com/store/apps/details?id=%s", isPro ? "com.example.tracker.pro" : "com.example.tracker"), this);
    }

    @Override
    public final void onPlusOneClick(Intent intent) {
        // A null intent leaves nothing to launch, so the user sees an error toast instead.
        if (intent != null) {
            this.startActivityForResult(intent, 0);
        } else {
            Toast.makeText(this.getActivity(), R.string.plus_one_button_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The listener is optional; with none set, dismissal only runs the base handling.
        if (this.listener != null) {
            this.listener.onThankYouDismissed();
        }
    }

    public final void setListener(ThankYouDialogFragment.DismissListener listener) {
        this.listener = listener;
    }

    public interface DismissListener {
        public void onThankYouDismissed();
    }
}
