/*
 * Shows a dialog for choosing a weather condition with five image toggles and a temperature with a
 * NumberPicker, in Celsius or Fahrenheit according to user settings. newInstance converts the
 * given Celsius temperature for display and stores it with the condition in the arguments. When OK
 * is pressed, the picked temperature is converted back to Celsius and sent with the condition
 * through the ResultReceiver. ButterKnife binds the image views before they are first used in
 * onCreateDialog and unbinds them in onDestroyView.
 */
package com.dradatro.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.DradatroViewModel;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("ValidFragment")
public class WeatherPickerDialogFragment extends DialogFragment
{

	/**
	 * Read from settings at construction; it decides the range, the unit label and the
	 * conversions.
	 */
	private final boolean isCelsius;
	/**
	 * These static bounds are set again by each constructor call, so all instances share the
	 * values from the most recent construction.
	 */
	private static int MIN_TEMPERATURE;
	private static int MAX_TEMPERATURE;
	private static int DEFAULT_TEMPERATURE;
	/**
	 * The number of picker steps: 60 + 60 = 120 in Celsius, and 76 + 140 = 216 in Fahrenheit.
	 */
	private final int temperatureRange;
	/**
	 * 0 means none; 1 to 5 are sunny, cloudy, rainy, snowy and night, matching the click handlers.
	 */
	private int weather;

	private ResultReceiver receiver;
	@Bind(R.id.fragment_weather_picker_weather_night) protected ImageView nightWeather;
	@Bind(R.id.fragment_weather_picker_weather_cloudy) protected ImageView cloudyWeather;
	@Bind(R.id.fragment_weather_picker_weather_rainy) protected ImageView rainyWeather;
	@Bind(R.id.fragment_weather_picker_weather_snowy) protected ImageView snowyWeather;
	@Bind(R.id.fragment_weather_picker_weather_sunny) protected ImageView sunnyWeather;
	@Bind(R.id.fragment_weather_picker_unit) protected TextView temperatureUnit;

	public WeatherPickerDialogFragment()
	{
		this.isCelsius = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isCelsius();
		MIN_TEMPERATURE = isCelsius ? -60 : -76;
		MAX_TEMPERATURE = isCelsius ? 60 : 140;
		DEFAULT_TEMPERATURE = isCelsius ? 20 : 68;
		temperatureRange = Math.abs(MIN_TEMPERATURE) + Math.abs(MAX_TEMPERATURE);
	}

	/**
	 * Used by newInstance to attach the receiver; a recreated instance gets it from saved state
	 * instead.
	 */
	private WeatherPickerDialogFragment(ResultReceiver resultReceiver)
	{
		this();
		this.receiver = resultReceiver;
	}

