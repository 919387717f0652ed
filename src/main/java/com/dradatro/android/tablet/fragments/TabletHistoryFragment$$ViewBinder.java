/*
 * Looks up the four pane views of a TabletHistoryFragment inside an inflated view by resource id
 * and stores them on the fragment's fields. unbind nulls the same four fields so the fragment
 * stops referencing views it no longer shows.
 */
package com.dradatro.android.tablet.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class TabletHistoryFragment$$ViewBinder<T extends TabletHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if the id is absent from source, naming the quoted field, so each id
    // must exist in the inflated layout.
    target.overview = (View) finder.findRequiredView(source, R.id.fragment_history_tablet_overview, "field 'overview'");
    target.preview = (View) finder.findRequiredView(source, R.id.fragment_history_tablet_preview, "field 'preview'");
    target.detail = (View) finder.findRequiredView(source, R.id.fragment_history_tablet_detail, "field 'detail'");
    target.snapshot = (View) finder.findRequiredView(source, R.id.fragment_history_tablet_map_snapshot, "field 'snapshot'");
  }

  @Override public void unbind(T target) {
    target.overview = null;
    target.preview = null;
    target.detail = null;
    target.snapshot = null;
  }
}
