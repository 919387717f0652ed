/*
 * Shows a dialog with hour, minute and second number pickers and reports the chosen duration in
 * milliseconds to a ResultReceiver. newInstance puts the starting values in the fragment arguments
 * and the receiver in a field. onCreateDialog builds the pickers from those arguments, and
 * onSaveInstanceState stores the receiver so a recreated fragment can get it back before the
 * dialog is rebuilt. The OK handler reads the typed values and sends a "duration" long with
 * RESULT_OK. It dismisses the dialog only when the total is non-zero.
 */
package com.dradatro.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("ValidFragment")
public final class SessionDurationPicker extends DialogFragment {
    /**
     * Destination for the result. It is not part of the arguments bundle, so it survives
     * recreation only through the "receiver" entry written in onSaveInstanceState.
     */
    private ResultReceiver receiver;

    /**
     * The starting values may be out of range; onCreateDialog clamps them, so hours 30 shows as 23
     * and minutes -5 shows as 0.
     */
    public static SessionDurationPicker newInstance(ResultReceiver resultreceiver, int hours, int minutes, int seconds) {
        SessionDurationPicker dialog = new SessionDurationPicker();
        dialog.receiver = resultreceiver;
        Bundle arguments = new Bundle();
        arguments.putInt("hours", hours);
        arguments.putInt("minutes", minutes);
        arguments.putInt("seconds", seconds);
        dialog.setArguments(arguments);
        return dialog;
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation this field starts out null, and the saved parcelable fills it. On first
        // creation the receiver set in newInstance is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey("receiver")) {
            receiver = savedInstanceState.getParcelable("receiver");
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_session_duration_picker, null);

        Bundle arguments = getArguments();
        int hours = arguments.getInt("hours");
        int minutes = arguments.getInt("minutes");
        int seconds = arguments.getInt("seconds");
        final NumberPicker hoursPicker = (NumberPicker)view.findViewById(R.id.session_duration_hours_number_picker);
        final NumberPicker minutesPicker = (NumberPicker)view.findViewById(R.id.session_duration_minutes_number_picker);
        final NumberPicker secondsPicker = (NumberPicker)view.findViewById(R.id.session_duration_seconds_number_picker);
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        // Clamps to the picker range before setValue; for example 25 becomes min(25, 23) = 23,
        // then max(23, 0) = 23.
        hoursPicker.setValue(Math.max(Math.min(hours, 23), 0));
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(Math.max(Math.min(minutes, 59), 0));
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setValue(Math.max(Math.min(seconds, 59), 0));
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                setTitle(R.string.duration).
                setView(view).
                setPositiveButton(android.R.string.ok, null).
                setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();
        // getButton returns the button only once the dialog exists and is shown, which is why the
        // click handler is attached in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Reads the edit fields rather than the picker values, so text typed but
                        // not yet committed by the picker still counts. An empty field becomes 0,
                        // and numbers are clamped to the same ranges as the pickers.
                        String hoursString = hoursPicker.getEditTextView().getText().toString();
                        String minutesString = minutesPicker.getEditTextView().getText().toString();
                        String secondsString = secondsPicker.getEditTextView().getText().toString();
                        int hours = 0;
                        if (hoursString != null && hoursString.length() != 0) {
                            hours = Math.max(Math.min(Integer.parseInt(hoursString), 23), 0);
                        }
                        int minutes = 0;
                        if (minutesString != null && minutesString.length() != 0) {
                            minutes = Math.max(Math.min(Integer.parseInt(minutesString), 59), 0);
                        }
                        int seconds = 0;
                        if (minutesString != null && secondsString.length() != 0) {
                            seconds = Math.max(Math.min(Integer.parseInt(secondsString), 59), 0);
                        }

                        // Example: 1 h 30 min 15 s gives 3,600,000 + 1,800,000 + 15,000 =
                        // 5,415,000 ms. The largest value, 23:59:59, is 86,399,000, which fits in
                        // an int before the cast.
                        long duration = (long) (hours * 3600000) + (long) (minutes * 60000) + (long) (seconds * 1000);
                        Bundle bundle = new Bundle();
                        // A zero duration is refused with a toast, and the dialog stays open for
                        // another choice.
                        if (duration != 0L) {
                            bundle.putLong("duration", duration);
                            receiver.send(Activity.RESULT_OK, bundle);
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), R.string.please_select_valid_values, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // Puts the cursor at the end of the minutes field, and the window is told to show the soft
        // keyboard when the dialog opens.
        EditText editText = minutesPicker.getEditTextView();
        editText.setSelection(editText.length());
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.setInverseBackgroundForced(true);
        return alertDialog;
    }

    /**
     * The receiver is parceled here because it is not in the arguments; onCreateDialog reads it
     * back under the same "receiver" key.
     */
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("receiver", receiver);
    }
}
