/*
 * Binds the story run details fragment's widget fields to the views in an inflated layout,
 * following the ButterKnife view-binder contract. The fragment calls ButterKnife.bind(this,
 * rootView) right after inflating its layout, and that call ends up in bind. bind looks up each
 * view by resource id in the source, casts it to the field's widget type and writes it straight
 * into the fragment. unbind, reached from ButterKnife.unbind in the fragment's onDestroyView, sets
 * every one of those fields back to null.
 */
package com.dradatro.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

/**
 * The type bound T extends the fragment so that bind can assign the fragment's package-private
 * fields directly. Making any bound field private would stop this class from writing it.
 */
public class StoryRunningDetailsFragment$$ViewBinder<T extends StoryRunningDetailsFragment>
        implements ButterKnife.ViewBinder<T>
{
    /**
     * Each lookup goes through findRequiredView, so every one of the 18 ids must exist in the
     * source layout. The "field '…'" string names the field in the failure message when an id is
     * missing. castView then checks the found view against the expected widget class.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        target.title = finder.<TextView>castView(
                (View) finder.findRequiredView(source, R.id.fragment_story_running_details_title, "field 'title'"), R.id.fragment_story_running_details_title, "field 'title'");
        target.subTitle = finder.<TextView>castView(
                (View) finder.findRequiredView(source, R.id.fragment_story_running_details_sub_title, "field 'subTitle'"), R.id.fragment_story_running_details_sub_title,
                "field 'subTitle'");
        target.duration = finder.<TextView>castView(
                (View) finder.findRequiredView(source, R.id.fragment_story_running_details_duration, "field 'duration'"), R.id.fragment_story_running_details_duration,
                "field 'duration'");
        target.genre = finder.<TextView>castView(
                (View) finder.findRequiredView(source, R.id.fragment_story_running_details_genre, "field 'genre'"), R.id.fragment_story_running_details_genre, "field 'genre'");
        target.lengthTextView = finder.<TextView>castView((View) finder
                .findRequiredView(source, R.id.fragment_story_running_details_length_textview, "field 'lengthTextView'"), R.id.fragment_story_running_details_length_textview,
                "field 'lengthTextView'");
        target.languageTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.fragment_story_running_details_set_language_textview,
                "field 'languageTextView'"), R.id.fragment_story_running_details_set_language_textview, "field 'languageTextView'");
        target.genreTextView = finder.<TextView>castView((View) finder
                .findRequiredView(source, R.id.fragment_story_running_details_genre_textview, "field 'genreTextView'"), R.id.fragment_story_running_details_genre_textview,
                "field 'genreTextView'");
        target.description = finder.<TextView>castView(
                (View) finder.findRequiredView(source, R.id.fragment_story_running_details_description, "field 'description'"),
                R.id.fragment_story_running_details_description, "field 'description'");
        target.actionButton = finder.<TextView>castView(
                (View) finder.findRequiredView(source, R.id.fragment_story_running_details_action, "field 'actionButton'"), R.id.fragment_story_running_details_action,
                "field 'actionButton'");
        target.audioTrailerButton = finder.<TextView>castView((View) finder
                        .findRequiredView(source, R.id.fragment_story_running_details_audio_trailer, "field 'audioTrailerButton'"), R.id.fragment_story_running_details_audio_trailer,
                "field 'audioTrailerButton'");
        target.audioTrailerIcon = finder.<ImageView>castView((View) finder
                .findRequiredView(source, R.id.fragment_story_running_details_audio_trailer_icon, "field 'audioTrailerIcon'"), R.id.fragment_story_running_details_audio_trailer_icon,
                "field 'audioTrailerIcon'");
        target.audioTrailerDownloadProgressBar = finder.<ProgressBar>castView((View) finder
                        .findRequiredView(source, R.id.fragment_story_running_details_audio_trailer_progress, "field 'audioTrailerDownloadProgressBar'"),
                R.id.fragment_story_running_details_audio_trailer_progress, "field 'audioTrailerDownloadProgressBar'");
        // downloadContainer is declared as a plain View, so the result of findRequiredView is
        // assigned without a castView step. The same holds for cancelDownload below.
        target.downloadContainer = (View) finder.findRequiredView(source, R.id.fragment_story_running_details_download_container, "field 'downloadContainer'");
        target.downloadProgress = finder.<ProgressBar>castView(
                (View) finder.findRequiredView(source, R.id.fragment_story_running_details_download_progress, "field 'downloadProgress'"),
                R.id.fragment_story_running_details_download_progress, "field 'downloadProgress'");
        target.cancelDownload = (View) finder.findRequiredView(source, R.id.fragment_story_running_details_download_cancel, "field 'cancelDownload'");
        target.verifyingProgress = finder.<ProgressBar>castView(
                (View) finder.findRequiredView(source, R.id.fragment_story_running_details_progress, "field 'verifyingProgress'"), R.id.fragment_story_running_details_progress,
                "field 'verifyingProgress'");
        target.buttonContainer = finder.<LinearLayout>castView((View) finder
                .findRequiredView(source, R.id.fragment_story_running_details_button_container, "field 'buttonContainer'"), R.id.fragment_story_running_details_button_container,
                "field 'buttonContainer'");
        target.languageSpinner = finder.<Spinner>castView((View) finder
                .findRequiredView(source, R.id.fragment_story_running_details_language_spinner, "field 'languageSpinner'"), R.id.fragment_story_running_details_language_spinner,
                "field 'languageSpinner'");
    }

    /**
     * Clears every field that bind assigned, so the fragment no longer holds the destroyed view
     * hierarchy. After this runs, any fragment code that reaches one of these widgets dereferences
     * null. This includes callbacks from the activity or the player that arrive late.
     */
    @Override
    public void unbind(final T target)
    {
        target.title = null;
        target.subTitle = null;
        target.duration = null;
        target.genre = null;
        target.lengthTextView = null;
        target.languageTextView = null;
        target.genreTextView = null;
        target.description = null;
        target.actionButton = null;
        target.audioTrailerButton = null;
        target.audioTrailerIcon = null;
        target.audioTrailerDownloadProgressBar = null;
        target.downloadContainer = null;
        target.downloadProgress = null;
        target.cancelDownload = null;
        target.verifyingProgress = null;
        target.buttonContainer = null;
        target.languageSpinner = null;
    }
}
