/*
 * Wires the quick-toggles fragment to its inflated layout. bind looks up each of the nine required
 * views by id and casts it into the matching field of the target. It also gives each of the three
 * toggle containers a debounced click listener that calls the target's handler. unbind clears
 * those fields again. bind must run before the fragment touches any of its view fields.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class SessionQuickTogglesFragment$$ViewBinder<T extends SessionQuickTogglesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout, so
    // every view here must exist. Ids and handler names are numbered independently: toggle_1 feeds
    // voiceFeedbackToggle and calls onToggle2Clicked.
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_toggle_1, "field 'voiceFeedbackToggle' and method 'onToggle2Clicked'");
    target.voiceFeedbackToggle = finder.castView(view, R.id.fragment_session_quick_toggles_toggle_1, "field 'voiceFeedbackToggle'");
    // DebouncingOnClickListener ignores clicks made in quick succession, so a fast double tap
    // flips a setting once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onToggle2Clicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_toggle_2, "field 'autoPauseToggle' and method 'onToggle3Clicked'");
    target.autoPauseToggle = finder.castView(view, R.id.fragment_session_quick_toggles_toggle_2, "field 'autoPauseToggle'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onToggle3Clicked();
        }
      });
    // toggle_3 is the rotation container and calls onToggle1Clicked; the fragment may hide it on
    // tablets, but it is still bound and gets its listener here.
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_toggle_3, "field 'rotationToggle' and method 'onToggle1Clicked'");
    target.rotationToggle = finder.castView(view, R.id.fragment_session_quick_toggles_toggle_3, "field 'rotationToggle'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onToggle1Clicked();
        }
      });
    // The icons and titles get no listeners; only the three container views react to clicks.
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_icon_1, "field 'voiceFeedbackIcon'");
    target.voiceFeedbackIcon = finder.castView(view, R.id.fragment_session_quick_toggles_icon_1, "field 'voiceFeedbackIcon'");
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_icon_2, "field 'autoPauseIcon'");
    target.autoPauseIcon = finder.castView(view, R.id.fragment_session_quick_toggles_icon_2, "field 'autoPauseIcon'");
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_icon_3, "field 'rotationIcon'");
    target.rotationIcon = finder.castView(view, R.id.fragment_session_quick_toggles_icon_3, "field 'rotationIcon'");
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_title_1, "field 'voiceFeedbackTitle'");
    target.voiceFeedbackTitle = finder.castView(view, R.id.fragment_session_quick_toggles_title_1, "field 'voiceFeedbackTitle'");
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_title_2, "field 'autoPauseTitle'");
    target.autoPauseTitle = finder.castView(view, R.id.fragment_session_quick_toggles_title_2, "field 'autoPauseTitle'");
    view = finder.findRequiredView(source, R.id.fragment_session_quick_toggles_title_3, "field 'rotationTitle'");
    target.rotationTitle = finder.castView(view, R.id.fragment_session_quick_toggles_title_3, "field 'rotationTitle'");
  }

  /**
   * Only the fields are cleared here; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.voiceFeedbackToggle = null;
    target.autoPauseToggle = null;
    target.rotationToggle = null;
    target.voiceFeedbackIcon = null;
    target.autoPauseIcon = null;
    target.rotationIcon = null;
    target.voiceFeedbackTitle = null;
    target.autoPauseTitle = null;
    target.rotationTitle = null;
  }
}
