/*
 * Wires the heart-rate shop fragment's views: it looks up the background and strap images by id,
 * assigns them to the target's fields, and puts a debounced click handler on the buy button that
 * calls buyChestStrap. Each lookup uses findRequiredView, so a layout lacking any of the three ids
 * fails binding; unbind clears only the two image fields.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class SessionDetailBuyHeartRateFragment$$ViewBinder<T extends com.dradatro.android.fragments.bolt.SessionDetailBuyHeartRateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_session_detail_buy_heartrate_background_image, "field 'background'");
    target.background = finder.castView(view, R.id.fragment_session_detail_buy_heartrate_background_image, "field 'background'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_img_chest_strap, "field 'chestStrap'");
    target.chestStrap = finder.castView(view, R.id.fragment_session_detail_img_chest_strap, "field 'chestStrap'");
    view = finder.findRequiredView(source, R.id.fragment_session_detail_buy_button, "method 'buyChestStrap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buyChestStrap();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.background = null;
    target.chestStrap = null;
  }
}
