/*
 * Shows a dialog with two number pickers, a whole part and a tenths digit, for entering a weight
 * in kilograms or pounds, and reports the choice to a listener in kilograms. On first creation the
 * starting weight and unit come from the newInstance arguments. After recreation they come from
 * saved state instead. onCreateDialog clamps the stored kilogram value, converts it to pounds when
 * needed with the factor 2.2046, and splits it across the pickers. getValue reverses that split
 * and conversion. The listener is found in onAttach, can be set directly with setListener, and is
 * found again after recreation through a saved fragment id when it is a fragment.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.util.DradatroUtils;

import java.text.DecimalFormat;

import net.simonvt.numberpicker.NumberPicker;

public final class WeightPickerDialogFragment extends DialogFragment {
    /**
     * Always held in kilograms, even in pound mode; the pound figure is only derived when the
     * pickers are filled.
     */
    private float currentValue;
    /**
     * Chooses which unit the pickers show; the neutral button flips it.
     */
    private boolean isKilogram;
    private boolean showUnitButton;
    private boolean showCancelButton;
    /**
     * Created in onCreateDialog; getValue reads both pickers, so it depends on the dialog having
     * been built.
     */
    private NumberPicker majorPicker;
    private NumberPicker minorPicker;
    private OnWeightChangeListener listener;
    private TextView separatorText;
    private TextView unitText;

    public interface OnWeightChangeListener {
        void onWeightCancelled();

        void onWeightSelected(float f);

        void onWeightUnitChanged(float f);
    }

    /**
     * Always enables both the unit and cancel buttons; onCreate reads these two flags from the
     * arguments on every creation.
     */
    public static WeightPickerDialogFragment newInstance(float currentWeight, boolean isKilogram) {
        WeightPickerDialogFragment f = new WeightPickerDialogFragment();
        Bundle args = new Bundle();
        args.putFloat("currentValue", currentWeight);
        args.putBoolean("isKilogram", isKilogram);
        args.putBoolean("showUnitButton", true);
        args.putBoolean("showCancelButton", true);
        f.setArguments(args);
        return f;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is preferred over the parent fragment. If neither implements the interface,
        // the field keeps what setListener stored, and every button callback checks it for null.
        if (activity instanceof OnWeightChangeListener) {
            this.listener = (OnWeightChangeListener) activity;
        } else if (getParentFragment() != null && (getParentFragment() instanceof OnWeightChangeListener)) {
            this.listener = (OnWeightChangeListener) getParentFragment();
        }
    }

    /**
     * A listener set here survives recreation only when it is a Fragment, through the id that
     * onSaveInstanceState stores under "callbackId".
     */
    public final void setListener(OnWeightChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so the weight on screen and the current
        // unit survive recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentValue")) {
                this.currentValue = savedInstanceState.getFloat("currentValue");
            }
            if (savedInstanceState.containsKey("isKilogram")) {
                this.isKilogram = savedInstanceState.getBoolean("isKilogram");
            }
            if (savedInstanceState.containsKey("callbackId")) {
                int callbackId = savedInstanceState.getInt("callbackId");
                // Finds the listener fragment by the id saved in onSaveInstanceState; a missing
                // fragment, or one that is not a listener, leaves the field unchanged.
                Fragment callback = getActivity().getSupportFragmentManager().findFragmentById(callbackId);
                if (callback != null && (callback instanceof OnWeightChangeListener)) {
                    this.listener = (OnWeightChangeListener) callback;
                }
            }
        } else {
            this.currentValue = getArguments().getFloat("currentValue");
            this.isKilogram = getArguments().getBoolean("isKilogram");
        }
        // The button flags are never written to saved state, so they always come from the
        // arguments.
        this.showUnitButton = getArguments().getBoolean("showUnitButton");
        this.showCancelButton = getArguments().getBoolean("showCancelButton");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the pickers so that the weight saved is the one on screen, in kilograms.
        this.currentValue = getValue();
        outState.putFloat("currentValue", this.currentValue);
        outState.putBoolean("isKilogram", this.isKilogram);
        // Only a fragment can be looked up again by id; an activity listener is picked up again by
        // onAttach.
        if (this.listener != null && (this.listener instanceof Fragment)) {
            outState.putInt("callbackId", ((Fragment) this.listener).getId());
        }
    }

    // Returns the selected weight in kilograms.
    private float getValue() {
        DradatroUtils.syncValuesFromText(new NumberPicker[]{this.majorPicker, this.minorPicker});
        if (this.isKilogram) {
            // Example: major 72 and minor 5 give 72 + 0.5 = 72.5 kg.
            return this.majorPicker.getValue() + (this.minorPicker.getValue() / 10.0f);
        }
        // Example: 160 lb with minor 0 gives 160 / 2.2046 ≈ 72.58 kg.
        float kgValue = (this.majorPicker.getValue() + (this.minorPicker.getValue() / 10.0f)) / 2.2046f;
        return kgValue;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The neutral button is labelled with the unit the user can switch to, which is the
        // opposite of the one shown.
        int buttonTextResId;
        if (this.isKilogram) {
            buttonTextResId = AppResources.StringResources.switchToPounds;
        } else {
            buttonTextResId = AppResources.StringResources.switchToKilograms;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(AppResources.StringResources.weightTitle);
        if (this.isKilogram) {
            View v = LayoutInflater.from(getActivity()).inflate(AppResources.Layout2.weightPicker, null);
            // Clamps to the major picker's 15–349 range, so setValue below always receives a value
            // the picker accepts.
            if (this.currentValue < 15.0f) {
                this.currentValue = 15.0f;
            } else if (this.currentValue > 349.0f) {
                this.currentValue = 349.0f;
            }
            // Works in tenths to split the value into whole part and digit. Example: 72.46 kg →
            // round(724.6) = 725 → val 72, restVal 5.
            int value = Math.round(this.currentValue * 10.0f);
            int restVal = value - (10 * (value / 10));
            int val = value / 10;
            this.majorPicker = (NumberPicker) v.findViewById(AppResources.Id.weightPickerMajor);
            this.majorPicker.setMinValue(15);
            this.majorPicker.setMaxValue(349);
            this.majorPicker.setValue(val);
            this.minorPicker = (NumberPicker) v.findViewById(AppResources.Id.weightPickerMinor);
            this.minorPicker.setMinValue(0);
            this.minorPicker.setMaxValue(9);
            this.minorPicker.setValue(restVal);
            this.separatorText = (TextView) v.findViewById(AppResources.Id.weightPickerSeparator);
            // Uses the decimal separator of the default locale, so the separator is a comma
            // wherever that is the local decimal mark.
            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
            this.separatorText.setText(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
            this.unitText = (TextView) v.findViewById(AppResources.Id.weightPickerUnit);
            this.unitText.setText(getString(AppResources.StringResources.unitKg));
            builder.customView(v, false);
        } else {
            View v = LayoutInflater.from(getActivity()).inflate(AppResources.Layout2.weightPicker, null);
            // The clamp applies to the kilogram value before conversion, so the pound display
            // stays bounded by the same kilogram range.
            if (this.currentValue < 15.0f) {
                this.currentValue = 15.0f;
            } else if (this.currentValue > 349.0f) {
                this.currentValue = 349.0f;
            }
            // Example: 72.5 kg × 2.2046 × 10 = 1598.335 → 1598 → val 159 lb, restVal 8.
            int value = Math.round(this.currentValue * 2.2046f * 10.0f);
            int restVal = value - (10 * (value / 10));
            int val = value / 10;
            this.majorPicker = (NumberPicker) v.findViewById(AppResources.Id.weightPickerMajor);
            this.majorPicker.setMinValue(34);
            // The upper bound matches the kilogram limit converted to pounds: 349 × 2.2046 ≈ 769.4
            // lb, which gives a whole part of 769.
            this.majorPicker.setMaxValue(769);
            this.majorPicker.setValue(val);
            this.minorPicker = (NumberPicker) v.findViewById(AppResources.Id.weightPickerMinor);
            this.minorPicker.setMinValue(0);
            this.minorPicker.setMaxValue(9);
            this.minorPicker.setValue(restVal);
            this.separatorText = (TextView) v.findViewById(AppResources.Id.weightPickerSeparator);
            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
            this.separatorText.setText(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
            this.unitText = (TextView) v.findViewById(AppResources.Id.weightPickerUnit);
            this.unitText.setText(getString(AppResources.StringResources.unitLb));
            builder.customView(v, false);
        }
        if (this.showCancelButton) {
            builder.negativeText(android.R.string.cancel);
        }
        builder.positiveText(android.R.string.ok);
        if (this.showUnitButton) {
            builder.neutralText(buttonTextResId);
        }
        // Each button reads getValue when it is clicked, so listeners get kilograms whichever unit
        // is on screen.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public final void onPositive(MaterialDialog dialog) {
                if (WeightPickerDialogFragment.this.listener != null) {
                    WeightPickerDialogFragment.this.listener.onWeightSelected(WeightPickerDialogFragment.this.getValue());
                }
            }

            @Override
            public final void onNegative(MaterialDialog dialog) {
                if (WeightPickerDialogFragment.this.listener != null) {
                    WeightPickerDialogFragment.this.listener.onWeightCancelled();
                }
            }

            @Override
            public final void onNeutral(MaterialDialog dialog) {
                if (WeightPickerDialogFragment.this.listener != null) {
                    WeightPickerDialogFragment.this.listener.onWeightUnitChanged(WeightPickerDialogFragment.this.getValue());
                }
                // Flipped only after the listener call, so getValue above still converts using the
                // unit that was displayed.
                WeightPickerDialogFragment.this.isKilogram = !WeightPickerDialogFragment.this.isKilogram;
            }
        });
        // The dialog closes after any of its buttons, including the unit switch.
        builder.autoDismiss(true);
        return builder.build();
    }
}
