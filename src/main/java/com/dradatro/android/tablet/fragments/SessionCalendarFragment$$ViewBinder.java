/*
 * Binds the calendar fragment's title, session count and list views by id, casting each one to its
 * field type. unbind clears the same three fields.
 */
package com.dradatro.android.tablet.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.ui.SessionCalendarListView;

public class SessionCalendarFragment$$ViewBinder<T extends SessionCalendarFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView uses the description string in its error when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.fragment_session_calendar_title, "field 'titleTextView'");
    target.titleTextView = (TextView) finder.castView(view, R.id.fragment_session_calendar_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.fragment_session_calendar_session_count, "field 'sessionCountTextView'");
    target.sessionCountTextView = (TextView) finder.castView(view, R.id.fragment_session_calendar_session_count, "field 'sessionCountTextView'");
    view = finder.findRequiredView(source, R.id.fragment_session_calendar_list, "field 'listView'");
    target.listView = (SessionCalendarListView) finder.castView(view, R.id.fragment_session_calendar_list, "field 'listView'");
  }

  @Override public void unbind(final T target) {
    // ButterKnife.unbind, called from the fragment's onDestroyView, runs this so the fragment no
    // longer holds the destroyed views.
    target.titleTextView = null;
    target.sessionCountTextView = null;
    target.listView = null;
  }
}
