/*
 * Shows the current session's weather from the shared CurrentSessionViewModel. One observer is
 * subscribed to five properties in onResume and removed in onPause. Every change posts a full
 * redraw to the UI thread, so the views are only touched there. updateWeather re-reads all five
 * values each time. It shows only a weather label when no valid temperature is known yet, and
 * blanks any other value that is missing or negative.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.util.UnitFormatUtils;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Calendar;
import java.util.Collection;

/**
 * The weather page of the session pager: temperature, wind, humidity, sunrise and sunset of the
 * current session, as the weather sensor reports them.
 */
public class WeatherPagerFragment extends BaseFragment {
    /**
     * Set in onCreateView. Until then they are null, and updateWeather returns early.
     */
    private TextView temperatureText;
    private TextView windText;
    private TextView humidityText;
    private TextView sunText;
    /**
     * One instance serves all five properties. The same instance must be passed to unsubscribe, or
     * it stays registered.
     */
    private final Observer weatherObserver = new Observer() {
        @Override
        public void onPropertyChanged(IObservable<?> observable, Collection<Object> initiators) {
            // A change arriving after the fragment is detached has no activity to post to and is
            // dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateWeather();
                    }
                });
            }
        }
    };

    public static WeatherPagerFragment newInstance() {
        return new WeatherPagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_pager, container, false);
        temperatureText = (TextView) view.findViewById(R.id.fragment_weather_pager_temperature);
        windText = (TextView) view.findViewById(R.id.fragment_weather_pager_wind);
        humidityText = (TextView) view.findViewById(R.id.fragment_weather_pager_humidity);
        sunText = (TextView) view.findViewById(R.id.fragment_weather_pager_sun);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CurrentSessionViewModel model = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // The subscriptions are balanced by onPause, so the observer fires only while the page is
        // resumed and is never added twice.
        model.temperature.subscribe(weatherObserver);
        model.windSpeed.subscribe(weatherObserver);
        model.relativeHumidity.subscribe(weatherObserver);
        model.sunRise.subscribe(weatherObserver);
        model.sunSet.subscribe(weatherObserver);
        // Redraws once at once, since values may have changed while the observer was unsubscribed.
        updateWeather();
    }

    @Override
    public void onPause() {
        super.onPause();
        CurrentSessionViewModel model = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        model.temperature.unsubscribe(weatherObserver);
        model.windSpeed.unsubscribe(weatherObserver);
        model.relativeHumidity.unsubscribe(weatherObserver);
        model.sunRise.unsubscribe(weatherObserver);
        model.sunSet.unsubscribe(weatherObserver);
    }

    private void updateWeather() {
        // Guards against a call before the views exist or after the fragment is detached.
        if (temperatureText == null || getActivity() == null) {
            return;
        }
        CurrentSessionViewModel model = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        Float temperature = model.temperature.get();
        // below absolute zero: no weather received yet
        if (temperature == null || temperature < -273.15f) {
            // The other fields are blanked too, so values left from an earlier reading do not
            // linger.
            temperatureText.setText(R.string.weather);
            windText.setText("");
            humidityText.setText("");
            sunText.setText("");
            return;
        }
        temperatureText.setText(UnitFormatUtils.formatTemperatureWithUnit(temperature, 0, getActivity()));
        Float windSpeed = model.windSpeed.get();
        // A null or negative wind speed shows as blank. So does a null or negative humidity below.
        windText.setText(windSpeed != null && windSpeed >= 0 ? WorkoutResourceMapper.getWindSpeedText(windSpeed, getActivity()) : "");
        Integer humidity = model.relativeHumidity.get();
        // The humidity label and the mapper's text for the value, separated by a space.
        humidityText.setText(humidity != null && humidity >= 0 ? getString(R.string.humidity) + " " + WorkoutResourceMapper.getHumidityText(humidity) : "");
        Calendar sunRise = model.sunRise.get();
        Calendar sunSet = model.sunSet.get();
        // The sun line needs both times; with either one missing it is blanked rather than half
        // shown.
        if (sunRise != null && sunSet != null) {
            sunText.setText(UnitFormatUtils.formatTimeOfDay(getActivity(), sunRise.getTimeInMillis()) + " - "
                    + UnitFormatUtils.formatTimeOfDay(getActivity(), sunSet.getTimeInMillis()));
        } else {
            sunText.setText("");
        }
    }
}
