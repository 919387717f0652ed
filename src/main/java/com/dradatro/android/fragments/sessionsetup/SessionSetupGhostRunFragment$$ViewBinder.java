/*
 * Fills the fragment's list and empty-state fields from an inflated view on bind and clears them
 * again on unbind.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class SessionSetupGhostRunFragment$$ViewBinder<T extends SessionSetupGhostRunFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails, naming the quoted field, when the id is absent; castView casts the
    // result to the field's ListView type.
    target.list = finder.castView((View) finder.findRequiredView(source, R.id.fragment_ghost_run_list, "field 'list'"), R.id.fragment_ghost_run_list, "field 'list'");
    target.emptyView = (View) finder.findRequiredView(source, R.id.fragment_ghost_run_empty_fragment, "field 'emptyView'");
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.emptyView = null;
  }
}
