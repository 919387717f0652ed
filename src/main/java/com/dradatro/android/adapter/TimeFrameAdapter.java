/*
 * Offers four fixed time frames, week, month, year and all, for a spinner-style control: getView
 * shows the chosen label, and getDropDownView shows each label with a go-pro marker. The marker is
 * hidden for the month entry and, in a pro configuration, for every entry. Both views take their
 * text from getTimeFrameLabel by position.
 */
package com.dradatro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.mountainbike.lite.R;

public final class TimeFrameAdapter extends ArrayAdapter
{

	private Context context;
	private LayoutInflater inflater;

	public TimeFrameAdapter(Activity context, int textViewResourceId)
	{
		super(context, R.layout.list_item_time_frame_dropdown);
		this.context = context;
		this.inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount()
	{
		// The count is fixed at four to match the cases in getTimeFrameLabel, independent of any
		// items added to the ArrayAdapter.
		return 4;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_time_frame_dropdown, parent, false);

		View goPro = convertView.findViewById(R.id.list_item_time_frame_go_pro);
		CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.list_item_time_frame_checkbox);

		boolean isUnlocked = false;
		// Position 1 is the month entry, the one frame offered without pro.
		if(ApplicationStatus.getInstance().getProjectConfiguration().isPro() || position == 1)
			isUnlocked = true;

		text.setText(getTimeFrameLabel(position));
		goPro.setVisibility(isUnlocked ? View.GONE : View.VISIBLE);

		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_time_frame, parent, false);
		
		TextView text = (TextView) convertView.findViewById(R.id.list_item_time_frame_text);
		text.setText(getTimeFrameLabel(position));
		
		return convertView;
	}
	
	private String getTimeFrameLabel(int position)
	{
		String s = null;
		
		// Positions outside 0 to 3 return null; getCount keeps positions within that range.
		switch (position)
		{
		case 0:
			s = context.getString(R.string.week);
			break;
		case 1:
			s = context.getString(R.string.month);
			break;
		case 2:
			s = context.getString(R.string.year);
			break;
		case 3:
			s = context.getString(R.string.all);
			break;
		}
		
		return s;
	}

}
