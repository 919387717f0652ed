/*
 * Lists the saved goal workouts of one goal subtype and lets the user pick one, delete a custom
 * one, or add a new one through a picker dialog. The subtype arrives as an enum ordinal in the
 * fragment arguments and is read in onCreate. onCreateView binds the list and fills it through
 * refreshWorkoutList, which loads records from SessionDatabase via getWorkoutsForSubType. Tapping
 * a row, or choosing the context menu's use entry, runs useWorkout, which converts the stored
 * values and passes them to the host's WorkoutSelectionListener. The add dialogs answer through
 * ResultReceivers on the handler made in onCreate, or through a pace listener; each one saves a
 * new WorkoutType and rebuilds the list.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.adapter.WorkoutTypeAdapter;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.fragments.BaseDialogFragment;
import com.dradatro.android.fragments.CaloriesDialogFragment;
import com.dradatro.android.fragments.DistanceDurationPickerDialogFragment;
import com.dradatro.android.fragments.DistancePickerFragment;
import com.dradatro.android.fragments.PacePickerFragment;
import com.dradatro.android.fragments.SessionDurationPicker;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.LinkedList;
import java.util.List;

/**
 * Also implements the confirm-dialog listener, but both of its callbacks are empty.
 */
public class SessionSetupWorkoutWithGoalListFragment extends CallbackFragment<SessionSetupWorkoutWithGoalListFragment.WorkoutSelectionListener>
        implements AdapterView.OnItemClickListener, BaseDialogFragment.ConfirmDialogListener {
    public interface WorkoutSelectionListener extends BaseFragmentCallbacks {
        /**
         * Called by useWorkout with the goal values already converted for the current subtype,
         * plus the database id of the chosen record.
         */
        void onWorkoutSelected(WorkoutType.Type workoutType, WorkoutType.SubType workoutSubType, String imagePath, double targetValue, int targetValue2, int workoutDbId);
    }

    /**
     * Argument key under which newInstance stores the subtype ordinal, which onCreate and
     * getTitleResId read back.
     */
    private static String subTypeArgKey = "workoutSubType";
    private View rootView;
    /**
     * Replaced with a new adapter on every refreshWorkoutList call. It stays null until
     * onCreateView runs, which is why onItemClick checks it.
     */
    private WorkoutTypeAdapter workoutAdapter;
    @Bind(R.id.fragment_session_setup_workout_with_goal_list)
    public ListView listView;
    /**
     * Holds the row whose context menu is open, so that onContextItemSelected knows which workout
     * the chosen item refers to.
     */
    private WorkoutType selectedWorkout;
    private WorkoutType.SubType subType;
    /**
     * Created in onCreate, so the add-dialog ResultReceivers deliver their results on that
     * thread's looper, where the list view can be updated.
     */
    private Handler handler;

    public static SessionSetupWorkoutWithGoalListFragment newInstance(WorkoutType.SubType subType) {
        SessionSetupWorkoutWithGoalListFragment instance = new SessionSetupWorkoutWithGoalListFragment();
        Bundle args = new Bundle();
        // The subtype is stored as its ordinal, so reordering the SubType constants changes which
        // subtype a saved argument bundle maps back to.
        args.putInt(subTypeArgKey, subType.ordinal());
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Restores the enum from the stored ordinal through values(), the reverse of newInstance.
        this.subType = WorkoutType.SubType.values()[getArguments().getInt(subTypeArgKey)];
        handler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();

        String pageName = null;

        // Picks the analytics screen name for the subtype. A subtype outside these six cases
        // leaves pageName null, and that null is reported as it is.
        switch (this.subType) {
            case time:
                pageName = "workout_list_duration";
                break;
            case calories:
                pageName = "workout_list_calories";
                break;
            case distance:
                pageName = "workout_list_distance";
                break;
            case distanceTime:
                pageName = "workout_list_distance_and_duration";
                break;
            case pace:
                pageName = "workout_list_pace";
                break;
            case Speed:
                pageName = "workout_list_speed";
                break;
        }

        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), pageName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_workout_with_goal_detail, container, false);
        // Must run before refreshWorkoutList, which calls setAdapter on listView. listView is only
        // set by this bind.
        ButterKnife.bind(this, rootView);

        refreshWorkoutList();

        listView.setOnItemClickListener(this);
        // Registering the list is what makes long presses reach onCreateContextMenu below.
        registerForContextMenu(listView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears listView, so refreshWorkoutList must not be reached after this point.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Rebuilds the adapter from a fresh database read, not by editing the old one, so deletes and
     * additions show up at once. The adapter also gets the current session's workoutTypeId,
     * together with the subtype.
     */
    public final void refreshWorkoutList() {
        CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        workoutAdapter = new WorkoutTypeAdapter(getActivity(),
                currentSessionViewModel.workoutTypeId.get(), getWorkoutsForSubType(subType), subType);
        listView.setAdapter(workoutAdapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the goal list gets these entries. Item id 1 (delete) is added only for workouts
        // that are not default ones, so built-in records cannot be removed here. Item id 0 (use)
        // is always added with order 1.
        if (v.getId() == R.id.fragment_session_setup_workout_with_goal_list) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            selectedWorkout = workoutAdapter.getItem(info.position);
            if (!selectedWorkout.isDefaultWorkout()) {
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.delete_workout);
            }
            menu.add(Menu.NONE, 0, 1, R.string.use_this_workout);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Ids 0 and 1 are the ones added in onCreateContextMenu. Any other id falls through to
            // the superclass.
            case 0: {
                useWorkout(selectedWorkout);
                return true;
            }
            case 1: {
                deleteWorkout(selectedWorkout);
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Passes the stored values through unchanged for every subtype except pace. For a metric pace,
     * the stored time is rescaled to 1000 m. For example, data1 500 and data2 150 give ceil(150 ×
     * 1000 / 500) = 300, and distance becomes 1000. For an imperial pace, data2 is passed
     * unchanged with AppConstants.defaultScale as the distance.
     */
    private void useWorkout(WorkoutType workoutType) {
        String name = workoutType.getDescriptionFormatted(getActivity());
        float distance = workoutType.getSubTypeData1();
        int speedOrDuration = workoutType.getSubTypeData2();
        if (subType == WorkoutType.SubType.pace) {
            boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            if (isMetric) {
                // scale the stored time to a 1000 m reference distance
                float paceDistance = workoutType.getSubTypeData1();
                speedOrDuration = (int) Math.ceil(workoutType.getSubTypeData2() * 1000f / paceDistance);
                distance = 1000f;
            } else {
                distance = AppConstants.defaultScale;
                speedOrDuration = workoutType.getSubTypeData2();
            }
        }

        // The formatted description goes into the listener's third parameter. The type is always
        // WorkoutWithGoal, and the subtype comes from this fragment, not from the record.
        getCallbacks().onWorkoutSelected(WorkoutType.Type.WorkoutWithGoal, this.subType, name, distance, speedOrDuration, workoutType.getDbId());
    }

    private void deleteWorkout(WorkoutType workoutType) {
        SessionDatabase database = SessionDatabase.getInstance(getActivity());
        // Removes the record by its database id, then reloads the list so the row disappears.
        database.deleteWorkoutType(workoutType.getDbId());
        refreshWorkoutList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_workout_with_goal_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the add item opens a dialog, and the dialog is chosen by subType. Speed has no
            // case here, so for Speed the add item opens nothing.
            case R.id.menu_workout_with_goal_detail_add:
                switch (subType) {
                    case calories: {
                        CaloriesDialogFragment dialog = CaloriesDialogFragment.newInstance(new ResultReceiver(handler) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                // Saves a workout only when the dialog returned a calories value.
                                // Calories go into data1, and data2 is not set.
                                if (resultData != null && resultData.containsKey("calories")) {
                                    int caloriesForWorkout = resultData.getInt("calories");
                                    WorkoutType workoutType = new WorkoutType();
                                    workoutType.setWorkoutType(WorkoutType.Type.WorkoutWithGoal);
                                    workoutType.setSubType(WorkoutType.SubType.calories);
                                    workoutType.setDefaultWorkout(false);
                                    workoutType.setMetric(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
                                    workoutType.setSubTypeData1(caloriesForWorkout);
                                    SessionDatabase.getInstance(SessionSetupWorkoutWithGoalListFragment.this.getActivity()).addWorkoutType(workoutType);

                                    refreshWorkoutList();
                                }
                                super.onReceiveResult(resultCode, resultData);
                            }
                        }, 200);
                        dialog.show(getFragmentManager(), "caloriesDialog");
                        break;
                    }
                    case distance: {
                        DistancePickerFragment dialog = DistancePickerFragment.newInstance(new ResultReceiver(handler) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);
                                // The distance is stored as data1, with the metric flag taken from
                                // the user's current setting. getWorkoutsForSubType later filters
                                // distance records by that flag.
                                if (resultData != null && resultData.containsKey("distance")) {
                                    float distanceForWorkout = resultData.getFloat("distance");
                                    WorkoutType workoutType = new WorkoutType();
                                    workoutType.setWorkoutType(WorkoutType.Type.WorkoutWithGoal);
                                    workoutType.setSubType(WorkoutType.SubType.distance);
                                    workoutType.setDefaultWorkout(false);
                                    workoutType.setMetric(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
                                    workoutType.setSubTypeData1(distanceForWorkout);
                                    SessionDatabase.getInstance(SessionSetupWorkoutWithGoalListFragment.this.getActivity()).addWorkoutType(workoutType);

                                    refreshWorkoutList();
                                }
                            }
                        }, 5, 0);
                        dialog.show(getFragmentManager(), "distanceDialog");
                        break;
                    }
                    case time: {
                        SessionDurationPicker dialog = SessionDurationPicker.newInstance(new ResultReceiver(handler) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);
                                // The duration arrives as a long and is stored in data1. Time
                                // workouts are listed regardless of the metric flag.
                                if (resultData != null && resultData.containsKey("duration")) {
                                    long durationForWorkout = resultData.getLong("duration");
                                    WorkoutType workoutType = new WorkoutType();
                                    workoutType.setWorkoutType(WorkoutType.Type.WorkoutWithGoal);
                                    workoutType.setSubType(WorkoutType.SubType.time);
                                    workoutType.setDefaultWorkout(false);
                                    workoutType.setMetric(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
                                    workoutType.setSubTypeData1(durationForWorkout);
                                    SessionDatabase.getInstance(SessionSetupWorkoutWithGoalListFragment.this.getActivity()).addWorkoutType(workoutType);

                                    refreshWorkoutList();
                                }
                            }
                        }, 0, 40, 0);
                        dialog.show(getFragmentManager(), "distanceDialog");
                        break;
                    }
                    case distanceTime: {
                        DistanceDurationPickerDialogFragment dialog = DistanceDurationPickerDialogFragment.newInstance(new ResultReceiver(handler) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);
                                // Both keys must be present. Distance is stored in data1 and
                                // duration in data2, which useWorkout later passes straight to the
                                // listener.
                                if (resultData != null && resultData.containsKey("duration")
                                        && resultData.containsKey("distance")) {
                                    float distanceForWorkout = resultData.getFloat("distance");
                                    int durationForWorkout = resultData.getInt("duration");
                                    WorkoutType workoutType = new WorkoutType();
                                    workoutType.setWorkoutType(WorkoutType.Type.WorkoutWithGoal);
                                    workoutType.setSubType(WorkoutType.SubType.distanceTime);
                                    workoutType.setDefaultWorkout(false);
                                    workoutType.setMetric(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
                                    workoutType.setSubTypeData1(distanceForWorkout);
                                    workoutType.setSubTypeData2(durationForWorkout);
                                    SessionDatabase.getInstance(SessionSetupWorkoutWithGoalListFragment.this.getActivity()).addWorkoutType(workoutType);

                                    refreshWorkoutList();
                                }
                            }
                        }, 5, 0, 0, 40, 0);
                        dialog.show(getFragmentManager(), "distanceDialog");
                        break;
                    }
                    case pace: {
                        PacePickerFragment dialog = PacePickerFragment.newInstance(5);
                        dialog.show(getFragmentManager(), "paceDialog");
                        // The pace dialog reports through a listener, not a ResultReceiver, and
                        // the listener is set after show.
                        dialog.setListener(new PacePickerFragment.PaceListener() {
                            @Override
                            public final void onPaceSelected(int distanceInM) {
                                WorkoutType workoutType = new WorkoutType();
                                workoutType.setWorkoutType(WorkoutType.Type.WorkoutWithGoal);
                                workoutType.setSubType(WorkoutType.SubType.pace);
                                workoutType.setDefaultWorkout(false);
                                boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
                                workoutType.setMetric(isMetric);
                                // Stores the reference distance (1000 for metric, otherwise 1609)
                                // in data1 and the picked value times 1000 in data2. For example,
                                // a metric pick of 5 stores data1 1000 and data2 5000. useWorkout
                                // then yields ceil(5000 × 1000 / 1000) = 5000 with a distance of
                                // 1000.
                                workoutType.setSubTypeData1(isMetric ? 1000 : 1609);
                                workoutType.setSubTypeData2(distanceInM * 1000);
                                SessionDatabase.getInstance(SessionSetupWorkoutWithGoalListFragment.this.getActivity()).addWorkoutType(workoutType);

                                refreshWorkoutList();
                            }
                        });
                        break;
                    }
                }
                break;
        }

        // Reported for every options item that reaches this method, not only the add item. The
        // superclass result is then returned even when the add item was handled.
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "custom_workout");

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositiveButtonClick(int requestCode) {
    }

    @Override
    public void onNegativeButtonClick(int requestCode) {
    }

    /**
     * Time and calories records are matched on subtype code alone. The other subtypes also require
     * isMetric to equal the user's setting. If the app-type query returns an empty list, the query
     * is run again for records whose appType is null. A null result skips both that retry and the
     * loop, so an empty list comes back. Ids whose record lookup returns null are skipped.
     */
    private List<WorkoutType> getWorkoutsForSubType(WorkoutType.SubType subType) {
        List<WorkoutType> workouts = new LinkedList<>();
        DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

        String whereClause;
        if (subType == WorkoutType.SubType.time || subType == WorkoutType.SubType.calories) {
            whereClause = "(+workoutSubType=" + subType.getCode() + ")";

        } else {
            boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            whereClause = "(workoutSubType=" + subType.getCode() + " and isMetric" + "=" + (isMetric ? 1 : 0) + ")";
        }

        // getAppType is concatenated straight into the SQL text.
        String appTypeClause = " and appType = " + config.getAppType();
        List<Integer> workoutTypeIds = SessionDatabase.getInstance(getActivity()).getWorkoutTypeIds(whereClause + appTypeClause);
        if (workoutTypeIds != null && workoutTypeIds.isEmpty()) {
            workoutTypeIds = SessionDatabase.getInstance(getActivity()).getWorkoutTypeIds(whereClause + " and appType is null ");
        }
        if (workoutTypeIds != null && !workoutTypeIds.isEmpty()) {
            for (Integer workoutTypeId : workoutTypeIds) {
                WorkoutType workoutType = SessionDatabase.getInstance(getActivity()).getWorkoutType(workoutTypeId);
                if (workoutType != null) {
                    workouts.add(workoutType);
                }
            }
        }
        return workouts;
    }

    @Override
    public int getTitleResId() {
        int titleResId;
        // Reads the subtype again from the arguments, not from the field, using the same ordinal
        // mapping as onCreate. Any subtype not listed gets the generic goal_workout title.
        switch (WorkoutType.SubType.values()[getArguments().getInt(subTypeArgKey)]) {
            case time:
                titleResId = R.string.time_goal_desc;
                break;
            case distance:
                titleResId = R.string.distance_goal_desc;
                break;
            case distanceTime:
                titleResId = R.string.distance_time_goal_desc;
                break;
            case calories:
                titleResId = R.string.calories_goal_desc;
                break;
            case pace:
                titleResId = R.string.target_pace;
                break;
            case Speed:
                titleResId = R.string.speed_goal_desc;
                break;
            default:
                titleResId = R.string.goal_workout;
        }
        return titleResId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same path as the context menu's use entry, so a single tap selects the workout
        // immediately.
        if (workoutAdapter != null) {
            WorkoutType workoutType = workoutAdapter.getItem(position);
            useWorkout(workoutType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with disableElevation in onPause, so elevation is on only between resume and
        // pause.
        enableElevation();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableElevation();
    }
}
