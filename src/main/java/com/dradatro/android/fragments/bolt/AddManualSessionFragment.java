/*
 * A form for a hand-entered session. The sport types, primary first and then secondary without
 * duplicates, fill a spinner whose positions match the sportTypes list. One Calendar holds the
 * start and is shared by both pickers and showStart. With a session id, the form is filled from
 * the stored row; otherwise the start is set an hour back. onSaveClicked reads the fields,
 * converts units to meters and milliseconds, and checks the data with the static validate. It then
 * inserts or updates the row, starts the session sync and finishes the activity.
 */
package com.dradatro.android.fragments.bolt;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.CursorContentValuesHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.ManualSessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.SessionSyncService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Form of a session entered by hand: sport type, start, duration, distance and calories. With a
 * session id it completes that stored session (e.g. a new indoor workout), otherwise it adds a
 * manual entry. Saving validates the form, stores the session and starts the session sync.
 */
public class AddManualSessionFragment extends Fragment {

    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static final String ARG_SESSION_ID = "sessionId";
    /** 1609.344 m to the mile */
    private static final float METERS_PER_MILE = 1609.344f;

    /**
     * Results of validate. Only one is returned, decided by the order of its checks.
     */
    static final int VALID = 0;
    static final int ERROR_DURATION = 1;
    static final int ERROR_FUTURE = 2;
    static final int ERROR_SPEED = 3;

    /**
     * -1 means a new entry. Any value of 0 or more is treated as a stored session.
     */
    private int sessionId = -1;
    /**
     * Replaced in loadSession by the stored session's type, so editing a session keeps its workout
     * type.
     */
    private int workoutType = WorkoutType.Type.ManualEntry.getCode();
    /**
     * The date picker changes only year, month and day, and the time picker only hour and minute,
     * so each keeps what the other set.
     */
    private final Calendar start = Calendar.getInstance();
    /**
     * Index i is the sport type shown at spinner position i.
     */
    private final List<Integer> sportTypes = new ArrayList<Integer>();
    /**
     * Decides km or miles both when distances are shown in loadSession and when they are read back
     * in onSaveClicked.
     */
    private boolean metric;

    private Spinner sportTypeSpinner;
    private TextView dateText;
    private TextView timeText;
    private EditText hoursText;
    private EditText minutesText;
    private EditText secondsText;
    private View distanceContainer;
    private EditText distanceText;
    private EditText caloriesText;

    public static AddManualSessionFragment newInstance(int sessionId) {
        AddManualSessionFragment fragment = new AddManualSessionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_manual_session, container, false);
        // With no arguments the form acts as a new entry.
        sessionId = getArguments() != null ? getArguments().getInt(ARG_SESSION_ID, -1) : -1;
        metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        sportTypeSpinner = (Spinner) view.findViewById(R.id.fragment_add_manual_session_sport_type);
        dateText = (TextView) view.findViewById(R.id.fragment_add_manual_session_date);
        timeText = (TextView) view.findViewById(R.id.fragment_add_manual_session_time);
        hoursText = (EditText) view.findViewById(R.id.fragment_add_manual_session_duration_hours);
        minutesText = (EditText) view.findViewById(R.id.fragment_add_manual_session_duration_minutes);
        secondsText = (EditText) view.findViewById(R.id.fragment_add_manual_session_duration_seconds);
        distanceContainer = view.findViewById(R.id.fragment_add_manual_session_distance_container);
        distanceText = (EditText) view.findViewById(R.id.fragment_add_manual_session_distance);
        caloriesText = (EditText) view.findViewById(R.id.fragment_add_manual_session_calories);
        ((TextView) view.findViewById(R.id.fragment_add_manual_session_distance_unit))
                .setText(metric ? R.string.km_short : R.string.miles_short);

