/*
 * Connects the views of the interval slide page layout to IntervalSlidePageFragment. bind looks up
 * each view in source by its resource id, casts it into the matching target field, and sets click
 * listeners that call the target's handlers. Five views get a listener: the base selector, the
 * three intensity labels and the remove button. unbind clears the same fourteen view fields again.
 * The fragment calls bind from onCreateView and unbind from onDestroyView.
 */
package com.dradatro.android.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class IntervalSlidePageFragment$$ViewBinder<T extends com.dradatro.android.fragments.IntervalSlidePageFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated page view the fragment passes in. findRequiredView throws when an id is
   * missing from that layout, and the quoted text names the field or method in the error. castView
   * then casts the view to the field's declared type, so a layout element of the wrong type fails
   * here rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_major_number_picker, "field 'majorNumberPicker'");
    target.majorNumberPicker = finder.castView(view, R.id.fragment_interval_slide_page_major_number_picker, "field 'majorNumberPicker'");
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_minor_number_picker, "field 'minorNumberPicker'");
    target.minorNumberPicker = finder.castView(view, R.id.fragment_interval_slide_page_minor_number_picker, "field 'minorNumberPicker'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.fragment_interval_popup_interval_base, "field 'baseSelector' and method 'onClickBaseSelector'");
    target.baseSelector = finder.castView(view, R.id.fragment_interval_popup_interval_base, "field 'baseSelector'");
    // ButterKnife's DebouncingOnClickListener drops a click that follows an accepted one before
    // the main thread has processed its next posted message. The guard is shared by all such
    // listeners, so rapid taps on several of these views run only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickBaseSelector();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_interval_popup_interval_base_text, "field 'baseSelectorText'");
    target.baseSelectorText = finder.castView(view, R.id.fragment_interval_popup_interval_base_text, "field 'baseSelectorText'");
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_selection_bar_container, "field 'intensityEditButtonContainer'");
    target.intensityEditButtonContainer = finder.castView(view, R.id.fragment_interval_slide_page_selection_bar_container, "field 'intensityEditButtonContainer'");
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_header_root, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.fragment_interval_slide_page_header_root, "field 'rootLayout'");
    // The three intensity labels are also buttons; each routes to its own handler on the fragment.
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_select_fast, "field 'textIntensityFast' and method 'onClickIntensityFast'");
    target.textIntensityFast = finder.castView(view, R.id.fragment_interval_slide_page_select_fast, "field 'textIntensityFast'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickIntensityFast();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_select_steady, "field 'textIntensitySteady' and method 'onClickIntensitySteady'");
    target.textIntensitySteady = finder.castView(view, R.id.fragment_interval_slide_page_select_steady, "field 'textIntensitySteady'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickIntensitySteady();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_select_slow, "field 'textIntensitySlow' and method 'onClickIntensitySlow'");
    target.textIntensitySlow = finder.castView(view, R.id.fragment_interval_slide_page_select_slow, "field 'textIntensitySlow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickIntensitySlow();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_major_number_picker_text, "field 'majorNumberPickerText'");
    target.majorNumberPickerText = finder.castView(view, R.id.fragment_interval_slide_page_major_number_picker_text, "field 'majorNumberPickerText'");
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_minor_number_picker_text, "field 'minorNumberPickerText'");
    target.minorNumberPickerText = finder.castView(view, R.id.fragment_interval_slide_page_minor_number_picker_text, "field 'minorNumberPickerText'");
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_minor_number_picker_unit, "field 'minorNumberPickerUnit'");
    target.minorNumberPickerUnit = finder.castView(view, R.id.fragment_interval_slide_page_minor_number_picker_unit, "field 'minorNumberPickerUnit'");
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_major_number_picker_unit, "field 'majorNumberPickerUnit'");
    target.majorNumberPickerUnit = finder.castView(view, R.id.fragment_interval_slide_page_major_number_picker_unit, "field 'majorNumberPickerUnit'");
    // The handler runs on every click, but the fragment method only forwards the removal in edit
    // mode.
    view = finder.findRequiredView(source, R.id.fragment_interval_slide_page_remove_interval, "field 'removeButton' and method 'onClickRemoveWorkout'");
    target.removeButton = finder.castView(view, R.id.fragment_interval_slide_page_remove_interval, "field 'removeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickRemoveWorkout();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.majorNumberPicker = null;
    target.minorNumberPicker = null;
    target.baseSelector = null;
    target.baseSelectorText = null;
    target.intensityEditButtonContainer = null;
    target.rootLayout = null;
    target.textIntensityFast = null;
    target.textIntensitySteady = null;
    target.textIntensitySlow = null;
    target.majorNumberPickerText = null;
    target.minorNumberPickerText = null;
    target.minorNumberPickerUnit = null;
    target.majorNumberPickerUnit = null;
    target.removeButton = null;
  }
}
