/*
 * Binds WeatherPickerDialogFragment's annotated view fields and click methods to views in a given
 * source. The bind method finds each required view by id, casts it into the target's field, and
 * wires the five weather images to their click methods through debouncing listeners. The unbind
 * method clears the same six fields.
 */
package com.dradatro.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class WeatherPickerDialogFragment$$ViewBinder<T extends WeatherPickerDialogFragment> implements ButterKnife.ViewBinder<T>
{
	/**
	 * The description strings passed to findRequiredView and castView name the field and method,
	 * for error messages when a view is missing or of the wrong type.
	 */
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = (View) finder.findRequiredView(source, R.id.fragment_weather_picker_weather_night,
				"field 'nightWeather' and method 'updateWeatherconditionPickerNight'");
		target.nightWeather = (ImageView) finder.castView(view,
				R.id.fragment_weather_picker_weather_night, "field 'nightWeather'");
		// A DebouncingOnClickListener filters out rapid repeated clicks, so a quick double tap
		// calls the target method once.
		view.setOnClickListener(new DebouncingOnClickListener()

		{
			@Override
			public void doClick(View clickedView)
			{
				target.updateWeatherconditionPickerNight();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_weather_picker_weather_cloudy,
				"field 'cloudyWeather' and method 'updateWeatherconditionPickerCloudy'");
		target.cloudyWeather = (ImageView) finder.castView(view,
				R.id.fragment_weather_picker_weather_cloudy, "field 'cloudyWeather'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView)
			{
				target.updateWeatherconditionPickerCloudy();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_weather_picker_weather_rainy,
				"field 'rainyWeather' and method 'updateWeatherconditionPickerRainy'");
		target.rainyWeather = (ImageView) finder.castView(view,
				R.id.fragment_weather_picker_weather_rainy, "field 'rainyWeather'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView)
			{
				target.updateWeatherconditionPickerRainy();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_weather_picker_weather_snowy,
				"field 'snowyWeather' and method 'updateWeatherconditionPickerSnowy'");
		target.snowyWeather = (ImageView) finder.castView(view,
				R.id.fragment_weather_picker_weather_snowy, "field 'snowyWeather'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView)
			{
				target.updateWeatherconditionPickerSnowy();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.fragment_weather_picker_weather_sunny,
				"field 'sunnyWeather' and method 'updateWeatherconditionPickerSunny'");
		target.sunnyWeather = (ImageView) finder.castView(view,
				R.id.fragment_weather_picker_weather_sunny, "field 'sunnyWeather'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView)
			{
				target.updateWeatherconditionPickerSunny();
			}
		});
		// The temperature unit label is only bound to a field; it has no click handler.
		view = (View) finder.findRequiredView(source, R.id.fragment_weather_picker_unit, "field 'temperatureUnit'");
		target.temperatureUnit = (TextView) finder.castView(view,
				R.id.fragment_weather_picker_unit, "field 'temperatureUnit'");
	}

	/**
	 * Clears every field set by bind, so the fragment holds no views after its view is destroyed.
	 */
	@Override
	public void unbind(T target)
	{
		target.nightWeather = null;
		target.cloudyWeather = null;
		target.rainyWeather = null;
		target.snowyWeather = null;
		target.sunnyWeather = null;
		target.temperatureUnit = null;
	}
}
