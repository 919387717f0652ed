/*
 * Connects the wearable settings layout to the fragment: bind looks up each required view by id,
 * stores it in the matching fragment field and attaches listeners that forward to the fragment's
 * handlers, and unbind clears those fields again. The master switch forwards check changes to
 * onWearableCheckedChanged. Eight orbit checkables forward clicks to onOrbitSettingsChanged and
 * three moment checkables forward clicks to onMomentSettingsChanged. bind has to run before any
 * handler or field of the fragment is used.
 */
package com.dradatro.android.fragments.settings;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

/**
 * T is bounded by the fragment type so bind and unbind can write its package-private fields
 * directly.
 */
public class SettingsWearablesPreferenceFragment$$ViewBinder<T extends com.dradatro.android.fragments.settings.SettingsWearablesPreferenceFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * source is the inflated root the finder searches. Each lookup fails with an error naming the
   * quoted field and method if the id is missing or the view has the wrong type, so a layout
   * change that drops or retypes one of these ids breaks binding as soon as the view is bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only for error messages; it names both the field and the
    // handler because this one view serves both.
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_enabled, "field 'wearableEnabled' and method 'onWearableCheckedChanged'");
    // castView converts the found view to the field's declared type, SwitchCompat here, which is
    // also a CompoundButton as the cast below requires.
    target.wearableEnabled = finder.castView(view, R.id.fragment_settings_wearable_enabled, "field 'wearableEnabled'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // A plain checked-change listener, not debounced, so it fires for programmatic setChecked
        // calls as well as for taps whenever the state actually changes; this lets the setChecked
        // in the fragment's onViewCreated trigger onWearableCheckedChanged.
        @Override
        public final void onCheckedChanged(CompoundButton button, boolean checked) {
          // The new checked state is dropped here; the handler reads isChecked from the switch
          // itself.
          target.onWearableCheckedChanged();
        }
      });
    // The two section containers are bound as plain Views with no listener; the fragment only
    // toggles their visibility.
    target.orbitSettings = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit, "field 'orbitSettings'");
    target.momentSettings = finder.findRequiredView(source, R.id.fragment_settings_wearable_moment, "field 'momentSettings'");
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit_duration, "field 'orbitDurationCheckable' and method 'onOrbitSettingsChanged'");
    target.orbitDurationCheckable = finder.castView(view, R.id.fragment_settings_wearable_orbit_duration, "field 'orbitDurationCheckable'");
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          // The clicked view is passed on so the shared handler can tell which of the eight orbit
          // checkables was hit.
          target.onOrbitSettingsChanged(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit_distance, "field 'orbitDistanceCheckable' and method 'onOrbitSettingsChanged'");
    target.orbitDistanceCheckable = finder.castView(view, R.id.fragment_settings_wearable_orbit_distance, "field 'orbitDistanceCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onOrbitSettingsChanged(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit_pace, "field 'orbitPaceCheckable' and method 'onOrbitSettingsChanged'");
    target.orbitPaceCheckable = finder.castView(view, R.id.fragment_settings_wearable_orbit_pace, "field 'orbitPaceCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onOrbitSettingsChanged(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit_avg_pace, "field 'orbitAvgPaceCheckable' and method 'onOrbitSettingsChanged'");
    target.orbitAvgPaceCheckable = finder.castView(view, R.id.fragment_settings_wearable_orbit_avg_pace, "field 'orbitAvgPaceCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onOrbitSettingsChanged(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit_avg_speed, "field 'orbitAvgSpeedCheckable' and method 'onOrbitSettingsChanged'");
    target.orbitAvgSpeedCheckable = finder.castView(view, R.id.fragment_settings_wearable_orbit_avg_speed, "field 'orbitAvgSpeedCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onOrbitSettingsChanged(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit_heartrate, "field 'orbitHeartrateCheckable' and method 'onOrbitSettingsChanged'");
    target.orbitHeartrateCheckable = finder.castView(view, R.id.fragment_settings_wearable_orbit_heartrate, "field 'orbitHeartrateCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onOrbitSettingsChanged(clicked);
        }
      });
    // Binding order here does not have to match the order the handler persists the flags in, since
    // each lookup and listener is independent.
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit_always_on, "field 'orbitAlwaysOnCheckable' and method 'onOrbitSettingsChanged'");
    target.orbitAlwaysOnCheckable = finder.castView(view, R.id.fragment_settings_wearable_orbit_always_on, "field 'orbitAlwaysOnCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onOrbitSettingsChanged(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_orbit_calories, "field 'orbitCaloriesCheckable' and method 'onOrbitSettingsChanged'");
    target.orbitCaloriesCheckable = finder.castView(view, R.id.fragment_settings_wearable_orbit_calories, "field 'orbitCaloriesCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onOrbitSettingsChanged(clicked);
        }
      });
    // The moment checkables go to a separate handler that treats the three as mutually exclusive
    // choices.
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_moment_duration, "field 'momentDurationCheckable' and method 'onMomentSettingsChanged'");
    target.momentDurationCheckable = finder.castView(view, R.id.fragment_settings_wearable_moment_duration, "field 'momentDurationCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onMomentSettingsChanged(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_moment_distance, "field 'momentDistanceCheckable' and method 'onMomentSettingsChanged'");
    target.momentDistanceCheckable = finder.castView(view, R.id.fragment_settings_wearable_moment_distance, "field 'momentDistanceCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onMomentSettingsChanged(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_moment_clock, "field 'momentClockCheckable' and method 'onMomentSettingsChanged'");
    target.momentClockCheckable = finder.castView(view, R.id.fragment_settings_wearable_moment_clock, "field 'momentClockCheckable'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(View clicked) {
          target.onMomentSettingsChanged(clicked);
        }
      });
    // The overlay image gets no listener; the fragment swaps its drawable whenever the moment mode
    // is redrawn.
    view = finder.findRequiredView(source, R.id.fragment_settings_wearable_moment_overlay, "field 'imgMomentOverlay'");
    target.imgMomentOverlay = finder.castView(view, R.id.fragment_settings_wearable_moment_overlay, "field 'imgMomentOverlay'");
  }

  /**
   * Clears the same fifteen fields that bind set, so the fragment holds no views after its view is
   * destroyed; the listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.wearableEnabled = null;
    target.orbitSettings = null;
    target.momentSettings = null;
    target.orbitDurationCheckable = null;
    target.orbitDistanceCheckable = null;
    target.orbitPaceCheckable = null;
    target.orbitAvgPaceCheckable = null;
    target.orbitAvgSpeedCheckable = null;
    target.orbitHeartrateCheckable = null;
    target.orbitAlwaysOnCheckable = null;
    target.orbitCaloriesCheckable = null;
    target.momentDurationCheckable = null;
    target.momentDistanceCheckable = null;
    target.momentClockCheckable = null;
    target.imgMomentOverlay = null;
  }
}
