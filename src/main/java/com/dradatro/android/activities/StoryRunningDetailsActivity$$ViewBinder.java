/*
 * ButterKnife view binder for StoryRunningDetailsActivity: bind() looks up five required views in
 * the layout source by resource id and casts each one into the matching field of the target, and
 * unbind() clears those same five fields. Once bind() has run, each of those fields is non-null
 * until unbind() is called. Each lookup passes a field description, which the Finder can use when
 * it reports a missing or wrongly typed view.
 */
package com.dradatro.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class StoryRunningDetailsActivity$$ViewBinder<T extends com.dradatro.android.activities.StoryRunningDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The look-up and cast pairs run in field order, and a missing view stops binding at that field,
   * so fields after it stay unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.story_running_details_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.story_running_details_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.activity_story_run_details_youtube_container_image, "field 'youTubeImage'");
    target.youTubeImage = finder.castView(view, R.id.activity_story_run_details_youtube_container_image, "field 'youTubeImage'");
    view = finder.findRequiredView(source, R.id.activity_story_run_details_youtube_container_play, "field 'youTubePlayImage'");
    target.youTubePlayImage = finder.castView(view, R.id.activity_story_run_details_youtube_container_play, "field 'youTubePlayImage'");
    view = finder.findRequiredView(source, R.id.activity_story_run_details_youtube_container_image_container, "field 'youTubeImageContainer'");
    target.youTubeImageContainer = finder.castView(view, R.id.activity_story_run_details_youtube_container_image_container, "field 'youTubeImageContainer'");
    view = finder.findRequiredView(source, R.id.activity_story_run_details_youtube_container, "field 'youtubeContainer'");
    target.youtubeContainer = finder.castView(view, R.id.activity_story_run_details_youtube_container, "field 'youtubeContainer'");
  }

  /**
   * Nulls exactly the fields bind() set, so the activity no longer holds the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.youTubeImage = null;
    target.youTubePlayImage = null;
    target.youTubeImageContainer = null;
    target.youtubeContainer = null;
  }
}
