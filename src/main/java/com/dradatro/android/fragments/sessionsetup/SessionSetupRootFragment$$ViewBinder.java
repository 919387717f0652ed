/*
 * Connects the inflated session-setup layout to a SessionSetupRootFragment. bind looks up each
 * view id under source, casts it to the type of the matching field and stores it on the target. It
 * also attaches debounced click listeners that forward taps to the fragment's handler methods, and
 * unbind clears the same fields again. The fragment calls ButterKnife.bind in onCreateView and
 * ButterKnife.unbind in onDestroyView, so the fields are set only between those two calls. Every
 * lookup goes through findRequiredView, so a layout that lacks one of these ids makes the whole
 * bind fail instead of leaving a field null.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.common.ui.view.DradatroCardView;
import com.dradatro.android.mountainbike.lite.R;

/**
 * The type parameter lets one binder serve the fragment and any subclass of it. Fields are
 * assigned directly, so they must stay non-private in the fragment and this binder must stay in
 * the same package.
 */
public class SessionSetupRootFragment$$ViewBinder<T extends SessionSetupRootFragment> implements ButterKnife.ViewBinder<T>
{

	/**
	 * The finder resolves ids inside source; when the fragment calls bind(this, rootView), source
	 * is its inflated root view. The order of lookups does not matter for correctness, because no
	 * step reads a field that an earlier step set.
	 */
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		// One local is reused for every lookup, and each assignment replaces the previous view
		// before that view is cast, stored or wired.
		View view;
		// The text argument is used only to name the field in the exception findRequiredView
		// raises when the id is missing from the layout.
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_scroll, "field 'scrollView'");
		// castView checks the found view against the field's declared type and reports the same
		// text on a mismatch. Changing a view's class in the layout without changing the field
		// therefore breaks binding here.
		target.scrollView = (ScrollView) finder.castView(view, R.id.fragment_session_setup_root_scroll, "field 'scrollView'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_container, "field 'linearLayout'");
		target.linearLayout = (LinearLayout) finder.castView(view, R.id.fragment_session_setup_root_container, "field 'linearLayout'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_scroll_graphic, "field 'scrollGraphic'");
		// Fields declared as plain View need no cast, so the found view is stored as it is.
		target.scrollGraphic = view;
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_workout_type_sub_text, "field 'workoutSubText'");
		target.workoutSubText = (TextView) finder.castView(view, R.id.fragment_session_setup_root_workout_type_sub_text, "field 'workoutSubText'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_workout_type_icon, "field 'workoutIcon'");
		target.workoutIcon = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_workout_type_icon, "field 'workoutIcon'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_sport_type_sub_text, "field 'sportTypeSubText'");
		target.sportTypeSubText = (TextView) finder.castView(view, R.id.fragment_session_setup_root_sport_type_sub_text, "field 'sportTypeSubText'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_sport_type_icon, "field 'sportTypeIcon'");
		target.sportTypeIcon = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_sport_type_icon, "field 'sportTypeIcon'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_music_sub_text, "field 'musicSubText'");
		target.musicSubText = (TextView) finder.castView(view, R.id.fragment_session_setup_root_music_sub_text, "field 'musicSubText'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_music_icon, "field 'musicIcon'");
		target.musicIcon = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_music_icon, "field 'musicIcon'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_route_sub_text, "field 'routeSubText'");
		target.routeSubText = (TextView) finder.castView(view, R.id.fragment_session_setup_root_route_sub_text, "field 'routeSubText'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_route_icon, "field 'routeIcon'");
		target.routeIcon = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_route_icon, "field 'routeIcon'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_heartrate_sub_text, "field 'heartRateSubText'");
		target.heartRateSubText = (TextView) finder.castView(view, R.id.fragment_session_setup_root_heartrate_sub_text, "field 'heartRateSubText'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_heartrate_icon, "field 'heartRateIcon'");
		target.heartRateIcon = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_heartrate_icon, "field 'heartRateIcon'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_heartrate_battery_image, "field 'heartRateBatteryIcon'");
		target.heartRateBatteryIcon = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_heartrate_battery_image, "field 'heartRateBatteryIcon'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_cadence_sub_text, "field 'cadenceSubText'");
		target.cadenceSubText = (TextView) finder.castView(view, R.id.fragment_session_setup_root_cadence_sub_text, "field 'cadenceSubText'");
		// A single lookup serves both the field and the click handler, which is why the
		// description names both of them.
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_cadence, "field 'cadenceContainer' and method 'onClickShowCadenceSetup'");
		target.cadenceContainer = view;
		// DebouncingOnClickListener ignores further clicks that arrive before the previous one has
		// been processed. A quick double tap therefore opens the cadence setup only once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickShowCadenceSetup();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_live_tracking, "field 'quickLiveTracking'");
		target.quickLiveTracking = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_quick_live_tracking, "field 'quickLiveTracking'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_voice_feedback, "field 'quickVoiceFeedback'");
		target.quickVoiceFeedback = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_quick_voice_feedback, "field 'quickVoiceFeedback'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_auto_pause, "field 'quickAutoPause'");
		target.quickAutoPause = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_quick_auto_pause, "field 'quickAutoPause'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_countdown, "field 'quickCountdown'");
		target.quickCountdown = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_quick_countdown, "field 'quickCountdown'");
		// The live tracking container is both stored and clickable; the fragment also uses it as
		// the anchor view for a tip bubble.
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_live_tracking_container, "field 'liveTrackingLayout' and method 'onClickToggleLiveTracking'");
		target.liveTrackingLayout = (FrameLayout) finder.castView(view, R.id.fragment_session_setup_root_quick_live_tracking_container, "field 'liveTrackingLayout'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickToggleLiveTracking();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_auto_pause_container, "field 'autoPauseLayout' and method 'onClickToggleAutoPause'");
		target.autoPauseLayout = (FrameLayout) finder.castView(view, R.id.fragment_session_setup_root_quick_auto_pause_container, "field 'autoPauseLayout'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickToggleAutoPause();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_tooltip_text, "field 'tooltipText'");
		target.tooltipText = (TextView) finder.castView(view, R.id.fragment_session_setup_root_tooltip_text, "field 'tooltipText'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_route_pro_badge, "field 'routesProBadge'");
		target.routesProBadge = view;
		// The two views are cast to different types. The fragment later casts the container's
		// layout params to FrameLayout params and the card's to LinearLayout params, and those
		// casts depend on the parents these views have in the layout.
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_options, "field 'quickTogglesContainer'");
		target.quickTogglesContainer = (LinearLayout) finder.castView(view, R.id.fragment_session_setup_root_quick_options, "field 'quickTogglesContainer'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_options_card, "field 'quickTogglesCard'");
		target.quickTogglesCard = (DradatroCardView) finder.castView(view, R.id.fragment_session_setup_root_quick_options_card, "field 'quickTogglesCard'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_auto_pause_pro_badge, "field 'autoPauseProBadgeImageView'");
		target.autoPauseProBadgeImageView = (ImageView) finder.castView(view, R.id.fragment_session_setup_root_quick_auto_pause_pro_badge, "field 'autoPauseProBadgeImageView'");
		// The numbered containers follow row ids: 1 sport type, 2 workout type, 3 music, 4 route,
		// 5 heart rate, 6 cadence. The fragment's fit pass resizes all six together.
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_icon_container_sport_type, "field 'iconContainer1'");
		target.iconContainer1 = (FrameLayout) finder.castView(view, R.id.fragment_session_setup_root_icon_container_sport_type, "field 'iconContainer1'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_icon_container_workout_type, "field 'iconContainer2'");
		target.iconContainer2 = (FrameLayout) finder.castView(view, R.id.fragment_session_setup_root_icon_container_workout_type, "field 'iconContainer2'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_icon_container_music, "field 'iconContainer3'");
		target.iconContainer3 = (FrameLayout) finder.castView(view, R.id.fragment_session_setup_root_icon_container_music, "field 'iconContainer3'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_icon_container_route, "field 'iconContainer4'");
		target.iconContainer4 = (FrameLayout) finder.castView(view, R.id.fragment_session_setup_root_icon_container_route, "field 'iconContainer4'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_icon_container_heartrate, "field 'iconContainer5'");
		target.iconContainer5 = (FrameLayout) finder.castView(view, R.id.fragment_session_setup_root_icon_container_heartrate, "field 'iconContainer5'");
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_icon_container_cadence, "field 'iconContainer6'");
		target.iconContainer6 = (FrameLayout) finder.castView(view, R.id.fragment_session_setup_root_icon_container_cadence, "field 'iconContainer6'");

		// From here on, views are only wired to handlers and never stored. The fragment cannot
		// reach them through fields, and unbind has nothing to clear for them.
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_workout_type, "method 'onClickShowWorkoutSetup'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickShowWorkoutSetup();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_music, "method 'onClickShowMusicSetup'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickShowMusicSetup();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_sport_type, "method 'onClickshowSportTypeSetup'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				// This is the only handler that receives the clicked view, matching the View
				// parameter of onClickshowSportTypeSetup; all other handlers take no arguments.
				target.onClickshowSportTypeSetup(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_route, "method 'onClickShowRoutes'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickShowRoutes();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_heartrate, "method 'onClickShowHeartRateSetup'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickShowHeartRateSetup();
			}
		});
		// The voice feedback and countdown toggles react to taps on their container ids. The icon
		// views bound earlier for them carry no listener of their own.
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_voice_feedback_container, "method 'onClickToggleVoiceFeedback'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickToggleVoiceFeedback();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_root_quick_countdown_container, "method 'onClickToggleCountdown'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickToggleCountdown();
			}
		});

	}

	/**
	 * Nulls every field that bind assigned, in the same order, so the fragment does not keep views
	 * from a destroyed layout. Click listeners set in bind stay on their views and still reference
	 * the target until those views are released.
	 */
	@Override
	public void unbind(T target)
	{
		target.scrollView = null;
		target.linearLayout = null;
		target.scrollGraphic = null;
		target.workoutSubText = null;
		target.workoutIcon = null;
		target.sportTypeSubText = null;
		target.sportTypeIcon = null;
		target.musicSubText = null;
		target.musicIcon = null;
		target.routeSubText = null;
		target.routeIcon = null;
		target.heartRateSubText = null;
		target.heartRateIcon = null;
		target.heartRateBatteryIcon = null;
		target.cadenceSubText = null;
		target.cadenceContainer = null;
		target.quickLiveTracking = null;
		target.quickVoiceFeedback = null;
		target.quickAutoPause = null;
		target.quickCountdown = null;
		target.liveTrackingLayout = null;
		target.autoPauseLayout = null;
		target.tooltipText = null;
		target.routesProBadge = null;
		target.quickTogglesContainer = null;
		target.quickTogglesCard = null;
		target.autoPauseProBadgeImageView = null;
		target.iconContainer1 = null;
		target.iconContainer2 = null;
		target.iconContainer3 = null;
		target.iconContainer4 = null;
		target.iconContainer5 = null;
		target.iconContainer6 = null;
	}
}
