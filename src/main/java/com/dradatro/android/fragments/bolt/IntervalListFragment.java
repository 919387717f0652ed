/*
 * Lists the interval workouts from the training-plan content provider and passes on what the user
 * picks. A CursorLoader started in onActivityCreated runs the query, and onLoadFinished turns the
 * cursor into Workout objects for the adapter, which onCreateView must already have built. Tapping
 * a row passes its workout to the host through Callbacks. A long press stores the row in
 * selectedWorkout, and its menu then edits it, deletes it after a confirm dialog, or writes it
 * into the shared current-session view model. The openInDrawer argument picks both the layout and
 * which menu entries appear, and adapter selections are saved across recreation and deleted when
 * the view is finally destroyed.
 */
package com.dradatro.android.fragments.bolt;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import butterknife.OnClick;

import com.dradatro.android.activities.IntervalDetailActivity;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.activities.SettingsIntervalZoneBordersPreferenceFragment;
import com.dradatro.android.adapter.IntervalWorkoutAdapter;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.view.FloatingActionButton;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.OpenSessionScreenEvent;
import com.dradatro.android.fragments.BaseDialogFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IntervalListFragment
		extends CallbackFragment<IntervalListFragment.Callbacks>
		implements LoaderManager.LoaderCallbacks<Cursor>, BackPressedListener, BaseDialogFragment.ConfirmDialogListener
{

	/**
	 * The host implements this; useWorkout passes the tapped row's Workout to it.
	 */
	public interface Callbacks extends BaseFragmentCallbacks
	{
		void onIntervalSelected(Workout workout);
	}

	/**
	 * Request code for launching IntervalDetailActivity, used both for adding and for editing;
	 * onActivityResult only forwards to super.
	 */
	private static final int REQUEST_CODE_INTERVAL_DETAILS = 1241;
	/**
	 * Context-menu item ids; they only need to differ from each other, since onContextItemSelected
	 * switches on them.
	 */
	private static final int MENU_ITEM_EDIT = 0;
	private static final int MENU_ITEM_DELETE = 1;
	private static final int MENU_ITEM_USE = 2;

	/**
	 * Argument key read in onCreate; when the key is absent, the fragment behaves as if it were
	 * opened in the drawer.
	 */
	private static String EXTRA_OPEN_IN_DRAWER = "openInDrawer";
	/**
	 * Key under which the adapter's selected positions survive a recreation of the fragment.
	 */
	private static String EXTRA_INTERVALS_TO_DELETE = "deleteIntervals";

	@Bind(R.id.fragment_interval_list_list)
	ListView list;

	/**
	 * Null when the inflated layout has no add button, because the binder looks it up optionally.
	 */
	@Nullable
	@Bind(R.id.fragment_interval_list_floating_action_button)
	FloatingActionButton fabAddInterval;

	/**
	 * Set each time a context menu opens on a row, then read by the menu handlers and the delete
	 * confirmation, so each acts on the last long-pressed row.
	 */
	private Workout selectedWorkout;
	private IntervalWorkoutAdapter adapter;

	/**
	 * True both here and as the default in onCreate, so a fragment created without arguments uses
	 * the drawer layout and the "use" menu entry.
	 */
	private boolean openedInDrawer = true;

	private View root;

	public static IntervalListFragment newInstance(boolean openInDrawer)
	{
		IntervalListFragment f = new IntervalListFragment();

		Bundle b = new Bundle();
		b.putBoolean(EXTRA_OPEN_IN_DRAWER, openInDrawer);

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			openedInDrawer = getArguments().getBoolean(EXTRA_OPEN_IN_DRAWER, true);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		// Either layout must contain the list, since the binder requires it; whether the add
		// button exists depends on which layout is chosen.
		root = inflater.inflate(openedInDrawer ? R.layout.fragment_interval_list : R.layout.fragment_session_setup_interval_list, container, false);
		ButterKnife.bind(this, root);
		Workout workout = DradatroViewModel.getInstance().getCurrentSessionViewModel().workout.get();
		// The id of the current session's workout goes to the adapter, or 0 when no workout is
		// set.
		int workoutId = workout != null ? workout.id : 0;
		adapter = new IntervalWorkoutAdapter(getActivity(), workoutId);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				useWorkout(position);
			}
		});

		// Registering the list makes long presses on its rows call onCreateContextMenu.
		registerForContextMenu(list);

		// Runs after the adapter is created, because the saved selection is pushed into it.
		restoreInstanceState(savedInstanceState);

		return root;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "interval_training_overview");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		enableElevation();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		disableElevation();
	}

	@Nullable
	@OnClick(R.id.fragment_interval_list_floating_action_button)
	public void onAddIntervalClicked()
	{
		addWorkoutInterval();
	}

	private void useWorkout(int position)
	{
		// The ListView position is mapped to a Workout by the adapter.
		final Workout workout = adapter.getWorkout(position);
		getCallbacks().onIntervalSelected(workout);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The id check keeps this menu limited to rows of the list.
		if (v.getId() == R.id.fragment_interval_list_list)
		{
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			selectedWorkout = adapter.getWorkout(info.position);
			menu.setHeaderTitle(selectedWorkout.name);
			// Default workouts get no delete entry. For example, a default workout shows only
			// "use" in the drawer and only "edit" elsewhere.
			if (!selectedWorkout.isDefault)
			{
				menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete_workout);
			}
			if (openedInDrawer)
			{
				menu.add(0, MENU_ITEM_USE, 1, R.string.use_this_workout);
			}
			else
			{
				menu.add(0, MENU_ITEM_EDIT, 1, R.string.edit_this_workout);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_ITEM_EDIT:
				Intent editIntent = new Intent(getActivity(), IntervalDetailActivity.class);
				editIntent.putExtra("workoutId", selectedWorkout.id);
				// The detail screen gets the id and an editable flag that is false for default
				// workouts.
				editIntent.putExtra("editableWorkout", !selectedWorkout.isDefault);
				startActivityForResult(editIntent, REQUEST_CODE_INTERVAL_DETAILS);
				break;

			case MENU_ITEM_DELETE:
				// Deleting waits for confirmation; the dialog targets this fragment, which handles
				// its positive and negative buttons.
				BaseDialogFragment baseDialogFragment = BaseDialogFragment.createInstance(BaseDialogFragment.class, 1,
						getString(R.string.delete_workout),
						getString(R.string.confirm_workout_delete),
						getString(R.string.delete_workout),
						getString(android.R.string.cancel),
						true
				);
				baseDialogFragment.setTargetFragment(this, 0);
				baseDialogFragment.show(getFragmentManager(), "dialog");
				break;

			case MENU_ITEM_USE:
				CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
				// The workout, its type, id and name are written to the shared session model
				// before the event asks for the session screen.
				currentSessionViewModel.workout.set(selectedWorkout);
				currentSessionViewModel.workoutType.set(WorkoutType.Type.Interval);
				currentSessionViewModel.workoutSubTypeData2.set(selectedWorkout.id);
				currentSessionViewModel.workoutName.set(selectedWorkout.name);
				EventBus.getDefault().post(new OpenSessionScreenEvent(true, 4));
				break;
			default:
				// Unknown ids go to the base class; handled ids fall out of the switch and return
				// true, which consumes the event.
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Loader id 1 with no arguments; onCreateLoader ignores both, so the query is always the
		// same.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Uri uri = TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT;
		// Loads only rows with the given workout_type whose deleted_at is 0; the type value is
		// passed as a bound argument.
		String selection = "workout_type = ? AND deleted_at = 0 ";
		String[] selectionArgs = {"6"};
		return new CursorLoader(getActivity(), uri, TrainingPlanFacade.WorkoutTable.PROJECTION, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// Runs each time the loader delivers a cursor, replacing the adapter's whole list.
		List<Workout> workouts = WorkoutRepository.getInstance(getActivity()).loadWorkouts(cursor);
		adapter.setWorkouts(workouts);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	@Override
	public void onPositiveButtonClick(int requestCode)
	{
		// Deletes the workout from the last opened context menu; requestCode is not checked.
		WorkoutRepository.getInstance(getActivity()).deleteWorkout(selectedWorkout);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNegativeButtonClick(int requestCode)
	{

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_intervals, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_intervals_edit_settings)
		{
			// Opens settings on the interval zone borders page; the method still returns what the
			// base class returns.
			startActivity(SettingsActivity.createIntent(getActivity(), SettingsIntervalZoneBordersPreferenceFragment.class));
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addWorkoutInterval()
	{
		Intent intent = new Intent(getActivity(), IntervalDetailActivity.class);
		startActivityForResult(intent, REQUEST_CODE_INTERVAL_DETAILS);
	}

	@Override
	public int getTitleResId()
	{
		return R.string.drawer_interval_training;
	}

	@Override
	public void onDestroyView()
	{
		// Selected workouts are deleted only when the view is going away for good. During a
		// configuration change they are kept, and their positions come back through
		// onSaveInstanceState and restoreInstanceState.
		if (!getActivity().isChangingConfigurations())
		{
			for (Workout workout : adapter.getSelectedWorkouts())
			{
				WorkoutRepository.getInstance(getActivity()).deleteWorkout(workout);
			}
		}
		// Unbinds before super so the bound fields are cleared while the view is torn down.
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The positions are copied into an ArrayList, because putIntegerArrayList accepts only
		// that type.
		outState.putIntegerArrayList(EXTRA_INTERVALS_TO_DELETE, new ArrayList<>(adapter.getSelectedPositions()));
	}

	private void restoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_INTERVALS_TO_DELETE))
		{
			// Only applied when the key is present, so a first launch starts with no selection.
			adapter.setSelectedPositions(savedInstanceState.getIntegerArrayList(EXTRA_INTERVALS_TO_DELETE));
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Back presses are never consumed here.
		return false;
	}
}
