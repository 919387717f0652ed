/*
 * Shows a titled list of pro features and reports row taps to a host. Each row has an icon and a
 * label. The static factory stores the features as enum names in the argument bundle, together
 * with a title string resource and an icon color resource. onCreateView reads these back, builds
 * the list adapter and wires clicks. The adapter turns each name back into a feature and asks a
 * per-row item for a lazily built text-and-drawable pair. The host receives taps through Callback,
 * which onAttach looks up on the activity and otherwise on the parent fragment.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.upsell.ProFeature;

import java.util.ArrayList;
import java.util.List;

public class GoProOverviewFragment extends Fragment
{
	/**
	 * Argument keys: newInstance writes all three and onCreateView reads them, so the two places
	 * must stay in step.
	 */
	private static final String ARG_ITEM_TYPES = "itemTypes";
	private static final String ARG_TITLE_RESOURCE = "overviewTitle";
	private static final String ARG_ICON_COLOR = "iconColor";

	@Bind( R.id.fragment_go_pro_overview_list )
	protected ListView itemList;

	@Bind( R.id.fragment_go_pro_overview_title )
	protected TextView title;
	/**
	 * Overwritten from the arguments in onCreateView before it is applied; this initial value is
	 * never passed to the title view by itself.
	 */
	private int titleResource = R.string.pro_feature_invest_yourself;

	/**
	 * Null when neither the activity nor the parent fragment implements Callback, and row taps are
	 * then ignored.
	 */
	private Callback callback;

	private View root;

	/**
	 * Features are stored by enum name so the adapter can rebuild them with ProFeature.valueOf. A
	 * null array leaves the fragment without arguments, so the list stays empty and the title view
	 * keeps what the layout gives it. Calling with no features passes an empty array instead, so
	 * the title and color are still stored and the list has zero rows. Both int parameters are
	 * resource ids, not resolved values.
	 */
	public static GoProOverviewFragment newInstance( int overviewTitle, int iconColor, ProFeature... items )
	{
		GoProOverviewFragment fragment = new GoProOverviewFragment();

		if ( items != null )
		{
			Bundle arguments = new Bundle();
			fragment.setArguments( arguments );

			String[] types = new String[items.length];
			for ( int i = 0, l = items.length; i < l; i++ )
			{
				types[i] = items[i].name();
			}
			arguments.putStringArray( GoProOverviewFragment.ARG_ITEM_TYPES, types );
			arguments.putInt( GoProOverviewFragment.ARG_TITLE_RESOURCE, overviewTitle);
			arguments.putInt( GoProOverviewFragment.ARG_ICON_COLOR, iconColor);
		}

		return fragment;
	}

	/**
	 * Uses the default title string and the white color resource.
	 */
	public static GoProOverviewFragment newInstance( ProFeature... items )
	{
		return newInstance( R.string.pro_feature_invest_yourself, R.color.white ,items );
	}

	public GoProOverviewFragment()
	{
		super();
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );

		// The activity takes precedence; the parent fragment is only checked when the activity
		// does not implement Callback.
		if ( activity instanceof Callback )
		{
			callback = (Callback) activity;
		}
		else
		{
			Fragment parent = getParentFragment();
			if ( parent != null )
			{
				if ( parent instanceof Callback )
				{
					callback = (Callback) getParentFragment();
				}
			}
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		root = inflater.inflate( R.layout.fragment_go_pro_overview, container, false );
		ButterKnife.bind( this, root );
		Bundle arguments = getArguments();
		// Everything below tolerates a missing bundle: without it there are no types, so no
		// adapter or click listener is set.
		String[] types = ( arguments ==null ? null : arguments.getStringArray( GoProOverviewFragment.ARG_ITEM_TYPES ) );
		// A color resource id, resolved with ContextCompat.getColor wherever it is used; it
		// defaults to white when no color argument exists.
		int color = R.color.white;
		if(arguments != null && arguments.containsKey( ARG_ICON_COLOR))
		{
			color = arguments.getInt(ARG_ICON_COLOR);
		}
		if ( types != null )
		{
			GoProListAdapter adapter = new GoProListAdapter(color, types );

			// The title is only changed when both the feature list and the title argument are
			// present, which newInstance always stores together.
			if(arguments != null && arguments.containsKey( GoProOverviewFragment.ARG_TITLE_RESOURCE))
			{
				titleResource = arguments.getInt( GoProOverviewFragment.ARG_TITLE_RESOURCE );
				title.setText(titleResource);
				title.setTextColor(ContextCompat.getColor(getContext(), color));
			}

			itemList.setAdapter( adapter );
			itemList.setOnItemClickListener( new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
				{
					if ( callback != null )
					{
						// Passes the row position, which equals the index of the feature in the
						// array given to newInstance because the adapter keeps that order.
						callback.onItemClicked(position);
					}
				}
			} );
		}

		return root;
	}

	@Override
	public void onDestroyView()
	{
		// Drops the bound views so the fragment does not keep them after its view is gone; the
		// next onCreateView binds them again.
		ButterKnife.unbind( this );

		super.onDestroyView();
	}

	/**
	 * Fixed screen name, independent of the arguments.
	 */
	public String getGoProScreenName()
	{
		return "overview";
	}

	private final class GoProListAdapter extends BaseAdapter
	{
		private final class ViewHolder
		{
			private ImageView img;
			private TextView txt;
		}

		/**
		 * One entry per name, in argument order; duplicate names get separate entries and rows.
		 */
		private final List< GoProOverviewItem > types = new ArrayList< GoProOverviewItem >();
		private LayoutInflater inflater;
		private int fillColor = R.color.white;

		public GoProListAdapter(int fillColor, String... types )
		{
			for ( String type : types )
			{
				// valueOf throws IllegalArgumentException for a name with no matching ProFeature
				// constant, so names must come from the same enum, as newInstance writes them.
				this.types.add( new GoProOverviewItem( ProFeature.valueOf( type ) ) );
			}
			this.fillColor = fillColor;
		}

		@Override
		public final View getView( int position, View convertView, ViewGroup parent )
		{
			Context context = getActivity();
			ViewHolder holder = null;
			// Text color and icon tint are applied only when a row is first inflated; recycled
			// rows keep them, which works because fillColor is fixed for the adapter's lifetime.
			if ( convertView == null )
			{
				if ( inflater == null )
				{
					inflater = LayoutInflater.from( context.getApplicationContext() );
				}
				convertView = inflater.inflate( R.layout.list_item_go_pro_bolt, null );

				holder = new ViewHolder();
				convertView.setTag( holder );

				holder.img = (ImageView) convertView.findViewById( R.id.list_item_go_pro_bolt_img );
				holder.txt = (TextView) convertView.findViewById( R.id.list_item_go_pro_bolt_txt );
				holder.txt.setTextColor(ContextCompat.getColor(GoProOverviewFragment.this.getContext(), fillColor));
				holder.img.setColorFilter(ContextCompat.getColor(GoProOverviewFragment.this.getContext(), fillColor), PorterDuff.Mode.SRC_ATOP);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Text and drawable come from the item's cached bean, so the resources are loaded once
			// per item and reused each time the row is shown again.
			GoProOverviewItem.GoProOverviewBean item = types.get( position ).getBean( context );

			holder.img.setImageDrawable( item.drawable );
			holder.txt.setText( item.text );

			return convertView;
		}


		@Override
		public final long getItemId( int position )
		{
			// The id is the feature's ordinal, but the fragment's click listener forwards the
			// position, not this id.
			return types.get( position ).type.ordinal();
		}

		@Override
		public final Object getItem( int position )
		{
			return types.get( position );
		}

		@Override
		public final int getCount()
		{
			return types.size();
		}

	}

	/**
	 * Wraps one feature and caches its display data after first use.
	 */
	private static final class GoProOverviewItem
	{
		private final ProFeature type;
		private GoProOverviewBean bean;

		private GoProOverviewItem( ProFeature type )
		{
			super();
			this.type = type;
		}

		/**
		 * Builds the bean on the first call and returns the same instance afterwards, so the
		 * context passed in the first call determines the resolved text and drawable. Example: an
		 * autopause row loads the auto pause string and icon once, and scrolling it back into view
		 * reuses them.
		 */
		private GoProOverviewBean getBean( Context context )
		{
			if ( bean == null )
			{
				switch ( type )
				{
					case advancedSplitTable:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_advanced_split_table, R.drawable.ic_pace_table, context );
						break;
					}
					case advancedStatistics:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_advanced_statistics_on_history, R.drawable.ic_statistics, context );
						break;
					}
					case autopause:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_auto_pause, R.drawable.ic_auto_pause, context );
						break;
					}
					case coloredTraces:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_colored_traces, R.drawable.ic_colored_traces, context );
						break;
					}
					case distanceDurationGoals:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_distance_and_duration_goals, R.drawable.ic_workout_distance_duration,
								context );
						break;
					}
					case earthView:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_earth_view, R.drawable.ic_action_earthview, context );
						break;
					}
					case historyFilter:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_history_filter, R.drawable.ic_calendar, context );
						break;
					}
					case hrMeasurement:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_heart_rate_measurement, R.drawable.ic_values_heartrate, context );
						break;
					}
					case hydration:
					{
						bean = new GoProOverviewBean( R.string.dehydration, R.drawable.ic_values_dehydration, context );
						break;
					}
					case intervalTraining:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_interval_training, R.drawable.ic_workout_interval_training, context );
						break;
					}
					case moreActivityValues:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_more_activity_values, R.drawable.ic_values_more, context );
						break;
					}
					case noAds:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_no_ads, R.drawable.ic_no_ad, context );
						break;
					}
					case powersong:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_powersong, R.drawable.ic_music_powersong, context );
						break;
					}
					case routes:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_routes, R.drawable.ic_routes, context );
						break;
					}
					case smartwatchConnect:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_smartwatch_connection, R.drawable.ic_connect_smartwatch, context );
						break;
					}
					case targetPaceWorkout:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_target_pace_workout, R.drawable.ic_values_pace, context );
						break;
					}
					case ghostRun:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_ghost_run, R.drawable.ic_muscle, context );
						break;
					}
					case voiceCoach:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_voice_coach, R.drawable.ic_voice_feedback, context );
						break;
					}
					case calorieWorkouts:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_calories_workout, R.drawable.ic_values_calories, context );
						break;
					}
					case gradient:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_gradient, R.drawable.ic_grade, context );
						break;
					}
					case cadence:
					{
						bean = new GoProOverviewBean( R.string.pro_feature_cadence, R.drawable.ic_values_cadence, context );
						break;
					}
					// Any feature without its own case falls back to the generic go-pro text and
					// icon.
					default:
					{
						bean = new GoProOverviewBean( R.string.go_pro, R.drawable.ic_go_pro, context );
					}
				}
			}
			return bean;
		}

		private static final class GoProOverviewBean
		{
			private final String text;
			private final Drawable drawable;

			/**
			 * Resolves both resources at once, so the bean holds ready-to-show values and needs no
			 * context later.
			 */
			private GoProOverviewBean( int textResource, int drawableResource, Context context )
			{
				super();
				text = context.getString( textResource );
				drawable = context.getResources().getDrawable( drawableResource );
			}

		}

	}

	/**
	 * Implemented by the hosting activity or parent fragment to react to row taps.
	 */
	public static interface Callback
	{
		public void onItemClicked( int position );
	}

}
