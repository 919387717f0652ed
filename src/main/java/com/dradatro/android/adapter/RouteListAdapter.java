/*
 * Fills a list of routes, one row per RouteViewModel, and adds a trailing "loading more" row while
 * fewer routes are held than the total set by setTotalCount. That footer rule is shared by
 * getCount, getView, getItem and getItemId. Callers replace or extend the list with setRoutes and
 * addRoutes, and both notify the list. Each row shows name, distance, elevation gain, a tinted
 * sport-type icon, rating, the distance from the given location to the route's first point and,
 * when enabled, a letter from A to J. Static map images are requested only after the first row's
 * map view has been laid out and its size is known; from then on every row is bound with that
 * size.
 */
package com.dradatro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.ELEVATIONFORMAT;
import com.dradatro.android.viewmodel.converter.SPORTTYPEIMAGESWITCH;

import java.util.ArrayList;
import java.util.List;

public final class RouteListAdapter extends BaseAdapter
{
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; getView stores
	 * it as the row view's tag.
	 */
	static final class RouteViewHolder
	{
		ImageView mapView;
		TextView nameView;
		TextView distanceView;
		TextView elevationView;
		ImageView sportTypeView;
		RatingBar ratingBar;
		TextView distanceToStartView;
		TextView letterView;

		public RouteViewHolder(View v)
		{
			this.mapView = (ImageView) v.findViewById(R.id.list_item_route_map);
			this.nameView = (TextView) v.findViewById(R.id.list_item_route_name);
			this.distanceView = (TextView) v.findViewById(R.id.list_item_route_distance);
			this.elevationView = (TextView) v.findViewById(R.id.list_item_route_elevation);
			this.sportTypeView = (ImageView) v.findViewById(R.id.list_item_route_sporttype);
			this.ratingBar = (RatingBar) v.findViewById(R.id.list_item_route_rating);
			this.distanceToStartView = (TextView) v.findViewById(R.id.list_item_route_distance_to_start);
			this.letterView = (TextView) v.findViewById(R.id.list_item_route_letter);
		}
	}


	private final Context context;
	private List<RouteViewModel> routes;
	private final long selectedInternalId;
	/**
	 * Pixel size of the map image view, zero until the first row's map view reports a width in
	 * onGlobalLayout; map images are loaded only when the width is non-zero.
	 */
	private int mapWidth, mapHeight;
	private boolean lettersEnabled = false;
	/**
	 * Letters for the first ten positions; rows from index 10 on get no letter.
	 */
	private static final char[] LETTERS = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J'};
	/**
	 * Footer row shown while more routes remain; it carries no tag, which is how getView keeps it
	 * from being reused as a route row.
	 */
	private TextView loadingView;

	/**
	 * Total number of routes available, zero meaning unknown; while routes.size() is below it, one
	 * extra footer row is counted.
	 */
	private int totalCount = 0;

	private final Location location;