        List<String> names = new ArrayList<String>();
        // Primary types come first. A type also listed as secondary keeps its primary position,
        // because addSportType skips duplicates.
        for (int type : SportTypes.getPrimaryTypes()) {
            addSportType(type, names);
        }
        for (int type : SportTypes.getSecondaryTypes()) {
            addSportType(type, names);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportTypeSpinner.setAdapter(adapter);
        sportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // sports without distance (e.g. yoga) hide the distance field
                distanceContainer.setVisibility(SportTypes.isDistanceType(sportTypes.get(position)) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // Keeps the hour and minute already set. The month is zero-based in both
                        // Calendar and DatePickerDialog, so it passes through unchanged.
                        start.set(year, month, day);
                        showStart();
                    }
                }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        start.set(Calendar.HOUR_OF_DAY, hour);
                        start.set(Calendar.MINUTE, minute);
                        showStart();
                    }
                }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
            }
        });

        // The pickers cannot set seconds, so the start is cut to the whole minute. Opened at
        // 14:37:25 for a new entry, it becomes 14:37:00 here and 13:37 after the hour is taken off
        // below.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        int sportType = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().sportType.get();
        // A session id of 0 also counts as stored.
        if (sessionId >= 0) {
            loadSession(sportType);
        } else {
            // a new entry starts an hour ago
            start.add(Calendar.HOUR_OF_DAY, -1);
            selectSportType(sportType);
        }
        showStart();
        return view;
    }

    /**
     * Adds a name only for a type not yet present, so names and sportTypes stay the same length
     * and order.
     */
    private void addSportType(int type, List<String> names) {
        if (!sportTypes.contains(type)) {
            sportTypes.add(type);
            names.add(SportTypes.getTypeName(getActivity(), type));
        }
    }

    /**
     * A type that is not in the list selects the first entry.
     */
    private void selectSportType(int sportType) {
        int position = sportTypes.indexOf(sportType);
        sportTypeSpinner.setSelection(position < 0 ? 0 : position);
    }

    /**
     * Fills the form from the stored session; its workout type is kept on saving.
     */
    private void loadSession(int defaultSportType) {
        // If there is no cursor or no row, only the sport type is set. The start then stays at the
        // current minute, not an hour back, and saving still updates by sessionId.
        Cursor cursor = getActivity().getContentResolver().query(DradatroContentProvider.getSessionUri(sessionId), null, null, null, null);
        if (cursor == null) {
            selectSportType(defaultSportType);
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                selectSportType(defaultSportType);
                return;
            }
            SessionSummary summary = SessionSummary.fromCursor(cursor);
            workoutType = summary.getWorkoutType();
            selectSportType(summary.getSportType());
            // A zero or negative stored start keeps the current minute.
            if (summary.getStartTime() > 0) {
                start.setTimeInMillis(summary.getStartTime());
            }
            // The duration is stored in ms. For example, 5025000 ms is 5025 s, shown as 1 h, 23
            // min, 45 s.
            long seconds = summary.getDuration() / 1000;
            if (seconds > 0) {
                hoursText.setText(String.valueOf(seconds / 3600));
                minutesText.setText(String.valueOf(seconds / 60 % 60));
                secondsText.setText(String.valueOf(seconds % 60));
            }
            if (summary.getDistance() > 0) {
                // Converts meters to km or miles with two decimals. Locale.US gives a dot, which
                // parseFloat reads back; 10000 m in imperial shows as 6.21.
                float distance = summary.getDistance() / (metric ? 1000f : METERS_PER_MILE);
                distanceText.setText(String.format(java.util.Locale.US, "%.2f", distance));
            }
            if (summary.getCalories() > 0) {
                caloriesText.setText(String.valueOf(summary.getCalories()));
            }
        } finally {
            // Runs on the early return for an empty cursor as well.
            cursor.close();
        }
    }

    private void showStart() {
        dateText.setText(DateFormat.getDateFormat(getActivity()).format(start.getTime()));
        timeText.setText(DateFormat.getTimeFormat(getActivity()).format(start.getTime()));
    }

    /**
     * Back leaves the form without saving.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Stores the session when the form is valid, shows the first error otherwise.
     */
    public void onSaveClicked() {
        // A fragment no longer attached has no activity, so there is nothing to save or finish.
        if (getActivity() == null) {
            return;
        }
        // Clears errors from an earlier attempt, so only the current one is shown.
        hoursText.setError(null);
        dateText.setError(null);
        distanceText.setError(null);

        // getSelectedItemPosition is -1 when nothing is selected; Math.max maps that to the first
        // type.
        int sportType = sportTypes.get(Math.max(0, sportTypeSpinner.getSelectedItemPosition()));
        // Computed in long. For example, 1 h 23 min 45 s gives 5025 s, which is 5025000 ms.
        long duration = (parseInt(hoursText) * 3600L + parseInt(minutesText) * 60L + parseInt(secondsText)) * 1000L;
        float distance = 0f;
        // Sports without distance store 0, even if the hidden field still holds text.
        if (SportTypes.isDistanceType(sportType)) {
            // For example, "6,21" miles becomes 6.21 × 1609.344, about 9994 m.
            distance = parseFloat(distanceText) * (metric ? 1000f : METERS_PER_MILE);
        }

        ManualSessionData data = new ManualSessionData();
        data.setSportType(sportType);
        data.setWorkoutType(workoutType);
        data.setStartTime(start.getTimeInMillis());
        data.setDuration(duration);
        data.setDistance(distance);
        data.setCalories(parseInt(caloriesText));

        switch (validate(data, System.currentTimeMillis())) {
            case ERROR_DURATION:
                hoursText.setError(getString(R.string.manual_session_error_duration));
                hoursText.requestFocus();
                return;
            case ERROR_FUTURE:
                dateText.setError(getString(R.string.manual_session_error_future));
                return;
            case ERROR_SPEED:
                distanceText.setError(getString(R.string.manual_session_error_speed));
                distanceText.requestFocus();
                return;
            default:
                break;
        }

        // The same values serve both the update and the insert below.
        ContentValues values = CursorContentValuesHelper.manualSessionValues(data);
        if (sessionId >= 0) {
            // a changed session is sent to the server on the next sync
            values.put("updatedAt", System.currentTimeMillis());
            getActivity().getContentResolver().update(DradatroContentProvider.getSessionUri(sessionId), values, null, null);
        } else {
            getActivity().getContentResolver().insert(DradatroContentProvider.sessionsUri, values);
        }
        // Started after both an insert and an update, so the change is sent without waiting for
        // another trigger.
        SyncService.startSync(getActivity(), SessionSyncService.class);
        getActivity().finish();
    }

    /**
     * A session needs a duration, must have ended by now, and its average speed must stay below the
     * sport type's limit.
     */
    static int validate(ManualSessionData data, long now) {
        // Checks run in this order, so a zero duration with a future start reports only the
        // duration error.
        if (data.getDuration() <= 0) {
            return ERROR_DURATION;
        }
        if (data.getEndTime() > now) {
            return ERROR_FUTURE;
        }
        // The limit itself fails, because of >=.
        if (data.getAvgSpeed() >= SportTypes.getMaxSpeed(data.getSportType())) {
            return ERROR_SPEED;
        }
        return VALID;
    }

    /**
     * Blank text, text that is not a number, and numbers too large for int all give 0. Negative
     * numbers are clamped, so "-5" gives 0 too.
     */
    private static int parseInt(TextView view) {
        String text = view.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(TextView view) {
        // A comma is read as a decimal point, so "6,21" parses as 6.21. "1,234.5" turns into
        // "1.234.5", fails to parse and gives 0.
        String text = view.getText().toString().trim().replace(',', '.');
        if (TextUtils.isEmpty(text)) {
            return 0f;
        }
        try {
            return Math.max(0f, Float.parseFloat(text));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
