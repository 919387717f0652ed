/*
 * Connects AddManualSessionActivity's views. The fake action bar is looked up and stored in its
 * field, and clicks on the save view are routed to onSaveClicked. findRequiredView fails, using
 * the given description, when a view is absent. unbind clears only the stored field.
 */
package com.dradatro.android.activities.bolt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class AddManualSessionActivity$$ViewBinder<T extends com.dradatro.android.activities.bolt.AddManualSessionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_add_manual_session_fake_actionbar, "field 'fakeActionBar'");
    target.fakeActionBar = (View) view;
    view = finder.findRequiredView(source, R.id.activity_add_manual_session_save, "method 'onSaveClicked'");
    // The debouncing listener drops rapid repeated taps, so one burst of taps triggers a single
    // save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.fakeActionBar = null;
  }
}
