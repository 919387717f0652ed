/*
 * Fills a shareable statistics card from one StatisticsSummary and a timeframe label. bind looks
 * up each item view inside the given root and passes a title resource, an icon resource and a
 * formatted value to bindStatisticItem. The timeframe and summary are fixed at construction, so
 * the root given to bind must contain every item id used here. Distance follows the user's metric
 * setting, and the elevation gain icon also gets overlay type 5.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.view.BaseShareView;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.StatisticsSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;

public final class StatisticsShareView extends BaseShareView {

	private String   timeframe;
	private StatisticsSummary summary;

	public StatisticsShareView(final Context context, final String timeframe, final StatisticsSummary summary) {
		super(context);
		this.timeframe = timeframe;
		this.summary = summary;
	}

	@Override
	public final void bind(final View rootView) {
		// The activity count uses the singular string only when activities is exactly 1, so zero
		// and every other count take the plural.
		final Context context = getContext();

		((TextView) rootView.findViewById(R.id.view_statistics_share_title_timeframe)).setText(timeframe);
		((TextView) rootView.findViewById(R.id.view_statistics_share_title_activity_count)).setText(new StringBuilder().append(String.valueOf(summary.activities))
		                                                                                                               .append(" ").append(
				context.getString(summary.activities == 1 ? R.string.activity_singular : R.string.activity_plural)).toString());

		// distance
		float distance = (float) summary.distance / 1000.0f;
		// summary.distance is divided by 1000 to get kilometres, and for non-metric users it is
		// then divided by 1.609344 to get miles. The int cast below truncates, so 25000 gives 25
		// km, or 15 mi after 15.53 is cut down.
		if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
			distance /= 1.609344f;
		}
		bindStatisticItem(rootView.findViewById(R.id.view_statistics_share_item_distance), R.string.distance, R.drawable.ic_values_distance,
		                  ((int) distance) + " " + WorkoutResourceMapper.getDistanceUnit(context));

		// Elevation loss uses the overlay icon but sets no overlay type here, so a ValueImageView
		// keeps whatever overlay type it already had.
		bindStatisticItem(rootView.findViewById(R.id.view_statistics_share_item_elevation_loss), R.string.elevation_loss, R.drawable.ic_values_elevation_overlay,
		                  WorkoutResourceMapper.formatElevation(summary.elevationLoss, context));

		// duration
		final long duration = summary.duration / 1000;
		// summary.duration is divided by 1000 to whole seconds before the split. For 100000 s:
		// days = 1, hours = 27 % 24 = 3, minutes = 1666 % 60 = 46.
		final long days = (duration / 86400) ;
		final long hours = duration / 3600 % 24;
		final long minutes = (duration / 60) % 60;
		final View durationView = rootView.findViewById(R.id.view_statistics_share_item_duration);
		// With at least one day the days/hours format is used and minutes are dropped; otherwise
		// hours and minutes are shown, so a span under a day never shows days.
		bindStatisticItem(durationView, R.string.duration, R.drawable.ic_values_duration,
		                  days > 0 ? context.getString(R.string.duration_format_days_hours, days, hours) : context.getString(R.string.duration_format_hours_minutes, hours, minutes));

		// calories
		bindStatisticItem(rootView.findViewById(R.id.view_statistics_share_item_calories), R.string.calories, R.drawable.ic_values_calories,
		                  WorkoutResourceMapper.formatCalories(summary.calories));

		// This item's icon is cast to ValueImageView, so the layout must use that view here or the
		// cast throws; type 5 selects ic_overlay_asc in ValueImageView.updateDrawables.
		final View elevationGainView = rootView.findViewById(R.id.view_statistics_share_item_elevation_gain);
		// elevation gain
		bindStatisticItem(elevationGainView, R.string.elevation_gain, R.drawable.ic_values_elevation_overlay,
		                  WorkoutResourceMapper.formatElevation(summary.elevationGain, context));
		((ValueImageView) elevationGainView.findViewById(R.id.include_statistics_share_item_icon)).setOverlayType(5);

		// cheer
		bindStatisticItem(rootView.findViewById(R.id.view_statistics_share_item_cheers), R.string.cheerings, R.drawable.ic_cheers, String.valueOf(summary.cheers));
	}

	/**
	 * Fills one included item layout with title and value text, then the icon, whose view class
	 * decides how the drawable is applied: a plain ImageView gets setImageResource, a
	 * ValueImageView gets setBaseResource, and any other view keeps its icon.
	 */
	private static void bindStatisticItem(final View rootView, @StringRes int titleRes, @DrawableRes int iconRes, String value) {
		((TextView) rootView.findViewById(R.id.include_statistics_share_item_title)).setText(titleRes);
		((TextView) rootView.findViewById(R.id.include_statistics_share_item_value)).setText(value);
		final View icon = rootView.findViewById(R.id.include_statistics_share_item_icon);
		if (icon instanceof ImageView) {
			((ImageView) icon).setImageResource(iconRes);
		} else if (icon instanceof ValueImageView) {
			((ValueImageView) icon).setBaseResource(iconRes);
		}
	}
}
