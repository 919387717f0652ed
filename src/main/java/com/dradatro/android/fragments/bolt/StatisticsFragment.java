/*
 * Hosts a statistics screen that swaps a child content fragment by grouping type (week, month,
 * year, all) chosen from a spinner, and keeps a sport-type filter. A loader lists the distinct
 * sport types of finished sessions, splits them into selected and unselected lists from stored
 * preferences, and posts them as a sticky event. The filter activity's result replaces the lists,
 * and onPause writes them back to preferences, so the next load restores the same split. The
 * grouping type lives in currentFragmentType; onCreateView, the spinner listener, saved state,
 * sharing and getTimeFrame all read or change it.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.SporttypeFilterActivity;
import com.dradatro.android.adapter.TimeFrameAdapter;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.request.ShareOptions;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.view.ShareView;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.events.ui.StatisticsSportTypesChangedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.sharing.events.StatisticsShare;
import com.dradatro.android.sharing.events.StatisticsShare.StatisticsPeriod;
import com.dradatro.android.ui.StatisticsShareView;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class StatisticsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, BackPressedListener
{
	private static final String tag = StatisticsFragment.class.getSimpleName();
	private static final int loaderIdBase = 0x6A508;
	/**
	 * Id for the sport-type loader, started in onCreate and answered by onCreateLoader and
	 * onLoadFinished.
	 */
	private static final int loaderIdSports = loaderIdBase + 1;

	/**
	 * Sport type ids counted in the statistics; together with unselectedSports this covers every
	 * sport type the loader found.
	 */
	private ArrayList<Integer> selectedSports = new ArrayList<>();
	private ArrayList<Integer> unselectedSports = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getLoaderManager().initLoader(loaderIdSports, null, this);
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_statistics_share:
				onShareClicked();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_statistics, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private static final String extraStateType = "position";
	private static final String extraStateSelectedSports = "selectedSports";
	private static final String extraStateUnSelectedSports = "unSelectedSports";

	private View root = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = inflater.inflate(R.layout.fragment_statistics, container, false);
		ButterKnife.bind(this, root);
		selectedSports.clear();
		unselectedSports.clear();

		// Start from the stored grouping, then let saved state or a notification launch override
		// it.
		currentFragmentType = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().statisticsListGroupingType.get();
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(extraStateType))
			{
				currentFragmentType = savedInstanceState.getInt(extraStateType);
			}
			selectedSports = savedInstanceState.getIntegerArrayList(extraStateSelectedSports);
			unselectedSports = savedInstanceState.getIntegerArrayList(extraStateUnSelectedSports);
		}
		else
		{
			Bundle extras = getActivity().getIntent().getExtras();
			// A launch from a notification opens the week grouping, but only for the pro
			// configuration; others keep the stored grouping.
			if (extras != null && extras.containsKey("com.dradatro.android.common.notification.Bundle"))
			{
				if (ApplicationStatus.getInstance().getProjectConfiguration().isPro())
				{
					currentFragmentType = 0;
				}
				extras.remove("com.dradatro.android.common.notification.Bundle");
			}
		}

		spinnerTimeframe.setAdapter(new TimeFrameAdapter(getActivity(), R.layout.list_item_time_frame_dropdown));
		spinnerTimeframe.setSelection(currentFragmentType);
		spinnerTimeframe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				DradatroConfiguration projectConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
				// Without the history filter feature only position 1 is allowed; positions 0, 2
				// and 3 open the upsell screen instead.
				if (projectConfiguration.isHistoryFilterFeatureUnlocked() || position == 1)
				{
					switch (position)
					{
						case 0:
							onGroupingClicked(0);
							break;
						case 1:
							onGroupingClicked(1);
							break;
						case 2:
							onGroupingClicked(2);
							break;
						case 3:
							onGroupingClicked(3);
							break;
					}
				}
				else
				{
					onUpsellClicked();
					// Resetting the spinner moves it back to the one position usable without the
					// feature.
					spinnerTimeframe.setSelection(1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		setFilterButtonText();
		filterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onFilterClicked();
			}
		});

		// onGroupingClicked replaces the child only when its type differs, so this call and the
		// spinner's own selection callback never add two fragments for the same type.
		onGroupingClicked(currentFragmentType);

		if (getActivity() instanceof DrawerActivity)
		{
			ToolbarHelper.showDrawerIndicator((DrawerActivity) getActivity());
		}
		return root;
	}

	@Override
	public void onDestroyView()
	{
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "statistics");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saves the grouping as the default for the next visit; onCreateView reads it back as its
		// starting type.
		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().statisticsListGroupingType.set(currentFragmentType);

		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		// Each sport id gets its own preference key, read back in onLoadFinished; ids listed in
		// neither list keep their old stored value.
		for (int selectedSport : selectedSports)
		{
			editor.putBoolean("StatisticSportTypeSelected." + selectedSport, true);
		}

		for (int selectedSport : unselectedSports)
		{
			editor.putBoolean("StatisticSportTypeSelected." + selectedSport, false);
		}

		editor.commit();
	}

	/**
	 * Adopts the lists from the filter screen, updates the label and re-posts them as a sticky
	 * event so statistics views subscribed to it can refilter.
	 */
	public void onSportTypesSelected(ArrayList<Integer> selectedSports, ArrayList<Integer> unselectedSports)
	{
		this.selectedSports = selectedSports;
		this.unselectedSports = unselectedSports;
		setFilterButtonText();
		EventBus.getDefault().postSticky(new StatisticsSportTypesChangedEvent(selectedSports, unselectedSports));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(extraStateType, currentFragmentType);
		outState.putIntegerArrayList(extraStateSelectedSports, selectedSports);
		outState.putIntegerArrayList(extraStateUnSelectedSports, unselectedSports);
	}

	/**
	 * Shows the content fragment for the given type in the container, replacing any other fragment
	 * or one of a different type, and only then records the type.
	 */
	private void onGroupingClicked(int type)
	{
		FragmentManager fm = getChildFragmentManager();
		Fragment currentFragment = fm.findFragmentById(R.id.fragment_statistics_container);
		if (!(currentFragment instanceof StatisticsContentFragment) || ((StatisticsContentFragment) currentFragment).getType() != type)
		{
			StatisticsContentFragment newFragment = StatisticsContentFragment.newInstance(type);
			fm.beginTransaction().replace(R.id.fragment_statistics_container, newFragment).setCustomAnimations(com.facebook.android.R.anim.abc_fade_in, com.facebook.android.R.anim.abc_fade_out).commit();
			currentFragmentType = type;
		}
	}

	private void onUpsellClicked()
	{
		Intent i = ProFeatureManager.getInstance().getRequestHandler().getUpsellIntent(getActivity(), "statistics", "advanced_statistics_history", ProFeature.advancedStatistics);
		startActivity(i);
	}

	/**
	 * Renders the current content fragment's title and data into a 1200 by 630 image; sharing
	 * continues in share once the image URI arrives. Nothing happens when the container holds no
	 * content fragment.
	 */
	private void onShareClicked()
	{
		final FragmentManager fm = getChildFragmentManager();
		Fragment currentFragment = fm.findFragmentById(R.id.fragment_statistics_container);
		if (currentFragment instanceof StatisticsContentFragment)
		{
			final StatisticsContentFragment fragment = (StatisticsContentFragment) currentFragment;
			new StatisticsShareView(getActivity(), fragment.getTitleForShareImage(fragment.getCalendarForShare()), fragment.getDataForShare()).createImage(1200, 630, new ShareView.Callback()
			{
				@Override
				public void onSuccess(Uri uri)
				{
					share(uri);
				}
			});
		}
	}

	private void share(final Uri uri)
	{
		// Returns when there is no activity, or when the activity is finishing and this fragment
		// is not added.
		if (getActivity() == null || getActivity().isFinishing() && !isAdded())
		{
			return;
		}
		StatisticsShare sharingInfo = new StatisticsShare(getTimeFrame());
		ShareOptions sharingOptions = new ShareOptions();
		sharingOptions.setSubtitle("", false);
		sharingOptions.hasThumbnail = false;
		sharingOptions.setImageUrl("", true);
		// The rendered image URI travels as the caption.
		sharingOptions.setCaption(uri.toString(), false);
		sharingOptions.hasCaption = true;

		User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
		// Headline is the first name when logged in, otherwise the current session's user name.
		sharingOptions.headline = user.isUserLoggedIn() ? user.firstName.get() : DradatroViewModel.getInstance().getCurrentSessionViewModel().currentUserName.get();

		String periodName = "";
		// Same mapping as getTimeFrame: 0 week, 1 month, 2 year, 3 all; any other value leaves the
		// period name empty.
		switch (currentFragmentType)
		{
			case 3:
				periodName = getString(R.string.all);
				break;
			case 1:
				periodName = getString(R.string.month);
				break;
			case 0:
				periodName = getString(R.string.week);
				break;
			case 2:
				periodName = getString(R.string.year);
				break;
		}
		sharingOptions.description = periodName;

		sharingInfo.setMessage(String.format(getString(R.string.statistics_subject_from_x_for_x), sharingOptions.headline, sharingOptions.description));

		// The sharing service is started with the share info before the sharing activity is opened
		// with both info and options.
		Intent intent = SharingService.createIntent(getActivity(), sharingInfo);
		getActivity().startService(intent);

		intent = new Intent(getActivity(), SharingActivity.class);
		intent.putExtra("sharingInfo", sharingInfo);
		intent.putExtra("sharingOptions", sharingOptions);
		startActivity(intent);
	}

	/**
	 * Current grouping type, 0 to 3, doubling as the spinner position.
	 */
	private int currentFragmentType;

	@Bind(R.id.fragment_statistics_spinner_timeframe)
	protected Spinner spinnerTimeframe;
	@Bind(R.id.fragment_statistics_filter_button)
	protected View filterButton;
	@Bind(R.id.fragment_statistics_filter_text)
	protected TextView filterText;

	private static final String tagFilterDialog = "sport-filter-dialog";
	/**
	 * Request code checked in onActivityResult to recognise the sport filter's result.
	 */
	private static final int requestCodeSporttypeFilter = 0x1600;

	private void setFilterButtonText()
	{
		int selectedCount = selectedSports.size();
		// Shows all activities when nothing is excluded or nothing is selected; one selection
		// shows its sport name, and more show a count. Example: selected [1, 2, 5], unselected [3]
		// gives the count text with 3.
		if (unselectedSports.isEmpty() || selectedCount == 0)
		{
			filterText.setText(R.string.sporttype_filter_all_activities);
		}
		else if (selectedCount == 1)
		{
			filterText.setText(SportTypes.getTypeNameText(getActivity(), selectedSports.get(0)));
		}
		else
		{
			filterText.setText(getString(R.string.sporttype_filter_x_sport_types, selectedCount));
		}
	}

	private void onFilterClicked()
	{
		if (selectedSports != null)
		{
			Intent i = new Intent(getActivity(), SporttypeFilterActivity.class);
			i.putExtras(SporttypeFilterActivity.createExtras(selectedSports, unselectedSports));
			getActivity().startActivityForResult(i, requestCodeSporttypeFilter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeSporttypeFilter && resultCode == Activity.RESULT_OK)
		{
			onSportTypesSelected(data.getIntegerArrayListExtra("selectedSports"), data.getIntegerArrayListExtra("unselectedSports"));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Queries the distinct sport types of sessions that are complete, not invalid and with
		// deletedAt below zero.
		return new CursorLoader(getActivity(), DradatroContentProvider.sessionsUri, new String[]{"DISTINCT sportType"}, "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0", null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		selectedSports = new ArrayList<>();
		unselectedSports = new ArrayList<>();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(loader.getContext());

		if (data != null && data.moveToFirst())
		{
			do
			{
				final int sportType = data.getInt(data.getColumnIndex("sportType"));
				// Sport types with no stored choice default to selected, so newly seen types are
				// included.
				final boolean selected = preferences.getBoolean("StatisticSportTypeSelected." + sportType, true);
				if (selected)
				{
					selectedSports.add(sportType);
				}
				else
				{
					unselectedSports.add(sportType);
				}
			}
			while (data.moveToNext());
		}

		// Example: types 1 and 2 both stored as unselected leave selected empty, so the lists swap
		// to selected [1, 2] and unselected [], and the label reads all activities.
		if (selectedSports.isEmpty())
		{
			// none are selected: treat all as selected
			final ArrayList<Integer> newSelectedSports = unselectedSports;
			unselectedSports = selectedSports;
			selectedSports = newSelectedSports;
		}

		setFilterButtonText();
		// Sticky posting lets subscribers that register later still receive the latest sport-type
		// split.
		EventBus.getDefault().postSticky(new StatisticsSportTypesChangedEvent(selectedSports, unselectedSports));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	/**
	 * Maps the grouping type to the share period; unknown values fall back to all.
	 */
	private StatisticsPeriod getTimeFrame()
	{
		if (currentFragmentType == 3)
		{
			return StatisticsPeriod.all;
		}
		else if (currentFragmentType == 1)
		{
			return StatisticsPeriod.month;
		}
		else if (currentFragmentType == 0)
		{
			return StatisticsPeriod.week;
		}
		else if (currentFragmentType == 2)
		{
			return StatisticsPeriod.year;
		}

		return StatisticsPeriod.all;
	}

	@Override
	public boolean onBackPressed()
	{
		// Returning false leaves back handling to the caller.
		return false;
	}
}
