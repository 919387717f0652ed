/*
 * Lets the user pick a distance as a whole number plus one decimal digit, in kilometres or miles
 * depending on the user's unit setting, and sends the result in metres to a ResultReceiver. The
 * receiver is passed to newInstance and kept out of the arguments. It is carried across recreation
 * through onSaveInstanceState and the savedInstanceState read at the start of onCreateDialog. Once
 * the dialog is shown, the OK button is rewired so that a zero distance can keep the dialog open
 * while validation is enabled.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("ValidFragment")
public final class DistancePickerFragment extends DialogFragment
{
    /**
     * Labels for the decimal picker. Index 0 to 9 equals the shown digit, so the text parsed on OK
     * matches the picker value.
     */
    private static final String[] digits = new String[]
    { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
    
    /**
     * Read once when the fragment object is built, so a unit change made while the dialog is open
     * does not affect it.
     */
    private final boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
    /**
     * Both limits cover about the same range: 310 miles is about 499 km.
     */
    private final int maxDistance = metric ? 500 : 310;
    
    /**
     * Not part of the arguments; onCreateDialog restores it from savedInstanceState.
     */
    private ResultReceiver receiver;
    
    public static DistancePickerFragment newInstance(final ResultReceiver receiver, final int majorDistance, final int minorDistance)
    {
        final DistancePickerFragment fragment = new DistancePickerFragment();
        fragment.receiver = receiver;
        
        final Bundle bundle = new Bundle();
        bundle.putInt("majorValue", majorDistance);
        bundle.putInt("minorValue", minorDistance);
        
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
        View view = inflater.inflate(R.layout.fragment_distance_picker, null);
        
        final Bundle args = getArguments();
        // majorValue is the whole number. minorValue is divided by 100 to get the decimal digit,
        // so 500 selects 5.
        int majorValue = args.getInt("majorValue");
        final int minorValue = args.getInt("minorValue");
        
        final NumberPicker majorPicker = (NumberPicker) view.findViewById(R.id.major_distance_number_picker);
        final NumberPicker minorPicker = (NumberPicker) view.findViewById(R.id.minor_distance_number_picker);
        
        final TextView majorDistanceUnit = (TextView) view.findViewById(R.id.major_distance_number_picker_unit);
        final TextView minorDistanceUnit = (TextView) view.findViewById(R.id.minor_distance_number_picker_unit);
        
        // The comma sits between the two pickers as the decimal separator, and the unit label
        // follows the decimal picker.
        majorDistanceUnit.setText(",");
        minorDistanceUnit.setText(metric ? getString(com.dradatro.android.remoteControl.R.string.km_short) : getString(com.dradatro.android.remoteControl.R.string.miles_short));
        
        majorPicker.setMinValue(0);
        majorPicker.setMaxValue(maxDistance);
        // Clamped into the picker range, so 620 becomes 500 in metric mode and -3 becomes 0.
        majorPicker.setValue(Math.max(Math.min(majorValue, this.maxDistance), 0));
        
        minorPicker.setMinValue(0);
        minorPicker.setMaxValue(digits.length - 1);
        minorPicker.setDisplayedValues(digits);
        // Both branches set the decimal digit the same way. If setValue throws, the digit falls
        // back to 0.
        if (metric)
        {
            try
            {
                minorPicker.setValue(minorValue / 100);
            }
            catch (final Exception e)
            {
                minorPicker.setValue(0);
            }
        }
        else
        {
            try
            {
                minorPicker.setValue(minorValue / 100);
            }
            catch (final Exception e)
            {
                minorPicker.setValue(0);
            }
        }
        
        // The positive button gets no listener here because a builder listener always dismisses
        // the dialog. Its real handler is attached in onShow.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.distance).setView(view).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
            }
        }).create();
        
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface newDialog)
            {
                // getButton can return null before the dialog is shown, which is why the handler
                // is installed from onShow.
                final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null)
                {
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            float distance = 0;
                            
                            // Text is read from the edit fields rather than getValue, so a typed
                            // value that has not been committed yet still counts.
                            final String majorDistance = majorPicker.getEditTextView().getText().toString();
                            final String minorDistance = minorPicker.getEditTextView().getText().toString();
                            
                            int major = 0;
                            if (majorDistance != null && majorDistance.length() != 0)
                            {
                                // Typed whole numbers outside 0 to maxDistance are clamped before
                                // use.
                                major = Math.max(Math.min(Integer.parseInt(majorDistance), maxDistance), 0);
                            }
                            if (metric)
                            {
                                distance = 0;
                                if (minorDistance != null && minorDistance.length() != 0)
                                {
                                    // Metric result in metres: major 12 and digit 5 give 12 * 1000
                                    // + 5 * 100 = 12500.
                                    distance = Float.valueOf(major * 1000 + (Integer.parseInt(minorDistance) * 100));
                                }
                            }
                            else
                            {
                                distance = 0;
                                if (minorDistance != null && minorDistance.length() != 0)
                                {
                                    // Miles are converted to metres with 1.609344 km per mile: 3
                                    // and digit 2 give 3.2 * 1.609344 * 1000, about 5150.
                                    distance = ((major + ((Integer.parseInt(minorDistance)) / 10f)) * 1.609344f) * 1000f;
                                }
                            }
                            
                            // A zero distance, including an empty decimal field, shows a toast and
                            // leaves the dialog open unless validation was disabled.
                            if (distance == 0 && validationEnabled)
                            {
                                Toast.makeText(getActivity(), R.string.please_select_valid_values, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                final Bundle extras = new Bundle();
                                extras.putFloat("distance", distance);
                                
                                // The result goes to the receiver under the key distance, as a
                                // float in metres. Only this path closes the dialog.
                                receiver.send(Activity.RESULT_OK, extras);
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
        
        // The cursor moves to the end of the whole-number field, both fields take numeric keyboard
        // input, and the keyboard is shown with the dialog.
        final EditText majorEditText = majorPicker.getEditTextView();
        majorEditText.setSelection(majorEditText.length());// move cursor to
                                                           // end of the text
        majorEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        minorPicker.getEditTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setInverseBackgroundForced(true);
        
        return dialog;
    }
    
    /**
     * Defaults to true and is checked on each OK press, so disableValidation may be called any
     * time before that.
     */
    private boolean validationEnabled = true;
    
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // ResultReceiver is Parcelable, which lets onCreateDialog restore it after the fragment is
        // recreated.
        outState.putParcelable("receiver", receiver);
    }
    
    /**
     * When disable is true, a zero distance is sent instead of rejected.
     */
    public void disableValidation(final boolean disable)
    {
        this.validationEnabled = !disable;
    }
}
