/*
 * Connects SessionDetailMainFragment's view fields and click handlers to an inflated layout for
 * ButterKnife. bind looks up each required view in source by resource id, casts it to the field's
 * type where the field is narrower than View, and stores it on target. The clickable views also
 * get a debouncing listener that calls a handler method on target. unbind only sets the same
 * fields back to null. bind must run once the layout exists and before any fragment code reads
 * these fields; after unbind, reading them gives null.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.common.view.ObservableScrollView;
import com.dradatro.android.mountainbike.lite.R;

/**
 * The type parameter lets this binder serve subclasses of the fragment as well. Because it writes
 * the fields directly, they must stay visible to this package, which is why the fragment declares
 * them protected rather than private.
 */
public class SessionDetailMainFragment$$ViewBinder<T extends SessionDetailMainFragment>
        implements ButterKnife.ViewBinder<T>
{
    /**
     * findRequiredView throws, naming the quoted field, when source has no view with that id.
     * castView throws when the view has a different type. A layout that drops or retypes a view
     * therefore fails at bind time instead of leaving a null or mistyped field. target is final
     * because the anonymous click listeners below capture it.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        // Fields typed plain View, such as this one, curtain and mapContainer, need no castView
        // step; the found view is stored as it is.
        target.noMapPlaceHolder = ((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_no_map_placeholder, "field 'noMapPlaceHolder'"));
        // Each typed field goes through findRequiredView and then castView. The same id and field
        // text are passed to both, so either failure message points at this field.
        target.currentText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_header_current_text, "field 'currentText'"), R.id.fragment_session_detail_main_header_current_text, "field 'currentText'"));
        target.curtain = ((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_map_curtain, "field 'curtain'"));
        target.progress = ((ProgressBar)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_progress, "field 'progress'"), R.id.fragment_session_detail_main_progress, "field 'progress'"));
        target.scrollView = ((ObservableScrollView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_content, "field 'scrollView'"), R.id.fragment_session_detail_main_content, "field 'scrollView'"));
        target.tileDistanceContent = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_1, "field 'tileDistanceContent'"), R.id.fragment_session_detail_main_tile_content_1, "field 'tileDistanceContent'"));
        target.tileDistanceTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_1_title, "field 'tileDistanceTitle'"), R.id.fragment_session_detail_main_tile_content_1_title, "field 'tileDistanceTitle'"));
        target.tileDistanceDescription = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_1_description, "field 'tileDistanceDescription'"), R.id.fragment_session_detail_main_tile_content_1_description, "field 'tileDistanceDescription'"));
        target.tileDurationContent = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_2, "field 'tileDurationContent'"), R.id.fragment_session_detail_main_tile_content_2, "field 'tileDurationContent'"));
        target.tileDurationTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_2_title, "field 'tileDurationTitle'"), R.id.fragment_session_detail_main_tile_content_2_title, "field 'tileDurationTitle'"));
        target.tileDurationDescription = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_2_description, "field 'tileDurationDescription'"), R.id.fragment_session_detail_main_tile_content_2_description, "field 'tileDurationDescription'"));
        target.tileCaloriesContent = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_3, "field 'tileCaloriesContent'"), R.id.fragment_session_detail_main_tile_content_3, "field 'tileCaloriesContent'"));
        target.tileCaloriesTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_3_title, "field 'tileCaloriesTitle'"), R.id.fragment_session_detail_main_tile_content_3_title, "field 'tileCaloriesTitle'"));
        target.tileCaloriesDescription = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_tile_content_3_description, "field 'tileCaloriesDescription'"), R.id.fragment_session_detail_main_tile_content_3_description, "field 'tileCaloriesDescription'"));
        // The description names both the field and the click method, so a missing view reports
        // both. The field is a plain View, so the found view is stored uncast.
        View leaderboard = (View)finder.findRequiredView(source, R.id.fragment_session_detail_main_leaderboard, "field 'leaderboardView' and method 'onLeaderboardClicked'");
        target.leaderboardView = leaderboard;
        // ButterKnife's debouncing listener shares one enabled flag across all its instances and
        // re-enables it from a task posted to the view. Until that task runs, a second tap on any
        // of these views is dropped, and only the first handler is called.
        leaderboard.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onLeaderboardClicked();
            }
        });
        target.topValuesContainer = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_top_values, "field 'topValuesContainer'"), R.id.fragment_session_detail_main_top_values, "field 'topValuesContainer'"));
        target.totalContainer = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_container, "field 'totalContainer'"), R.id.fragment_session_detail_main_container, "field 'totalContainer'"));
        target.valuesContainer = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_values, "field 'valuesContainer'"), R.id.fragment_session_detail_main_values, "field 'valuesContainer'"));
        target.mapPadding = ((FrameLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_padding, "field 'mapPadding'"), R.id.fragment_session_detail_main_padding, "field 'mapPadding'"));
        target.mapClingContainer = ((FrameLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_map_cling_container, "field 'mapClingContainer'"), R.id.fragment_session_detail_map_cling_container, "field 'mapClingContainer'"));
        // One local reference serves each clickable icon. It is cast for the field, while the same
        // uncast view receives the listener. It is reassigned for each icon below, so every
        // listener must be set before the next lookup overwrites it.
        View view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_main_ghost_run_button, "field 'ghostRunButton' and method 'challengeClick'");
        target.ghostRunButton = ((Button)finder.castView(view, R.id.fragment_session_detail_main_ghost_run_button, "field 'ghostRunButton'"));
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.challengeClick();
            }
        });
        target.ghostRunProBadge = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_ghost_run_pro_badge, "field 'ghostRunProBadge'"), R.id.fragment_session_detail_main_ghost_run_pro_badge, "field 'ghostRunProBadge'"));
        view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_main_icon_fit, "field 'fitIcon' and method 'headerGoogleFitClick'");
        target.fitIcon = ((ImageView)finder.castView(view, R.id.fragment_session_detail_main_icon_fit, "field 'fitIcon'"));
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.headerGoogleFitClick();
            }
        });
        view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_main_icon_sport_type, "field 'sportTypeIcon' and method 'headerSportTypeClick'");
        target.sportTypeIcon = ((ImageView)finder.castView(view, R.id.fragment_session_detail_main_icon_sport_type, "field 'sportTypeIcon'"));
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.headerSportTypeClick();
            }
        });
        view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_main_icon_route, "field 'routeIcon' and method 'headerRouteClick'");
        target.routeIcon = ((ImageView)finder.castView(view, R.id.fragment_session_detail_main_icon_route, "field 'routeIcon'"));
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.headerRouteClick();
            }
        });
        view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_main_icon_session, "field 'sessionIcon' and method 'headerSessionTypeClick'");
        target.sessionIcon = ((ImageView)finder.castView(view, R.id.fragment_session_detail_main_icon_session, "field 'sessionIcon'"));
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.headerSessionTypeClick();
            }
        });
        view = (View)finder.findRequiredView(source, R.id.fragment_session_detail_main_icon_story_run, "field 'storyRunIcon' and method 'headerStoryRunClick'");
        target.storyRunIcon = ((ImageView)finder.castView(view, R.id.fragment_session_detail_main_icon_story_run, "field 'storyRunIcon'"));
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.headerStoryRunClick();
            }
        });
        // mapContainer is bound last. The fragment's initMapFragment and onScrollChanged read it,
        // and onCreateView calls bind before either of them.
        target.mapContainer = ((View)finder.findRequiredView(source, R.id.fragment_session_detail_main_map_container, "field 'mapContainer'"));
    }

    /**
     * Clears every field bind assigned, in the same order. The click listeners set in bind are not
     * removed here. Fragment code that reads these fields after onDestroyView, which calls this
     * through ButterKnife.unbind, sees null.
     */
    @Override
    public void unbind(T target)
    {
        target.noMapPlaceHolder = null;
        target.currentText = null;
        target.curtain = null;
        target.progress = null;
        target.scrollView = null;
        target.tileDistanceContent = null;
        target.tileDistanceTitle = null;
        target.tileDistanceDescription = null;
        target.tileDurationContent = null;
        target.tileDurationTitle = null;
        target.tileDurationDescription = null;
        target.tileCaloriesContent = null;
        target.tileCaloriesTitle = null;
        target.tileCaloriesDescription = null;
        target.leaderboardView = null;
        target.topValuesContainer = null;
        target.totalContainer = null;
        target.valuesContainer = null;
        target.mapPadding = null;
        target.mapClingContainer = null;
        target.ghostRunButton = null;
        target.ghostRunProBadge = null;
        target.fitIcon = null;
        target.sportTypeIcon = null;
        target.routeIcon = null;
        target.sessionIcon = null;
        target.storyRunIcon = null;
        target.mapContainer = null;
    }
}
