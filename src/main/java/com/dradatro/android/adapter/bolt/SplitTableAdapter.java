/*
 * Feeds a ListView with one row per finished split, showing either speed or pace with an indicator
 * scaled between the list's extremes. The constructor scans the splits once. It keeps the extremes
 * of splits flagged isMinMaxValid apart from wider extremes, then derives the range and average
 * level that getView reads for every row. valueToLevel places an in-range value between levels
 * 2000 and 10000. A last split without the flag is drawn grey with an empty indicator.
 */
package com.dradatro.android.adapter.bolt;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.ProgressIndicatorView;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.FormatUtils;

import java.util.List;

public final class SplitTableAdapter extends ArrayAdapter<SplitItem> implements AdapterView.OnItemSelectedListener {
	private final LayoutInflater inflater;
	private final List<SplitItem> splits;
	private final SplitValueType valueType;
	private final float fastestValue;
	private float slowestValue;
	private float minValue;
	private float maxValue;
	private float averageLevel;
	private float valueRange;
	private final boolean showHeartRate;
	private boolean showExtremes;
	private boolean lastSplitValid;
	private int selectedIndex;
	private int groupMode;
	private final Activity activity;

	public enum SplitValueType {
		SPEED, PACE
	}

    public enum SplitGroupMode {
		DISTANCE, DURATION
    }

	static class ViewHolder {
		@Bind(R.id.list_item_split_table_split_number)
		public TextView splitNumber;
		@Bind(R.id.list_item_split_table_split_time)
		public TextView splitTime;
		@Bind(R.id.list_item_split_table_split_time_indicator)
		public View splitTimeIndicator;
		@Bind(R.id.list_item_split_table_split_fastest)
		public ColoredImageView splitTimeFastest;
		@Bind(R.id.list_item_split_table_split_slowest)
		public ColoredImageView splitTimeSlowest;
		@Bind(R.id.list_item_split_table_split_elevation_gain)
		public TextView elevationGain;
		@Bind(R.id.list_item_split_table_split_elevation_loss)
		public TextView elevationLoss;
		@Bind(R.id.list_item_split_table_split_heartrate)
		public TextView heartrate;
		@Bind(R.id.list_item_split_table_avg_indicator)
		public ProgressIndicatorView avgIndicator;
	}

	public SplitTableAdapter(Activity context, List<SplitItem> splits, boolean showHeartRate, SplitValueType valueType, float averageValue, int groupMode) {
		super(context, 0, splits);

		this.activity = context;
		this.inflater = activity.getLayoutInflater();
		this.valueType = valueType;
		this.splits = splits;

		float currentFastest = -1.0f;
		float currentSlowest = -1.0f;
		float currentMinValue = -1.0f;
		float currentMaxValue = -1.0f;

		// currentMaxValue and currentMinValue follow flagged splits only. currentSlowest and
		// currentFastest restart at each new flagged extreme, then follow unflagged values beyond
		// it. Example: flagged 5, unflagged 9, flagged 7 ends with max 7 and slowest 7, because
		// the flagged 7 discards the 9. The flagged pair stays -1 if no split is flagged.
		for (int i = 0; i < splits.size(); i++) {
			SplitItem splitItem = splits.get(i);
			float splitValue = getValue(splitItem);

			if (i == splits.size()-1) {
				this.lastSplitValid = splitItem.isMinMaxValid;
			}

			// Find max. Valid values are preferred. Reset values when a new, valid max is discovered.
			if(splitItem.isMinMaxValid && (splitValue > currentMaxValue || currentMaxValue == -1.0f)){
				currentMaxValue = splitValue;
				currentSlowest = splitValue;
			} else if(!splitItem.isMinMaxValid && (splitValue > currentSlowest || currentSlowest == -1.0f)){
				currentSlowest = splitValue;
			}

			// Find min. Valid values are preferred. Reset values when a new, valid min is discovered.
			if(splitItem.isMinMaxValid && (splitValue < currentMinValue || currentMinValue == -1.0f)){
				currentMinValue = splitValue;
				currentFastest = splitValue;
			} else if(!splitItem.isMinMaxValid && (splitValue < currentFastest || currentFastest == -1.0f)){
				currentFastest = splitValue;
			}
		}

		// slowestValue and fastestValue take the flagged extremes, and minValue and maxValue take
		// the wider ones. For PACE both pairs are swapped, so minValue holds the largest pace.
		if (valueType == SplitValueType.SPEED) {
			this.fastestValue = currentMinValue;
			this.slowestValue = currentMaxValue;
			this.minValue = currentFastest;
			this.maxValue = currentSlowest;
		} else {
			this.fastestValue = currentMaxValue;
			this.slowestValue = currentMinValue;
			this.minValue = currentSlowest;
			this.maxValue = currentFastest;
		}
		this.valueRange = Math.abs(this.maxValue-this.minValue);

		this.showHeartRate = showHeartRate;
		// This must follow the assignments above, because valueToLevel reads minValue, maxValue
		// and valueRange. Dividing by 10000 turns the level into a fraction between 0.2 and 1.0
		// for an in-range average.
		this.averageLevel = (float) valueToLevel(averageValue)/10000.0f;
		// A last split without the flag does not count, so three splits are needed instead of two.
		if(this.lastSplitValid){
			this.showExtremes = splits.size() >= 2;
		} else {
			this.showExtremes = splits.size() > 2;
		}

		// -1 matches no position, so no row gets the selection colour.
		this.selectedIndex = -1;
		this.groupMode = groupMode;
	}

