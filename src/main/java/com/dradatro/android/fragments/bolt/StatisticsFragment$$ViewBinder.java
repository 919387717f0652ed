/*
 * Finds the fragment's three statistics views in the inflated layout and assigns them to its
 * fields; the timeframe spinner and filter label are cast to their field types, while the filter
 * button stays a plain view. unbind nulls the same three fields so the fragment keeps no views
 * after they are gone.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class StatisticsFragment$$ViewBinder<T extends StatisticsFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind( ButterKnife.Finder finder, final T target, Object source )
    {
        View view;
        // findRequiredView takes the field description so a missing view can be reported by field
        // name rather than only by resource id.
        view = finder.findRequiredView(source, R.id.fragment_statistics_spinner_timeframe, "field 'spinnerTimeframe'");
        target.spinnerTimeframe = finder.castView(view, R.id.fragment_statistics_spinner_timeframe, "field 'spinnerTimeframe'");
        view = finder.findRequiredView(source, R.id.fragment_statistics_filter_button, "field 'filterButton'");
        target.filterButton = view;
        view = finder.findRequiredView(source, R.id.fragment_statistics_filter_text, "field 'filterText'");
        target.filterText = finder.castView(view, R.id.fragment_statistics_filter_text, "field 'filterText'");
    }

    @Override
    public void unbind( T target )
    {
        // Clearing every bound field here pairs with the fragment calling unbind in onDestroyView,
        // so no field still holds a destroyed view.
        target.spinnerTimeframe = null;
        target.filterButton = null;
        target.filterText = null;
    }
}
