/*
 * Connects the four view fields of GoogleFitImporterFragment to the views with matching ids in a
 * given hierarchy, and clears them again. The fragment's ButterKnife.bind call in onCreateView
 * leads here with the inflated root, and ButterKnife.unbind in onDestroyView leads to unbind.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.GoogleImporterSwipeRefreshLayout;

public class GoogleFitImporterFragment$$ViewBinder<T extends GoogleFitImporterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails when an id is missing and castView fails when the found view has
    // another type; the description strings name the field in those errors.
    View view;
    view = finder.findRequiredView(source, R.id.fragment_google_importer_list, "field 'googleFitHistoryListView'");
    target.googleFitHistoryListView = (ListView) finder.castView(view, R.id.fragment_google_importer_list, "field 'googleFitHistoryListView'");
    view = finder.findRequiredView(source, R.id.fragment_google_importer_swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (GoogleImporterSwipeRefreshLayout) finder.castView(view, R.id.fragment_google_importer_swipe_refresh, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.fragment_google_importer_empty_fragment, "field 'emptyView'");
    target.emptyView = (ViewGroup) finder.castView(view, R.id.fragment_google_importer_empty_fragment, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.fragment_google_importer_container, "field 'container'");
    target.container = (ViewGroup) finder.castView(view, R.id.fragment_google_importer_container, "field 'container'");
  }

  /**
   * Nulling the fields lets the fragment outlive its views, which is why the fragment checks the
   * list field for null before using it.
   */
  @Override public void unbind(T target) {
    target.googleFitHistoryListView = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;
    target.container = null;
  }
}
