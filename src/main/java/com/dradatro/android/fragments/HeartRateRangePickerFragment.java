/*
 * Dialog with two linked pickers for an average and a maximum heart rate, sent together to a
 * ResultReceiver on OK. The receiver and title resource are held in fields and carried through
 * onSaveInstanceState. The start values and the 25 to 230 picker limits are in the arguments.
 * Value-change listeners on both pickers keep the average at or below the maximum, and the start
 * values and sent values follow the same rule.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("ValidFragment")
public final class HeartRateRangePickerFragment extends DialogFragment
{
    private ResultReceiver receiver;
    private int titleResId;
    
    public static HeartRateRangePickerFragment newInstance(final ResultReceiver receiver, final int heartRate, final int averageValue, final int maxValue)
    {
        final HeartRateRangePickerFragment fragment = new HeartRateRangePickerFragment();
        fragment.receiver = receiver;
        // The title is always the heart rate string, yet onSaveInstanceState still saves it for
        // the restore path.
        fragment.titleResId = R.string.heart_rate;
        
        final Bundle bundle = new Bundle();
        bundle.putInt("averageValue", averageValue);
        bundle.putInt("maxValue", maxValue);
        // Bounds for both pickers, read back in onCreateDialog.
        bundle.putInt("minPossibleValue", 25);
        bundle.putInt("maxPossibleValue", 230);
        fragment.setArguments(bundle);
        
        return fragment;
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("receiver"))
            {
                receiver = savedInstanceState.getParcelable("receiver");
            }
            if (savedInstanceState.containsKey("titleId"))
            {
                titleResId = savedInstanceState.getInt("titleId");
            }
        }
        
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.fragment_double_picker, null);
        
        final NumberPicker secondPicker = (NumberPicker) view.findViewById(R.id.fragment_double_picker_second_number_picker);
        final NumberPicker firstPicker = (NumberPicker) view.findViewById(R.id.fragment_double_picker_first_number_picker);
        
        // Blocking descendant focus keeps the pickers' text fields from taking focus, which
        // matches the hidden keyboard set below.
        secondPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        firstPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        
        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldValue, final int newValue)
            {
                // Raising the average above the maximum drags the maximum up with it: moving the
                // average to 170 while the maximum is 160 sets the maximum to 170.
                final int secondValue = secondPicker.getValue();
                if (secondValue < newValue)
                {
                    secondPicker.setValue(newValue);
                }
            }
        });
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldValue, final int newValue)
            {
                // Lowering the maximum below the average drags the average down with it.
                final int firstValue = firstPicker.getValue();
                if (firstValue > newValue)
                {
                    firstPicker.setValue(newValue);
                }
            }
        });
        
        final TextView unit1 = (TextView) view.findViewById(R.id.fragment_double_picker_first_number_picker_unit);
        final TextView unit2 = (TextView) view.findViewById(R.id.fragment_double_picker_second_number_picker_unit);
        
        unit1.setText(R.string.avg_bpm_split);
        unit2.setText(R.string.max_bpm_split);
        
        // The first picker holds the average and the second the maximum. 120 and 160 are the start
        // values used when a stored value is 0.
        NumberPicker minPickerToFillNull, maxPickerToFillNull;
        int valuePickerToFillNull, valueOppositePickerToFillNull;
        minPickerToFillNull = firstPicker;
        maxPickerToFillNull = secondPicker;
        valuePickerToFillNull = 120;
        valueOppositePickerToFillNull = 160;
        
        // minPossibleValue holds the stored average and maxPossibleValue the stored maximum, not
        // picker limits.
        final int minPossibleValue = getArguments().getInt("averageValue");
        final int maxPossibleValue = getArguments().getInt("maxValue");
        minPickerToFillNull.setMinValue(getArguments().getInt("minPossibleValue"));
        minPickerToFillNull.setMaxValue(getArguments().getInt("maxPossibleValue"));
        maxPickerToFillNull.setMinValue(getArguments().getInt("minPossibleValue"));
        maxPickerToFillNull.setMaxValue(getArguments().getInt("maxPossibleValue"));
        
        // Stored average 0 and maximum 0 start at 120 and 160. Average 170 with maximum 150 starts
        // both pickers at 170.
        int value1 = minPossibleValue == 0 ? valuePickerToFillNull : minPossibleValue;
        int value2 = maxPossibleValue == 0 ? valueOppositePickerToFillNull : maxPossibleValue;
        if (value1 > value2)
        {
            value2 = value1;
        }
        minPickerToFillNull.setValue(Math.max(Math.min(value1, 230), 25));
        // The maximum is clamped between value1 and 230, so it starts at or above the average.
        maxPickerToFillNull.setValue(Math.max(Math.min(value2, 230), value1));
        
        firstPicker.setWrapSelectorWheel(false);
        secondPicker.setWrapSelectorWheel(false);
        
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(titleResId)).setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                final String minValueAsString = firstPicker.getEditTextView().getText().toString();
                // Empty text falls back to 120 before clamping to 25 to 230.
                final int minValue = Math.max(Math.min(minValueAsString != null && minValueAsString.length() != 0 ? Integer.parseInt(minValueAsString) : 120, 230), 25);
                
                final String maxValueAsString = secondPicker.getEditTextView().getText().toString();
                // The maximum is clamped to at least the sent average, so the pair always
                // satisfies average <= maximum.
                final int maxValue = Math.max(Math.min(maxValueAsString != null && maxValueAsString.length() != 0 ? Integer.parseInt(maxValueAsString) : 120, 230), minValue);
                
                final Bundle bundle = new Bundle();
                // The result keys are averageHeartRate and maxHeartRate; cancel sends nothing.
                bundle.putInt("averageHeartRate", minValue);
                bundle.putInt("maxHeartRate", maxValue);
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
        
        final EditText firstEditText = firstPicker.getEditTextView();
        firstEditText.setSelection(firstEditText.length());// move cursor to
                                                           // end of the text
        
        final EditText secondEditText = secondPicker.getEditTextView();
        secondEditText.setSelection(secondEditText.length());
        // Both cursors are placed at the end of their text, and the keyboard stays hidden when the
        // dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setInverseBackgroundForced(true);
        
        return dialog;
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        outState.putParcelable("receiver", receiver);
        outState.putInt("titleId", titleResId);
    }
}
