/*
 * Binds the session control fragment's fields to views in its inflated layout and clears them
 * again. bind looks each view up in source through the finder. The pager, the control view and the
 * map container must exist, while the two map-overlay views may be missing and then stay null. The
 * control view also gets a debouncing click listener that calls the target's onStartClicked.
 * unbind sets all five fields to null, so the fragment must not use them once its view is unbound.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.common.ui.view.VerticalViewPager;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.sessioncontrol.SessionControlView;

public class SessionControlFragment$$ViewBinder<T extends SessionControlFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_session_control_pager, "field 'pager'");
    target.pager = (VerticalViewPager) finder.castView(view, R.id.fragment_session_control_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.fragment_session_control, "field 'sessionControlView' and method 'onStartClicked'");
    target.sessionControlView = (SessionControlView) finder.castView(view, R.id.fragment_session_control, "field 'sessionControlView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_session_control_map_container, "field 'mapContainer'");
    target.mapContainer = view;
    view = finder.findOptionalView(source, R.id.fragment_session_control_map_overlay, null);
    target.mapOverlay = view;
    view = finder.findOptionalView(source, R.id.fragment_session_control_map_overlay_location, null);
    target.mapOverlayLocation = view;
  }

  @Override
  public void unbind(T target) {
    target.pager = null;
    target.sessionControlView = null;
    target.mapContainer = null;
    target.mapOverlay = null;
    target.mapOverlayLocation = null;
  }
}
