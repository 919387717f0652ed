/*
 * Lets the user pick a height in a dialog and reports the result to a HeightSelectionListener,
 * either in centimeters on one picker or in feet and inches on two. The height travels in meters:
 * newInstance stores it in the arguments, onCreate restores it from saved state or arguments,
 * onCreateDialog converts it into picker values, and getHeightValue turns picker values back into
 * meters. The listener is found in onAttach, restored in onCreate from a saved fragment id, or set
 * through setCallback. The unit button flips isMetric after notifying the listener, and the new
 * unit only shows once onCreateDialog runs again.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.util.DradatroUtils;

import net.simonvt.numberpicker.NumberPicker;

public final class HeightDialogFragment extends DialogFragment {
   private boolean isMetric;
   private HeightDialogFragment.HeightSelectionListener callback;
   /**
    * Height in meters, converted to centimeters or to feet and inches only for the pickers.
    */
   private float currentHeight;
   /**
    * Only heightPicker is set in metric mode, and only feetPicker and inchesPicker are set in
    * imperial mode. getHeightValue reads the set that matches isMetric.
    */
   private NumberPicker feetPicker;
   private NumberPicker heightPicker;
   private NumberPicker inchesPicker;

   public static HeightDialogFragment newInstance(float currentValue, boolean metric) {
      HeightDialogFragment fragment = new HeightDialogFragment();
      Bundle arguments = new Bundle();
      arguments.putFloat("currentValue", currentValue);
      arguments.putBoolean("isMetric", metric);
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      // The host activity wins over a parent fragment. When neither implements the listener, any
      // listener given to setCallback stays in place.
      if(activity instanceof HeightDialogFragment.HeightSelectionListener) {
         this.callback = (HeightDialogFragment.HeightSelectionListener)activity;
      } else if(this.getParentFragment() != null && this.getParentFragment() instanceof HeightDialogFragment.HeightSelectionListener) {
         this.callback = (HeightDialogFragment.HeightSelectionListener)this.getParentFragment();
      }
   }

   /**
    * A listener set here before the fragment attaches is replaced if the activity or the parent
    * fragment implements the listener.
    */
   public final void setCallback(HeightDialogFragment.HeightSelectionListener listener) {
      this.callback = listener;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Saved state wins over the arguments, since the picker values and the unit flag may have
      // changed since newInstance.
      if(savedInstanceState != null) {
         if(savedInstanceState.containsKey("currentValue")) {
            this.currentHeight = savedInstanceState.getFloat("currentValue");
         }

         if(savedInstanceState.containsKey("isMetric")) {
            this.isMetric = savedInstanceState.getBoolean("isMetric");
         }

         // onAttach runs before onCreate, so a fragment found by the saved id replaces the
         // listener chosen there. If no fragment with that id implements the listener, the earlier
         // one is kept.
         if(savedInstanceState.containsKey("callbackId")) {
            int callbackId = savedInstanceState.getInt("callbackId");
            Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentById(callbackId);
            if(fragment != null && fragment instanceof HeightDialogFragment.HeightSelectionListener) {
               this.callback = (HeightDialogFragment.HeightSelectionListener)fragment;
            }
         }
      } else {
         this.currentHeight = this.getArguments().getFloat("currentValue");
         this.isMetric = this.getArguments().getBoolean("isMetric");
      }

   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Reads the pickers so a recreated dialog reopens on the current selection rather than the
      // starting value. If reading fails, 0 is stored.
      this.currentHeight = this.getHeightValue();
      outState.putFloat("currentValue", this.currentHeight);
      outState.putBoolean("isMetric", this.isMetric);
      Fragment fragment;
      // Only a Fragment listener can be saved, and only by its container id. An activity listener
      // is picked up again by onAttach.
      if(this.callback != null && this.callback instanceof Fragment) {
         fragment = (Fragment)this.callback;
         outState.putInt("callbackId", fragment.getId());
      }

   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      int unitButtonText;
      if(this.isMetric) {
         unitButtonText = AppResources.StringResources.switchToImperial;
      } else {
         unitButtonText = AppResources.StringResources.switchToMetric;
      }

      MaterialDialog.Builder builder = new MaterialDialog.Builder(this.getActivity());
      builder.title(AppResources.StringResources.heightDialogTitle);
      View view;
      float heightCm;
      float heightInches;
      NumberPicker picker;
      if(this.isMetric) {
         view = LayoutInflater.from(this.getActivity()).inflate(AppResources.Layout2.dialogHeightMetric, (ViewGroup)null);
         this.heightPicker = (NumberPicker)view.findViewById(AppResources.Id.heightPicker);
         this.heightPicker.setMinValue(120);
         this.heightPicker.setMaxValue(220);
         // Meters become whole centimeters by truncation, so 1.755 m gives 175.
         this.heightPicker.setValue((int)(this.currentHeight * 100.0F));
         builder.customView(view, false);
      } else {
         view = LayoutInflater.from(this.getActivity()).inflate(AppResources.Layout2.dialogHeightImperial, (ViewGroup)null);
         // These round to 122 and 218 cm, which is about 48 and 86 inches. Clamping to them keeps
         // the feet value inside the feet picker's range.
         int minCm = Math.round(121.92F);
         int maxCm = Math.round(218.44F);
         heightCm = this.currentHeight * 100.0F;
         if(heightCm < (float)minCm) {
            heightCm = (float)minCm;
         } else if(heightCm > (float)maxCm) {
            heightCm = (float)maxCm;
         }

         // Centimeters to inches: 180 cm gives 70.87 in, so feet = 70 / 12 = 5 and inches =
         // floor(70.87 % 12) = 10.
         heightInches = heightCm * 0.3937008F;
         // The cast applies before the division, so this is integer division on whole inches.
         int feet = (int)heightInches / 12;
         this.feetPicker = (NumberPicker)view.findViewById(AppResources.Id.feetPicker);
         // The bounds round to 4 and 7 feet. Clamped heights of about 48.0 to 85.8 inches give
         // feet values from 4 to 7.
         this.feetPicker.setMinValue(Math.round(3.9370081F));
         this.feetPicker.setMaxValue(Math.round(7.217848F));
         this.feetPicker.setValue(feet);
         picker = (NumberPicker)view.findViewById(AppResources.Id.inchesPicker);
         this.inchesPicker = picker;
         this.inchesPicker.setMinValue(0);
         this.inchesPicker.setMaxValue(11);
         picker = this.inchesPicker;
         // Fractional inches are dropped, so the value lies between 0 and 11 and fits the picker.
         int inches = (int)Math.floor((double)(heightInches % 12.0F));
         picker.setValue(inches);
         builder.customView(view, false);
      }

      builder.negativeText(android.R.string.cancel);
      builder.positiveText(android.R.string.ok);
      builder.neutralText(unitButtonText);
      // Each button checks for a listener, so the dialog also works without one.
      builder.callback(new MaterialDialog.ButtonCallback() {
         @Override
         public final void onPositive(MaterialDialog dialog) {
            if(HeightDialogFragment.this.callback != null) {
               // The result is read from the pickers at click time, in the unit currently shown.
               HeightDialogFragment.this.callback.onHeightSelected(HeightDialogFragment.this.getHeightValue());
            }

         }

         @Override
         public final void onNegative(MaterialDialog dialog) {
            if(HeightDialogFragment.this.callback != null) {
               HeightDialogFragment.this.callback.onHeightCancelled();
            }

         }

         @Override
         public final void onNeutral(MaterialDialog dialog) {
            if(HeightDialogFragment.this.callback != null) {
               HeightDialogFragment.this.callback.onHeightUnitChanged();
            }

            HeightDialogFragment fragment = HeightDialogFragment.this;
            boolean metric;
            // Only the flag changes here; the open pickers keep their unit.
            if(!HeightDialogFragment.this.isMetric) {
               metric = true;
            } else {
               metric = false;
            }

            fragment.isMetric = metric;
         }
      });
      builder.autoDismiss(true);
      return builder.build();
   }

   // Reads the pickers and returns the height in meters, or 0 if that fails.
   private float getHeightValue() {
      float defaultHeight = 0.0F;

      float height;
      try {
         if(this.isMetric) {
            NumberPicker[] pickers = new NumberPicker[]{this.heightPicker};
            DradatroUtils.syncValuesFromText(pickers);
            height = (float)this.heightPicker.getValue() / 100.0F;
         } else {
            NumberPicker[] pickers = new NumberPicker[]{this.feetPicker, this.inchesPicker};
            DradatroUtils.syncValuesFromText(pickers);
            // Feet and inches to meters: 5 ft 10 in is 70 in, which is 177.8 cm or 1.778 m. A
            // metric start of 1.80 m therefore comes back as 1.778 m after a round trip through
            // the imperial pickers.
            height = (float)((double)(((double)this.feetPicker.getValue() * 12.0D + (double)this.inchesPicker.getValue()) * 2.54D) / 100.0D);
         }

         return height;
      } catch (Exception e) {
         Log.i("HeightDialogFr", e.getMessage());
         return defaultHeight;
      }
   }

   /**
    * Implemented by the host activity, by a parent fragment, or by whatever is passed to
    * setCallback. Heights arrive in meters.
    */
   public interface HeightSelectionListener {
      void onHeightCancelled();

      void onHeightSelected(float heightMeters);

      void onHeightUnitChanged();
   }
}