	private float getValue(SplitItem splitItem) {
		return valueType == SplitValueType.SPEED ? splitItem.speed : splitItem.pace;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewHolder;
		if (view == null) {
			view = this.inflater.inflate(R.layout.list_item_split_table, parent, false);
			viewHolder = new ViewHolder();
			ButterKnife.bind(viewHolder, view);
			view.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) view.getTag();

        SplitItem splitItem = splits.get(position);
	    // 0 and 1 are the ordinals of DISTANCE and DURATION in SplitGroupMode.
	    if (this.groupMode == 0) {
            viewHolder.splitNumber.setText(FormatUtils.formatDistance(splitItem.getOverallDistance(), 1));
	    } else if (this.groupMode == 1) {
	        viewHolder.splitNumber.setText(FormatUtils.formatDuration(splitItem.overallDuration, true));
	    }

		if (valueType == SplitValueType.PACE) {
			String splitTime = FormatUtils.formatPace(getValue(splitItem));
			viewHolder.splitTime.setText(splitTime);
		}
		if (valueType == SplitValueType.SPEED) {
			String splitTime = FormatUtils.formatSpeedWithUnit(getValue(splitItem), getContext());
			viewHolder.splitTime.setText(splitTime);
		}

		viewHolder.avgIndicator.setProgress(averageLevel);

		viewHolder.splitTimeIndicator.getBackground().setLevel(valueToLevel(getValue(splitItem)));
		// A last split without the flag gets level 0 in place of its computed level.
		if(!this.lastSplitValid && position == splits.size()-1){
			viewHolder.splitTimeIndicator.getBackground().setLevel(0);
		}

		float splitValue = getValue(splitItem);
		// splitTimeFastest appears on rows equal to slowestValue and splitTimeSlowest on rows
		// equal to fastestValue. Tied rows are all marked.
		viewHolder.splitTimeFastest.setVisibility(splitValue == this.slowestValue && showExtremes ? View.VISIBLE : View.GONE);
		viewHolder.splitTimeSlowest.setVisibility(splitValue == this.fastestValue && showExtremes ? View.VISIBLE : View.GONE);

		viewHolder.elevationGain.setText(FormatUtils.formatAltitudeWithUnit(splitItem.elevationGain, this.activity));
		viewHolder.elevationLoss.setText(FormatUtils.formatAltitudeWithUnit(splitItem.elevationLoss, this.activity));
		if(this.showHeartRate){
			viewHolder.heartrate.setText(FormatUtils.formatHeartRate(splitItem.heartRate));
			viewHolder.heartrate.setVisibility(View.VISIBLE);
		}

		// Every branch sets a colour, so a recycled row never keeps the previous row's background.
		if(position == this.selectedIndex){
			view.setBackgroundColor(Color.rgb(255, 255, 200));
		} else if(!this.lastSplitValid && position == splits.size()-1){
			view.setBackgroundColor(Color.LTGRAY);
		} else {
			if(position%2 == 0){
				view.setBackgroundColor(Color.TRANSPARENT);
			} else {
				view.setBackgroundColor(0xaaffffff);
			}
		}
		return view;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Maps a value linearly from 2000 to 10000 across valueRange, counted from minValue for SPEED
	 * and from maxValue, the smallest pace, for PACE. Example: with SPEED between 10 and 30, the
	 * value 20 gives 10/20 × 8000 + 2000 = 6000. If the range is 0, a value at the extreme gives
	 * 0/0, which is NaN, and the int cast turns it into 0.
	 */
	private int valueToLevel(Float value) {
		if(valueType == SplitValueType.SPEED){
			return (int)((value-minValue)/this.valueRange*8000+2000);
		} else {
			return (int)((value-this.maxValue)/this.valueRange*8000+2000);
		}
	}
}
