package com.dradatro.android.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.fragments.WeatherPickerDialogFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.SessionSyncService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.util.WorkoutResourceMapper;

/**
 * Lets the user rate a stored session: feeling, surface (outdoors only), weather with temperature,
 * and a note. Saving stores them with the session for the next sync. A session that was just
 * finished goes on to its detail screen.
 */
public class AdditionalInfoActivity extends BaseActivity {

    /** -300 marks a missing temperature, as in the session table */
    private static final float NO_TEMPERATURE = -300.0f;

    private static final int[] FEELING_IDS = {R.id.activity_additional_info_feeling_1, R.id.activity_additional_info_feeling_2,
            R.id.activity_additional_info_feeling_3, R.id.activity_additional_info_feeling_4, R.id.activity_additional_info_feeling_5};
    private static final int[] SURFACE_IDS = {R.id.activity_additional_info_surface_1, R.id.activity_additional_info_surface_2,
            R.id.activity_additional_info_surface_3, R.id.activity_additional_info_surface_4, R.id.activity_additional_info_surface_5};

    private int sessionId;
    private boolean isNewSession;
    private SessionSummary summary;
    private int feeling;
    private int surface;
    private int weather;
    private float temperature = NO_TEMPERATURE;
    private EditText noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContentView(R.layout.activity_additional_info);
        sessionId = getIntent().getIntExtra("sessionId", -1);
        isNewSession = getIntent().getBooleanExtra("isNewSession", false);
        noteText = (EditText) findViewById(R.id.activity_additional_info_note);

        Cursor cursor = getContentResolver().query(DradatroContentProvider.getSessionUri(sessionId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                summary = SessionSummary.fromCursor(cursor);
            }
            cursor.close();
        }
        if (summary == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            feeling = summary.getAdditionalInfoFeeling();
            surface = summary.getAdditionalInfoSurface();
            weather = summary.getAdditionalInfoWeather();
            temperature = summary.getAdditionalInfoTemperature();
            noteText.setText(summary.getAdditionalInfoNote());
        } else {
            feeling = savedInstanceState.getInt("feeling");
            surface = savedInstanceState.getInt("surface");
            weather = savedInstanceState.getInt("weather");
            temperature = savedInstanceState.getFloat("temperature", NO_TEMPERATURE);
        }
        // there is no surface indoors
        findViewById(R.id.activity_additional_info_surface_container).setVisibility(summary.isIndoor() ? View.GONE : View.VISIBLE);

        for (int i = 0; i < FEELING_IDS.length; i++) {
            final int value = i + 1;
            findViewById(FEELING_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // choosing the chosen value again clears it
                    feeling = feeling == value ? 0 : value;
                    showChoices();
                }
            });
            findViewById(SURFACE_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    surface = surface == value ? 0 : value;
                    showChoices();
                }
            });
        }
        findViewById(R.id.activity_additional_info_weather_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherPickerDialogFragment.newInstance(new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == Activity.RESULT_OK) {
                            temperature = resultData.getFloat("temperature");
                            weather = resultData.getInt("weather");
                            showChoices();
                        }
                    }
                }, temperature, weather).show(getSupportFragmentManager(), "weatherPicker");
            }
        });
        findViewById(R.id.activity_additional_info_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        showChoices();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("feeling", feeling);
        outState.putInt("surface", surface);
        outState.putInt("weather", weather);
        outState.putFloat("temperature", temperature);
    }

    private void showChoices() {
        for (int i = 0; i < FEELING_IDS.length; i++) {
            findViewById(FEELING_IDS[i]).setAlpha(feeling == i + 1 ? 1f : 0.3f);
            findViewById(SURFACE_IDS[i]).setAlpha(surface == i + 1 ? 1f : 0.3f);
        }
        ImageView weatherIcon = (ImageView) findViewById(R.id.activity_additional_info_weather);
        int icon = WorkoutResourceMapper.getWeatherIcon(weather);
        weatherIcon.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
        if (icon != 0) {
            weatherIcon.setImageResource(icon);
        }
        String text = WorkoutResourceMapper.getTemperatureText(temperature, 0);
        ((TextView) findViewById(R.id.activity_additional_info_temperature)).setText(text.length() == 0 ? "-°" : text + "°");
    }

    /**
     * Stores the values with the session, marked as changed so that the next sync sends them.
     */
    private void save() {
        ContentValues values = new ContentValues();
        values.put("feelingId", feeling);
        values.put("surfaceId", surface);
        values.put("weatherId", weather);
        values.put("temperature", temperature);
        values.put("note", noteText.getText().toString().trim());
        values.put("updatedAt", System.currentTimeMillis());
        getContentResolver().update(DradatroContentProvider.getSessionUri(sessionId), values, null, null);
        SyncService.startSync(this, SessionSyncService.class);
        setResult(Activity.RESULT_OK);
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * A finished session goes on to its detail screen, an edited one back to where it was opened.
     */
    private void close() {
        if (isNewSession && summary != null) {
            Intent intent = new Intent(this, SessionDetailActivity.class);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("isNewSession", true);
            intent.putExtra("isManualSession", summary.getWorkoutType() == WorkoutType.Type.ManualEntry.getCode() || summary.getDistance() == 0.0f);
            intent.putExtra("isHeartRateAvailable", summary.isHeartrateTraceAvailable());
            startActivity(intent);
        }
        finish();
    }
}
