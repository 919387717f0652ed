/*
 * Connects the fields of a MultiPickerBorder to the views inside its inflated layout, using Butter
 * Knife's Finder. bind fills each field from the given source, and unbind clears them again. Each
 * field maps to a single view ID, and the quoted field name is passed along with it to describe
 * the field in any lookup error.
 */
package com.dradatro.android.ui.multipicker;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class MultiPickerBorder$$ViewBinder<T extends MultiPickerBorder> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind( ButterKnife.Finder finder, T target, Object source )
    {
        // Each entry looks up a required view by ID in source and casts it to the declared type of
        // the target field; picker, text and container fields all go through castView.
        target.majorNumberPicker = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_picker_major, "field 'majorNumberPicker'" ), R.id.view_multi_picker_item_picker_major, "field 'majorNumberPicker'" );
        target.majorNumberPickerValue = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_picker_major_value, "field 'majorNumberPickerValue'" ), R.id.view_multi_picker_item_picker_major_value, "field 'majorNumberPickerValue'" );
        target.majorUnitText = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_picker_major_unit, "field 'majorUnitText'" ), R.id.view_multi_picker_item_picker_major_unit, "field 'majorUnitText'" );
        target.minorNumberPicker = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_picker_minor, "field 'minorNumberPicker'" ), R.id.view_multi_picker_item_picker_minor, "field 'minorNumberPicker'" );
        target.minorNumberPickerValue = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_picker_minor_value, "field 'minorNumberPickerValue'" ), R.id.view_multi_picker_item_picker_minor_value, "field 'minorNumberPickerValue'" );
        target.minorUnitText = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_picker_minor_unit, "field 'minorUnitText'" ), R.id.view_multi_picker_item_picker_minor_unit, "field 'minorUnitText'" );
        target.valueContainer = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_value_container, "field 'valueContainer'" ), R.id.view_multi_picker_item_value_container, "field 'valueContainer'" );
        target.minorPickerContainer = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_picker_minor_container, "field 'minorPickerContainer'" ), R.id.view_multi_picker_item_picker_minor_container, "field 'minorPickerContainer'" );
        target.barContainer = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_bar_container, "field 'barContainer'" ), R.id.view_multi_picker_item_bar_container, "field 'barContainer'" );
        // upperBar and lowerBar are declared as plain View, so the found view is assigned directly
        // with no cast.
        target.upperBar = finder.findRequiredView( source, R.id.view_multi_picker_border_upper_bar, "field 'upperBar'" );
        target.lowerBar = finder.findRequiredView( source, R.id.view_multi_picker_border_lower_bar, "field 'lowerBar'" );
    }

    @Override
    public void unbind( T target )
    {
        // Clearing every bound field stops the target from holding views after unbind; each field
        // must be bound again before use.
        target.majorNumberPicker = null;
        target.majorNumberPickerValue = null;
        target.majorUnitText = null;
        target.minorNumberPicker = null;
        target.minorNumberPickerValue = null;
        target.minorUnitText = null;
        target.valueContainer = null;
        target.minorPickerContainer = null;
        target.barContainer = null;
        target.upperBar = null;
        target.lowerBar = null;
    }
}
