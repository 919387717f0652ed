/*
 * Binds SessionPaceTableFragment's single ListView field by resource ID through ButterKnife,
 * failing if the view is missing or not a ListView, and unbind sets it back to null.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class SessionPaceTableFragment$$ViewBinder<T extends SessionPaceTableFragment> implements ButterKnife.ViewBinder<T> {
   public SessionPaceTableFragment$$ViewBinder() {
   }

   public void bind(ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = (View)finder.findRequiredView(source, R.id.fragment_session_pace_table_list, "field \'list\'");
      target.list = (ListView)finder.castView(view, R.id.fragment_session_pace_table_list, "field \'list\'");
   }

   public void unbind(T target) {
      target.list = null;
   }
}
