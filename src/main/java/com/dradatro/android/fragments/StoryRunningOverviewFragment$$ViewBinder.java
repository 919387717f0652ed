/*
 * Binds the story-running fragment's grid and gold-promotion views from a source view and routes
 * clicks on the gold button to the fragment's getGold method. unbind clears the two view fields
 * again.
 */
package com.dradatro.android.fragments;

import com.dradatro.android.mountainbike.lite.R;
import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class StoryRunningOverviewFragment$$ViewBinder<T extends StoryRunningOverviewFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The required-view lookup fails when the id is missing from the source; the quoted text
        // names the field in that failure message.
        view = (android.widget.GridView) finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'gridView'"), R.id.list, "field 'gridView'");
        target.gridView = (android.widget.GridView) view;
        view = (android.view.View) finder.findRequiredView(source, com.dradatro.android.mountainbike.lite.R.id.get_gold, "field 'getGoldView'");
        target.getGoldView = (android.view.View) view;
        view = (android.view.View) finder.findRequiredView(source, com.dradatro.android.mountainbike.lite.R.id.view_gold_get_gold_button, "method 'getGold'");
        // The debouncing listener suppresses rapid repeated clicks, so getGold is not fired
        // several times by one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public  final void doClick(android.view.View clicked) {
                target.getGold();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.gridView = null;
        target.getGoldView = null;
    }
}
