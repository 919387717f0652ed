/*
 * Connects a StoryRunningOverviewAdapter.ViewHolder to its row layout. bind looks up each of the
 * nine views by id and stores it in the matching holder field, and unbind clears the same fields.
 * ButterKnife.bind in the holder's constructor goes through this class, so every id here must
 * exist in the row layout.
 */
package com.dradatro.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class StoryRunningOverviewAdapter$ViewHolder$$ViewBinder<T extends StoryRunningOverviewAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T>
{
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		// findRequiredView fails when the id is absent, and the quoted field name identifies the
		// field in that failure; castView then converts the found View to the field's declared
		// type.
		view = finder.findRequiredView(source, R.id.list_item_story_run_overview_duration, "field 'duration'");
		target.duration = finder.castView(view, R.id.list_item_story_run_overview_duration, "field 'duration'");
		view = finder.findRequiredView(source, R.id.list_item_story_run_overview_title, "field 'title'");
		target.title = finder.castView(view, R.id.list_item_story_run_overview_title, "field 'title'");
		view = finder.findRequiredView(source, R.id.list_item_story_run_overview_sub_title, "field 'subTitle'");
		target.subTitle = finder.castView(view, R.id.list_item_story_run_overview_sub_title, "field 'subTitle'");
		view = finder.findRequiredView(source, R.id.list_item_story_run_overview_purchase_label, "field 'purchaseLabel'");
		target.purchaseLabel = finder.castView(view, R.id.list_item_story_run_overview_purchase_label, "field 'purchaseLabel'");
		// purchaseView and startView are declared as plain View, so they need no cast step.
		target.purchaseView = finder.findRequiredView(source, R.id.list_item_story_run_overview_purchase, "field 'purchaseView'");
		target.startView = finder.findRequiredView(source, R.id.list_item_story_run_overview_start, "field 'startView'");
		view = finder.findRequiredView(source, R.id.list_item_story_run_overview_start_label, "field 'startViewLabel'");
		target.startViewLabel = finder.castView(view, R.id.list_item_story_run_overview_start_label, "field 'startViewLabel'");
		view = finder.findRequiredView(source, R.id.list_item_story_run_overview_background, "field 'image'");
		target.image = finder.castView(view, R.id.list_item_story_run_overview_background, "field 'image'");
		view = finder.findRequiredView(source, R.id.list_item_story_run_overview_new_badge, "field 'newBadge'");
		target.newBadge = finder.castView(view, R.id.list_item_story_run_overview_new_badge, "field 'newBadge'");
	}

	@Override public void unbind(T target)
	{
		// Setting every field to null drops the holder's references to the row's views.
		target.duration = null;
		target.title = null;
		target.subTitle = null;
		target.purchaseLabel = null;
		target.purchaseView = null;
		target.startView = null;
		target.startViewLabel = null;
		target.image = null;
		target.newBadge = null;
	}
}