	/**
	 * -300 is passed through unconverted so that onCreateDialog can still recognise it; other
	 * values are rounded to whole degrees in the displayed unit.
	 */
	public static WeatherPickerDialogFragment newInstance(ResultReceiver handler, float temperatureValue, int weatherCondition)
	{
		// Convert temperature value to fahrenheit, if we're currently using fahrenheit.
		float temperatureForBundle = (DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isCelsius() || temperatureValue == -300.0f) ? temperatureValue : DradatroUtils.celsiusToFahrenheit(temperatureValue);
		temperatureForBundle = Math.round(temperatureForBundle);
		WeatherPickerDialogFragment dialog = new WeatherPickerDialogFragment(handler);
		Bundle bundle = new Bundle();
		bundle.putFloat("temperature", temperatureForBundle);
		bundle.putInt("weather", weatherCondition);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		View view = inflater.inflate(R.layout.fragment_weather_picker, null);
		// Must happen before setWeatherCondition, which sets images on the bound views.
		ButterKnife.bind(this, view);

		if((savedInstanceState != null) && (savedInstanceState.containsKey("receiver")))
		{
			this.receiver = (ResultReceiver) savedInstanceState.getParcelable("receiver");
		}

		Bundle arguments = getArguments();
		float temperature = arguments.getFloat("temperature");
		// -300 marks a missing temperature
		if (temperature == -300.0f)
		{
			temperature = DEFAULT_TEMPERATURE;
		}
		// The weather field starts at 0, so an argument of 0 leaves no condition highlighted.
		setWeatherCondition(arguments.getInt("weather"));
		final NumberPicker temperaturePicker = (NumberPicker) view.findViewById(R.id.fragment_weather_picker_temperature_picker);
		// Blocking descendant focus keeps the picker's edit field from taking focus when the
		// dialog opens.
		temperaturePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		temperaturePicker.setAcceptNegativeValuesForEditText(true);
		temperaturePicker.setMinValue(0);
		// The picker runs over indices 0..temperatureRange, and the formatter adds MIN_TEMPERATURE
		// back. In Celsius, index 80 shows 80 + (-60) = 20.
		temperaturePicker.setMaxValue(temperatureRange);
		temperaturePicker.setFormatter(new NumberPicker.Formatter()
		{
			@Override
			public String format(int temperature)
			{
				temperature = temperature + MIN_TEMPERATURE;
				return String.valueOf(temperature);
			}
		});

		temperatureUnit.setText(isCelsius ? getString(R.string.celsius_short) : getString(R.string.fahrenheit_short));
		// The temperature is clamped into range and shifted to an index: 20 °C becomes 20 - (-60)
		// = 80.
		temperaturePicker.setValue(Math.round(Math.max(MIN_TEMPERATURE, Math.min(MAX_TEMPERATURE, temperature))) - MIN_TEMPERATURE);

		final AlertDialog dialog = new AlertDialog.Builder(this.getActivity()) //
				.setTitle(this.getString(R.string.weather)) //
				.setView(view) //
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						int temperatureValue = temperaturePicker.getValue();
						temperatureValue = temperatureValue + MIN_TEMPERATURE;
						temperatureValue = Math.min(temperatureValue, MAX_TEMPERATURE);
						temperatureValue = Math.max(temperatureValue, MIN_TEMPERATURE);
						float degreesToReturn = temperatureValue;
						// Convert temperature to celsius, if we're currently using fahrenheit.
						if (!isCelsius)
						{
							// Example: 68 °F gives (68 - 32) * 5 / 9 = 20 °C; the result is always
							// sent in Celsius.
							degreesToReturn = (degreesToReturn - 32f) * 5f / 9f;
						}

						Bundle resultData = new Bundle();
						resultData.putFloat("temperature", degreesToReturn);
						// Sends the condition last set by setWeatherCondition, so it reflects the
						// image taps.
						resultData.putInt("weather", weather);
						receiver.send(Activity.RESULT_OK, resultData);
					}
				}) //
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						;
					}
				}) //
				.create();
		// Cursor at the end and numeric raw input for typing into the picker's field.
		EditText editText = temperaturePicker.getEditTextView();
		editText.setSelection(editText.length());
		editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// The keyboard starts hidden, unlike the other dialogs, because the picker is scrolled
		// rather than typed into.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setInverseBackgroundForced(true);

		return dialog;
	}

	@Override
	public void onDestroyView()
	{
		// Clears the bound fields through the generated binder's unbind.
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("receiver", this.receiver);
	}

	/**
	 * Tapping the selected condition again clears it. For example, with weather 3, tapping rainy
	 * sets 0 and every image shows its plain drawable.
	 */
	private void setWeatherCondition(int weatherCondition)
	{
		if (this.weather == weatherCondition)
		{
			weatherCondition = 0;
		}
		this.weather = weatherCondition;

		// Only the image that matches the chosen condition gets its "_multi" drawable.
		sunnyWeather.setImageResource(weatherCondition == 1 ? R.drawable.ic_weather_1_multi : R.drawable.ic_weather_1);
		cloudyWeather.setImageResource(weatherCondition == 2 ? R.drawable.ic_weather_2_multi : R.drawable.ic_weather_2);
		rainyWeather.setImageResource(weatherCondition == 3 ? R.drawable.ic_weather_3_multi : R.drawable.ic_weather_3);
		snowyWeather.setImageResource(weatherCondition == 4 ? R.drawable.ic_weather_4_multi : R.drawable.ic_weather_4);
		nightWeather.setImageResource(weatherCondition == 5 ? R.drawable.ic_weather_5_multi : R.drawable.ic_weather_5);
	}

	/**
	 * Each click handler passes its image's condition code to setWeatherCondition; this one passes
	 * 5 for night.
	 */
	@OnClick(R.id.fragment_weather_picker_weather_night)
	protected void updateWeatherconditionPickerNight()
	{
		setWeatherCondition(5);
	}

	@OnClick(R.id.fragment_weather_picker_weather_cloudy)
	protected void updateWeatherconditionPickerCloudy()
	{
		setWeatherCondition(2);
	}

	@OnClick(R.id.fragment_weather_picker_weather_rainy)
	protected void updateWeatherconditionPickerRainy()
	{
		setWeatherCondition(3);
	}

	@OnClick(R.id.fragment_weather_picker_weather_snowy)
	protected void updateWeatherconditionPickerSnowy()
	{
		setWeatherCondition(4);
	}

	@OnClick(R.id.fragment_weather_picker_weather_sunny)
	protected void updateWeatherconditionPickerSunny()
	{
		setWeatherCondition(1);
	}
}
