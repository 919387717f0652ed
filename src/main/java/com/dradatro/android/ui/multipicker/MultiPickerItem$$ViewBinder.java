/*
 * Binds and clears the single text view field of a MultiPickerItem by its layout ID, casting it to
 * the field's type.
 */
package com.dradatro.android.ui.multipicker;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class MultiPickerItem$$ViewBinder<T extends MultiPickerItem> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind( ButterKnife.Finder finder, T target, Object source )
    {
        target.text = finder.castView( (View) finder.findRequiredView( source, R.id.view_multi_picker_item_text, "field 'text'" ), R.id.view_multi_picker_item_text, "field 'text'" );
    }

    @Override
    public void unbind( T target )
    {
        target.text = null;
    }
}
