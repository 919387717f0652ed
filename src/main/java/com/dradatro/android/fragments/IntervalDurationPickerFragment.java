/*
 * Dialog for picking an interval duration of 0 to 59 whole minutes, sent to a ResultReceiver on
 * OK. The start value travels in the arguments. The receiver is held in a field, written by
 * onSaveInstanceState and read back at the start of onCreateDialog after recreation.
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

import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("ValidFragment")
public final class IntervalDurationPickerFragment extends DialogFragment
{
    private ResultReceiver receiver;
    
    public static IntervalDurationPickerFragment newInstance(final ResultReceiver receiver, final int durationInMinutes)
    {
        final IntervalDurationPickerFragment fragment = new IntervalDurationPickerFragment();
        fragment.receiver = receiver;
        
        final Bundle bundle = new Bundle();
        bundle.putInt("minutes", durationInMinutes);
        fragment.setArguments(bundle);
        
        return fragment;
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        if (savedInstanceState != null && savedInstanceState.containsKey("receiver"))
        {
            receiver = savedInstanceState.getParcelable("receiver");
        }
        
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.fragment_interval_duration_picker, null);
        
        final int value = getArguments().getInt("minutes");
        
        final NumberPicker minutesPicker = (NumberPicker) view.findViewById(R.id.fragment_interval_duration_picker_minutes);
        
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        // The start value is clamped into the picker range: 75 shows as 59 and -5 as 0.
        minutesPicker.setValue(Math.max(Math.min(value, 59), 0));
        
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.duration).setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // The typed text is read so an uncommitted entry still counts. Empty text sends 0,
                // and other values are clamped to 0 to 59.
                final String minutesString = minutesPicker.getEditTextView().getText().toString();
                final int durationInMinutes = minutesString != null && minutesString.length() != 0 ? Math.max(Math.min(Integer.parseInt(minutesString), 59), 0) : 0;
                
                final Bundle bundle = new Bundle();
                bundle.putInt("duration", durationInMinutes);
                // The result key is duration, in minutes; cancel sends nothing.
                receiver.send(Activity.RESULT_OK, bundle);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // do nothing
            }
        }).create();
        
        dialog.setInverseBackgroundForced(true);
        
        return dialog;
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The receiver is not in the arguments and would otherwise be lost when the fragment is
        // recreated.
        outState.putParcelable("receiver", receiver);
    }
}
