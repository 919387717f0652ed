/*
 * Lets the user choose Google Fit sessions for import from a pull-to-refresh list. Each new view
 * and each pull starts FitnessApiReadSessionService with a time window. The session list comes
 * back as an EventBus event to onEventMainThread, which sorts it and fills or creates the adapter.
 * It then switches between the list and an empty-state child fragment and stops the refresh
 * spinner. The options menu starts a delete or import service, or selects every row through the
 * adapter. The bus registration lasts from onCreate to onDestroy, longer than the view, so events
 * can arrive while no view is bound.
 */
package com.dradatro.android.fragments.bolt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.dradatro.android.adapter.bolt.GoogleFitImportAdapter;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.data.GoogleFitData;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.FitnessApiDeleteService;
import com.dradatro.android.service.FitnessApiReadSessionService;
import com.dradatro.android.ui.GoogleImporterSwipeRefreshLayout;
import com.dradatro.android.util.AdTargetingView;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GoogleFitImporterFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener
{

	private static final String TAG = "GoogleFitImporterFragment";

	@Bind( R.id.fragment_google_importer_list )
	protected ListView googleFitHistoryListView;

	@Bind( R.id.fragment_google_importer_swipe_refresh )
	protected GoogleImporterSwipeRefreshLayout swipeRefreshLayout;

	@Bind( R.id.fragment_google_importer_empty_fragment )
	protected ViewGroup emptyView;

	@Bind( R.id.fragment_google_importer_container )
	protected ViewGroup container;

	/**
	 * Not a bound field, so it survives view recreation and a new view reuses the sessions already
	 * loaded.
	 */
	private GoogleFitImportAdapter historyAdapter;

	/**
	 * Created only when ads are shown.
	 */
	private AdTargetingView adManager;


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setHasOptionsMenu( true );
		// Registered here and unregistered in onDestroy, so the subscription spans the fragment's
		// whole lifetime rather than only its view's.
		EventBus.getDefault().register( this );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( R.layout.fragment_google_fit_importer, container, false );
		ButterKnife.bind( this, rootView );

		googleFitHistoryListView.setOverScrollMode( View.OVER_SCROLL_NEVER );
		googleFitHistoryListView.setOnItemClickListener( this );
		// The adapter exists only if sessions arrived for an earlier view; it is then attached to
		// the new list view.
		if (historyAdapter != null)
		{
			historyAdapter.attachToListView( googleFitHistoryListView );
			googleFitHistoryListView.setAdapter( historyAdapter );
		}

		swipeRefreshLayout.setOnRefreshListener( this );
		swipeRefreshLayout.setColorScheme( R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3,
				R.color.swipe_refresh_color_4 );

		// A load starts with every new view, so recreating the view also reloads the sessions.
		startGoogleImportService();

		ViewGroup adContainer = (ViewGroup) rootView.findViewById( R.id.fragment_google_importer_bolt_ad_container );
		initAd( adContainer );

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		ButterKnife.unbind( this );
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister( this );
	}

	public static GoogleFitImporterFragment newInstance()
	{
		return new GoogleFitImporterFragment();
	}

	@Override
	public void onStickyHeaderChanged( StickyListHeadersListView l, View header, int itemPosition, long headerId )
	{

	}

	@Override
	public void onItemClick( AdapterView< ? > adapterViewParent, View view, int itemPosition, long itemId )
	{

	}

	@Override
	public void onRefresh()
	{
		startGoogleImportService();
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		super.onCreateOptionsMenu( menu, inflater );
		inflater.inflate( R.menu.menu_history_google_fit, menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch (item.getItemId())
		{
			// Starts the deletion and closes the activity at once, without waiting for the
			// service.
			case (R.id.menu_google_fit_delete_all):
			{
				Intent intent = new Intent( getActivity(), FitnessApiDeleteService.class );
				getActivity().startService( intent );
				getActivity().finish();
				break;
			}
			case (R.id.menu_google_fit_import_all):
			{
				// Before the first sessions arrive there is no adapter, and this action and the
				// import action do nothing.
				if (historyAdapter != null)
				{
					historyAdapter.selectAll();
				}
				break;
			}
			case (R.id.menu_google_fit_import):
			{
				if (historyAdapter != null)
				{
					// When no intent is returned nothing is imported, but the activity is still
					// closed.
					Intent intent = historyAdapter.createImportIntent();
					if (intent != null)
					{
						getActivity().startService( intent );
					}
					getActivity().finish();
				}
				break;
			}
		}
		// The super result is returned even for items handled above.
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		Log.d( TAG, "Google fit result" );
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * EventBus delivers this on the main thread, so views can be changed directly. A null list
	 * view means the view has been unbound, and the event is then dropped without touching the
	 * adapter.
	 */
	public void onEventMainThread( List< GoogleFitData > sessions )
	{
		Log.d( TAG, "google fit sessions received" );
		if (googleFitHistoryListView == null)
		{
			return;
		}
		// Sorts the received list in place, using the natural order of GoogleFitData.
		Collections.sort( sessions );
		if (historyAdapter == null)
		{
			historyAdapter = new GoogleFitImportAdapter( getActivity(), R.layout.list_item_google_import, sessions );
			historyAdapter.attachToListView( googleFitHistoryListView );
			googleFitHistoryListView.setAdapter( historyAdapter );
		}
		else
		{
			// Replacing the contents keeps the same adapter and its attachment to the list.
			historyAdapter.clear();
			historyAdapter.addAll( sessions );
		}
		// Example: an empty event hides the list container, shows the empty view and replaces its
		// child fragment, so repeated empty results still leave one empty-state fragment.
		if (historyAdapter.getCount() == 0)
		{
			this.emptyView.setVisibility( View.VISIBLE );
			this.container.setVisibility( View.GONE );

			EmptyStateFragment emptyFragment = EmptyStateFragment.newInstance(
					R.string.history_no_session_top, R.string.history_no_session_bottom,
					R.drawable.ic_list_big, EmptyStateFragment.ButtonAction.SESSION_MAIN );

			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace( R.id.fragment_google_importer_empty_fragment, emptyFragment );
			transaction.commit();
		}
		else
		{
			this.emptyView.setVisibility( View.GONE );
			this.container.setVisibility( View.VISIBLE );
		}

		if (getActivity() != null)
		{
			// Rebuilds the options menu now that the adapter's contents have changed.
			getActivity().supportInvalidateOptionsMenu();
		}
		// Ends the spinner started by a pull or left running by the load.
		swipeRefreshLayout.setRefreshing( false );
	}

	private void initAd( ViewGroup container )
	{
		// When the no-ads feature is unlocked the container is hidden and no ad is created.
		final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
		final boolean isPro = configuration.isNoAdsFeatureUnlocked();
		if (isPro)
		{
			container.setVisibility( View.GONE );
		}
		else
		{
			container.setVisibility( View.VISIBLE );
			final AdTargetingView.AdSlot adSlot = new AdTargetingView.AdSlot( "/126208527/Applications/Android/Android_Dradatro_BOLT/Android_Dradatro_MMA_HistoryList" );
			adManager = new AdTargetingView( container, getActivity(), adSlot );
			adManager.loadAd();
		}
	}

	private void startGoogleImportService()
	{
		Intent fitnessApiIntent = new Intent( getActivity(), FitnessApiReadSessionService.class );
		// The window runs from a fixed early date to now; GregorianCalendar months are zero-based,
		// so month 1 is February, taken in the default time zone.
		fitnessApiIntent.putExtra( "fitness_api_extra_end_time", System.currentTimeMillis() );
		fitnessApiIntent
				.putExtra( "fitness_api_extra_start_time", new GregorianCalendar( 1970, 1, 1 ).getTimeInMillis() );

		getActivity().startService( fitnessApiIntent );
	}

}
