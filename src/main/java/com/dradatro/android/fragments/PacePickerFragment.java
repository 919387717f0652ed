/*
 * Lets the user pick a pace as whole minutes and seconds with two number pickers, and returns it
 * as a total number of seconds. newInstance stores the starting value in the arguments;
 * onCreateDialog splits it across the two pickers and wires the OK button in an on-show callback,
 * so an all-zero choice keeps the dialog open and shows a toast. The result goes to the listener
 * set through setListener or, when none is set, to the hosting activity if it implements
 * PaceListener.
 */
package com.dradatro.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("ValidFragment")
public final class PacePickerFragment extends DialogFragment {

    public interface PaceListener {
        void onPaceSelected(int seconds);
    }

    private PaceListener listener;

    /**
     * The initial pace in seconds is kept in the arguments, so it survives fragment recreation.
     */
    public static PacePickerFragment newInstance(int seconds) {
        PacePickerFragment fragment = new PacePickerFragment();

        Bundle args = new Bundle();
        args.putInt("seconds", seconds);
        fragment.setArguments(args);

        return fragment;
    }

    public final void setListener(PaceListener listener) {
        this.listener = listener;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View pickerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pace_picker, null);

        Bundle arguments = getArguments();
        // Splits the stored seconds into minutes clamped to 0..120 and remaining seconds clamped
        // to 0..59, matching the picker ranges below; 330 seconds gives 5 and 30, and a negative
        // input such as -90 gives 0 and 0.
        int minorsValue = Math.max(Math.min(arguments.getInt("seconds") / 60, 120), 0);
        int majorsValue = Math.max(Math.min(arguments.getInt("seconds") % 60, 59), 0);

        // An ArrayIndexOutOfBoundsException from the picker setters is printed and swallowed, and
        // the dialog is still built.
        try {
            NumberPicker picker;

            picker = (NumberPicker) pickerView.findViewById(R.id.major_number_picker);
            picker.setMinValue(0);
            picker.setMaxValue(120);
            picker.setValue(minorsValue);

            picker = (NumberPicker) pickerView.findViewById(R.id.minor_number_picker);
            picker.setMinValue(0);
            picker.setMaxValue(59);
            picker.setValue(majorsValue);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Looked up again as final locals so the click handler below can read them.
        final NumberPicker majorPicker = (NumberPicker) pickerView.findViewById(R.id.major_number_picker);
        final NumberPicker minorPicker = (NumberPicker) pickerView.findViewById(R.id.minor_number_picker);

        Dialog dialog = new AlertDialog.Builder(getActivity()).
                setTitle(R.string.set_your_own).
                setView(pickerView).
                setPositiveButton(android.R.string.ok, null).
                setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).
                setInverseBackgroundForced(true).create();

        final AlertDialog alertDialog = (AlertDialog) dialog;
        // The positive button does not exist before the dialog is shown; the View.OnClickListener
        // set here replaces the dialog's default handler, so the dialog closes only through the
        // dismiss call below.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button selectButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                selectButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PaceListener listener = PacePickerFragment.this.listener;

                        // without a set listener, fall back to the hosting activity
                        if (listener == null) {
                            FragmentActivity activity = getActivity();
                            if (activity != null && activity instanceof PaceListener) {
                                listener = (PaceListener) activity;
                            } else {
                                listener = null;
                            }
                        }

                        // True only when both pickers are at zero, that is, a pace of 0 seconds.
                        boolean equal = majorPicker.getValue() + minorPicker.getValue() == 0;

                        if (!equal) {
                            if (listener != null) {
                                // Minutes times 60 plus seconds: 5 and 30 give 330.
                                listener.onPaceSelected(majorPicker.getValue() * 60 + minorPicker.getValue());
                            }
                            // Dismisses even when no listener was found, in which case the chosen
                            // value is dropped.
                            alertDialog.dismiss();
                        } else
                            Toast.makeText(getActivity(), R.string.please_select_valid_values, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        return alertDialog;
    }
}
