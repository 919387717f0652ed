/*
 * Looks up the fragment's pager and tab strip views in the source by their resource ids and casts
 * each to its field type. findRequiredView throws, naming the field, when an id is absent, so
 * binding needs both views.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.PagerSlidingTabStrip;
import com.dradatro.android.common.ui.view.DradatroViewPager;
import com.dradatro.android.mountainbike.lite.R;

public class SessionDetailFragment$$ViewBinder<T extends SessionDetailFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_pager, "field 'pager'");
    target.pager = (DradatroViewPager) finder.castView(view, R.id.fragment_session_detail_pager, "field 'pager'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_detail_tabs, "field 'tabs'");
    target.tabs = (PagerSlidingTabStrip) finder.castView(view, R.id.fragment_session_detail_tabs, "field 'tabs'");
  }

  /**
   * ButterKnife.unbind runs this from the fragment's onDestroyView; afterwards pager and tabs are
   * null.
   */
  @Override public void unbind(final T target) {
    target.pager = null;
    target.tabs = null;
  }
}
