/*
 * Backs a list widget with rows built from Item objects, each showing an optional icon, a title
 * and a subtitle. Callers pass a list to setItems, which replaces the held reference and asks for
 * a redraw; getCount, getItem and getView then read that same list by position. Rows are recycled
 * through a ViewHolder kept as the row view's tag, so child lookups happen once per inflated row.
 * The filter does no narrowing: it only reports the current count and asks for a redraw when that
 * count is positive.
 */
package com.dradatro.android.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;

import java.util.List;

public final class ItemAdapter extends BaseAdapter implements Filterable
{
	private Context context;
	private List<Item> items;

	public ItemAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public final int getCount()
	{
		// Before setItems is first called the list is null, and the widget sees zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position)
	{
		// Hands back the caller's payload rather than the Item wrapper, so selection code receives
		// the object given to Item's constructor.
		return items != null ? items.get(position).payload : null;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder viewHolder = null;
		Item item = items.get(position);

		// A fresh row has its child views looked up once and cached in the tag; a recycled row
		// reuses that cache.
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(AppResources.layout.item_row, null);

			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView)view.findViewById(AppResources.id.item_icon);
			viewHolder.titleView = (TextView)view.findViewById(AppResources.id.item_title);
			viewHolder.subtitleView = (TextView)view.findViewById(AppResources.id.item_subtitle);

			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		// An icon resource of 0 means no icon; INVISIBLE rather than GONE keeps the icon's space,
		// so titles stay aligned across rows.
		if(item.getIconRes() != 0)
		{
			viewHolder.icon.setImageResource(item.getIconRes());
			viewHolder.icon.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.icon.setVisibility(View.INVISIBLE);
		}

		viewHolder.titleView.setText(item.getTitle());
		viewHolder.subtitleView.setText(item.getSubtitle());

		// The check reads back the text view, so a null or empty subtitle both collapse the row to
		// title only; the VISIBLE branch matters because a recycled row may still be GONE from an
		// earlier item.
		if(TextUtils.isEmpty(viewHolder.subtitleView.getText())){
			viewHolder.subtitleView.setVisibility(View.GONE);
		}else{
			viewHolder.subtitleView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public final void setItems(List<Item> items)
	{
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public final Filter getFilter()
	{
		return filter;
	}

	private Filter filter = new Filter()
	{
		@Override
		protected final FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults filterResults = new FilterResults();

			if (constraint != null)
			{
				// With a non-null constraint the count is the full list size; with null it stays 0
				// and publishResults does nothing.
				filterResults.count = getCount();
			}

			return filterResults;
		}

		@Override
		protected final void publishResults(CharSequence constraint, FilterResults results)
		{
			if (results != null && results.count > 0)
			{
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Row model with no setters; the payload is opaque to the adapter and is only returned by
	 * getItem.
	 */
	public static final class Item
	{
		private int iconRes;
		private String title;
		private String subtitle;
		private Object payload;

		public Item(Object payload, int iconRes, String title, String subtitle)
		{
			this.payload = payload;
			this.iconRes = iconRes;
			this.title = title;
			this.subtitle = subtitle;
		}

		public final int getIconRes()
		{
			return iconRes;
		}

		public final String getTitle()
		{
			return title;
		}

		public final String getSubtitle()
		{
			return subtitle;
		}
	}

	static final class ViewHolder
	{
		ImageView icon;
		TextView titleView;
		TextView subtitleView;
	}
}
