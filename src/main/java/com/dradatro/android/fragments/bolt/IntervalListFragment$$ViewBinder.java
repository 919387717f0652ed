/*
 * Binds the fragment's views after inflation: the list is required, the add button is optional,
 * and a click listener calling onAddIntervalClicked is attached only if that button exists.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class IntervalListFragment$$ViewBinder<T extends com.dradatro.android.fragments.bolt.IntervalListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_interval_list_list, "field 'list'");
    target.list = finder.castView(view, R.id.fragment_interval_list_list, "field 'list'");
    // Looked up optionally, so a layout without this button leaves fabAddInterval null instead of
    // throwing, and the null check below skips the listener.
    view = finder.findOptionalView(source, R.id.fragment_interval_list_floating_action_button, null);
    target.fabAddInterval = finder.castView(view, R.id.fragment_interval_list_floating_action_button, "field 'fabAddInterval'");
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View v
          ) {
            target.onAddIntervalClicked();
          }
        });
    }
  }

  @Override public void unbind(T target) {
    // Both fields are nulled so the fragment holds no views after its view is torn down.
    target.list = null;
    target.fabAddInterval = null;
  }
}