	/**
	 * The location may be null, in which case the distance-to-start text stays empty; a
	 * selectedInternalId of 0 marks no route as selected.
	 */
	public RouteListAdapter(Activity context, Location location, long selectedInternalId)
	{
		this.context = context;
		this.location = location;
		this.selectedInternalId = selectedInternalId;
		this.routes = new ArrayList<RouteViewModel>();

		loadingView = new TextView(this.context);
		loadingView.setText(R.string.loading_more);
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void enableLetters(boolean enable)
	{
		this.lettersEnabled = enable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		RouteViewHolder holder;
		
		// The last position is the footer only while more routes are expected: with 20 routes and
		// a total of 50, getCount is 21 and position 20 gets loadingView.
		if (position == getCount() - 1 && totalCount > 0 && routes.size() < totalCount)
		{
			view = loadingView;
		}
		else
		{
			// A recycled view without a tag is the loading footer, so it is not reused here and a
			// fresh row is inflated instead.
			if(convertView != null && convertView.getTag() != null)
			{
				view = convertView;
				holder = (RouteViewHolder) view.getTag();
			}
			else
			{
				view = LayoutInflater.from(context).inflate(R.layout.list_item_route, parent, false);
				holder = new RouteViewHolder(view);
				view.setTag(holder);
			}

			RouteViewModel viewModel = routes.get(position);

			final boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

			final String distanceString = WorkoutResourceMapper.formatDistanceWithUnit((float) viewModel.getDistance(), 1, context);
			String distanceToStartString = "";

			if (location != null)
			{
				final float firstLatitude = viewModel.getFirstLatitude();
				final float firstLongitude = viewModel.getFirstLongitude();
				// Built only to hold the route's first point for the distance computation; the
				// provider name plays no part.
				Location l = new Location("");
				l.setLatitude(firstLatitude);
				l.setLongitude(firstLongitude);

				int distance = (int) LocationDistanceUtil.getDistance(location, l);

				distanceToStartString = getDistanceWithUnit(context, distance, isMetric);
			}
			
			final String elevationString = WorkoutResourceMapper.formatAltitudeWithUnit(viewModel.getElevationGain(), context);

			String sportTypeKey = SPORTTYPEIMAGESWITCH.forwardToOtherSportType(viewModel.getSportTypeId() + "");
			// getIdentifier returns 0 when no drawable of that name exists, which is why a
			// fallback id follows.
			int imageRessourceId = context.getResources().getIdentifier("sporttype" + sportTypeKey, "drawable", context.getPackageName());

			int defaultImageResourceId = R.drawable.sporttype5;
			if (imageRessourceId == 0)
			{
				imageRessourceId = defaultImageResourceId;
			}
			Drawable sportTypeDrawable = context.getResources().getDrawable(imageRessourceId);
			// mutate gives this drawable its own state, so the colour filter does not tint other
			// uses of the same resource.
			sportTypeDrawable.mutate();
			sportTypeDrawable.setColorFilter(0xff333333, PorterDuff.Mode.SRC_ATOP);

			// Once the map size is known every row loads its static map through Glide; before
			// that, only row 0 registers a layout listener to measure it.
			if (mapWidth > 0)
				Glide.with(context).load(viewModel.getStaticMapUrl(context,  mapWidth,mapHeight,1)).into(holder.mapView);
			else if (position == 0)
			{
                final RouteViewHolder holderReference = holder;
				holder.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout()
							{
								// The listener can fire before the view has a width, so it stays
								// registered until a positive width is seen. It then removes
								// itself and, if no size was stored yet, records the size and
								// calls notifyDataSetChanged so all rows bind again and load their
								// maps.
								if (holderReference.mapView.getWidth() > 0)
								{
									holderReference.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

									if (mapWidth == 0)
									{
										mapWidth = holderReference.mapView.getWidth();
										mapHeight = holderReference.mapView.getHeight();
										notifyDataSetChanged();
									}
								}
							}
                        }
				);
			}

			holder.nameView.setText(viewModel.getName());
			holder.distanceView.setText(distanceString);
			holder.elevationView.setText(elevationString);
			holder.sportTypeView.setImageDrawable(sportTypeDrawable);
			// An id of 0 never counts as selected, even if a route has internal id 0.
			boolean selected = selectedInternalId != 0 && selectedInternalId == viewModel.getInternalId();
			holder.nameView.setTextColor(holder.nameView.getResources().getColor(selected ? R.color.primary : R.color.text_color_primary));
			holder.ratingBar.setRating(viewModel.getCommunityRating());
			holder.distanceToStartView.setText(distanceToStartString);
			
			// Letters show only for the first LETTERS.length positions. Other rows, and all rows
			// when letters are off, hide the view so a recycled row does not keep an old letter.
			if (lettersEnabled && position < LETTERS.length)
			{
				holder.letterView.setVisibility(View.VISIBLE);
				holder.letterView.setText(String.valueOf(LETTERS[position]));
			}
			else
			{
				holder.letterView.setVisibility(View.GONE);
			}
		}
		
		return view;
	}

	/**
	 * Distance is in metres and is capped at 500 km (metric) or 804672 m, which is 500 miles
	 * (imperial); a "> " prefix marks a capped value. Both systems switch to the large unit from
	 * 1000 m: 1500 m gives 1500/1000 = 1, and 1/1.609344 is above zero. At 999 m the division
	 * gives 0, so the text falls back to metres or feet through ELEVATIONFORMAT.
	 */
	private String getDistanceWithUnit(Context context, int distance, boolean isMetric)
	{
		String text = "";
		int maxDistance;
		boolean showKilometers;
		boolean showMore = false;

		if (isMetric)
		{
			showKilometers = distance / 1000 > 0;
			maxDistance = 500000; // 500km
			if (distance >= maxDistance)
			{
				distance = maxDistance;
				showMore = true;
			}
		}
		else
		{
			showKilometers = ((float) (distance / 1000)) / 1.609344f > 0;
			maxDistance = 804672; // 500mi
			if (distance >= maxDistance)
			{
				distance = maxDistance;
				showMore = true;
			}
		}

		if (showMore)
			text += "> ";

		if (showKilometers)
			text += DISTANCEFORMAT.formatValue(distance, isMetric, 0, 0).toString();
		else
			text += ELEVATIONFORMAT.formatValue(distance, isMetric).toString();

		text += " ";

		if (showKilometers)
			text += isMetric ? context.getString(com.dradatro.android.remoteControl.R.string.km_short) : context.getString(com.dradatro.android.remoteControl.R.string.miles_short);
		else
			text += isMetric ? context.getString(com.dradatro.android.remoteControl.R.string.meter_short) : context.getString(com.dradatro.android.remoteControl.R.string.feet_short);

		return text;
	}


	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	@Override
	public int getCount()
	{
		// Adds one for the loading footer while the held routes are fewer than a known positive
		// total.
		return totalCount > 0 && routes.size() < totalCount ? routes.size() + 1 : routes.size();
	}

	@Override
	public Object getItem(int position)
	{
		// The footer position has no model, so it yields null here and id 0 in getItemId.
		return position < routes.size() ? routes.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position < routes.size() ? routes.get(position).getInternalId() : 0;
	}
	
	public void setRoutes(List<RouteViewModel> routes)
	{
		// Clearing first and then going through addRoutes means a replacement triggers exactly one
		// notifyDataSetChanged.
		this.routes.clear();
		
		addRoutes(routes);
	}
	
	public void addRoutes(List<RouteViewModel> routes)
	{
		this.routes.addAll(routes);
		notifyDataSetChanged();
	}
}
