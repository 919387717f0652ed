/*
 * Single-value dialog for a heart rate in beats per minute that sends the chosen value to a
 * ResultReceiver when OK is pressed. The receiver and title resource are held in fields rather
 * than arguments, so onSaveInstanceState writes them and onCreateDialog reads them back after
 * recreation. The start value and picker limits travel in the arguments. Both the shown start
 * value and the sent value are clamped between 25 and 230.
 */
package com.dradatro.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("ValidFragment")
public final class HeartRatePickerFragment extends DialogFragment
{
    private ResultReceiver receiver;
    /**
     * String resource id for the dialog title, saved under the key titleId.
     */
    private int titleResId;
    
    public static HeartRatePickerFragment newInstance(final ResultReceiver receiver, final int titleId, final int value, final int minValue, final int maxValue)
    {
        final HeartRatePickerFragment fragment = new HeartRatePickerFragment();
        fragment.receiver = receiver;
        fragment.titleResId = titleId;
        
        final Bundle bundle = new Bundle();
        bundle.putInt("heartRate", value);
        bundle.putInt("minValue", minValue);
        bundle.putInt("maxValue", maxValue);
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
        final View view = inflater.inflate(R.layout.fragment_single_picker, null);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.single_number_picker);
        
        final TextView unit = (TextView) view.findViewById(R.id.single_number_picker_unit);
        unit.setText(com.dradatro.android.remoteControl.R.string.bpm);
        unit.setVisibility(View.VISIBLE);
        
        final int value = getArguments().getInt("heartRate");
        picker.setMinValue(getArguments().getInt("minValue"));
        picker.setMaxValue(getArguments().getInt("maxValue"));
        // A stored 0 means unset and starts the picker at 120. Other values are clamped to 25 to
        // 230, so 250 shows as 230.
        picker.setValue(Math.max(Math.min(value == 0 ? 120 : value, 230), 25));
        // Without wrapping, scrolling stops at the min and max instead of jumping to the other
        // end.
        picker.setWrapSelectorWheel(false);
        
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(titleResId)).setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                final String valueAsString = picker.getEditTextView().getText().toString();
                // Typed text is parsed and clamped to 25 to 230, and empty text sends 120. These
                // limits are fixed and come from no argument.
                final int heartRate = valueAsString != null && valueAsString.length() != 0 ? Math.max(Math.min(Integer.parseInt(valueAsString), 230), 25) : 120;
                
                final Bundle bundle = new Bundle();
                bundle.putInt("heartRate", heartRate);
                // The result key is heartRate; cancel sends nothing.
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
        
        // The cursor goes after the current value and the keyboard is shown with the dialog, ready
        // for typing.
        final EditText firstEditText = picker.getEditTextView();
        firstEditText.setSelection(firstEditText.length());// move cursor to
                                                           // end of the text
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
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
