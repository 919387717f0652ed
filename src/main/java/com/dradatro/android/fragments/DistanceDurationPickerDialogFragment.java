/*
 * Shows a two-tab dialog for entering a session's duration (hours, minutes, seconds) and distance
 * (a major and a minor part, in kilometres and metres or in miles and hundredths). The tabs are
 * pages of a ViewPager whose pages are built by createDurationView and createDistanceView, and
 * each of these assigns the NumberPicker fields. The OK handler reads those pickers, converts the
 * entries to milliseconds and metres, and sends them through the ResultReceiver. If either
 * converted value is zero, the dialog stays open and shows a toast. The receiver goes into the
 * saved state so it can be restored when the dialog is recreated.
 */
package com.dradatro.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradatro.android.common.ui.view.PagerSlidingTabStrip;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("ValidFragment")
public final class DistanceDurationPickerDialogFragment extends DialogFragment
{
	/**
	 * Read from user settings at construction; it selects the units, the major-distance limit and
	 * the minor-value labels.
	 */
	private final boolean isMetric;
	/**
	 * Upper bound for the major picker: 500 km when metric, 310 miles otherwise.
	 */
	private final int maxMajorDistance;
	/**
	 * Twenty labels in 50-metre steps, 0 to 950; the minor picker index times 50 gives the metres
	 * shown.
	 */
	private final static String[] meterValues;
	/**
	 * Twenty labels in 0.05-mile steps written as two-digit hundredths, so index 1 reads "05"
	 * after the decimal comma.
	 */
	private final static String[] hundredthMileValues;
	/**
	 * These five pickers are null until the pager creates their pages; the OK handler reads all of
	 * them.
	 */
	private NumberPicker hoursPicker;
	private NumberPicker majorDistancePicker;
	private NumberPicker minorDistancePicker;
	private NumberPicker minutesPicker;
	private NumberPicker secondsPicker;
	/**
	 * Set by newInstance or restored from saved state in onCreateDialog.
	 */
	private ResultReceiver receiver;
	
	static
	{
		meterValues = new String[20];
		meterValues[0] = "0";
		meterValues[1] = "50";
		meterValues[2] = "100";
		meterValues[3] = "150";
		meterValues[4] = "200";
		meterValues[5] = "250";
		meterValues[6] = "300";
		meterValues[7] = "350";
		meterValues[8] = "400";
		meterValues[9] = "450";
		meterValues[10] = "500";
		meterValues[11] = "550";
		meterValues[12] = "600";
		meterValues[13] = "650";
		meterValues[14] = "700";
		meterValues[15] = "750";
		meterValues[16] = "800";
		meterValues[17] = "850";
		meterValues[18] = "900";
		meterValues[19] = "950";
		hundredthMileValues = new String[20];
		hundredthMileValues[0] = "0";
		hundredthMileValues[1] = "05";
		hundredthMileValues[2] = "10";
		hundredthMileValues[3] = "15";
		hundredthMileValues[4] = "20";
		hundredthMileValues[5] = "25";
		hundredthMileValues[6] = "30";
		hundredthMileValues[7] = "35";
		hundredthMileValues[8] = "40";
		hundredthMileValues[9] = "45";
		hundredthMileValues[10] = "50";
		hundredthMileValues[11] = "55";
		hundredthMileValues[12] = "60";
		hundredthMileValues[13] = "65";
		hundredthMileValues[14] = "70";
		hundredthMileValues[15] = "75";
		hundredthMileValues[16] = "80";
		hundredthMileValues[17] = "85";
		hundredthMileValues[18] = "90";
		hundredthMileValues[19] = "95";
	}

	/**
	 * The start values go into the arguments and are read back when each page is built; the
	 * receiver stays in a field.
	 */
	public static DistanceDurationPickerDialogFragment newInstance(ResultReceiver handler, int majorDistance, int minorDistance, int hours, int minutes, int seconds)
	{
		DistanceDurationPickerDialogFragment dialog = new DistanceDurationPickerDialogFragment();
		dialog.receiver = handler;
		Bundle arguments = new Bundle();
		arguments.putInt("majorValue", majorDistance);
		arguments.putInt("minorValue", minorDistance);
		arguments.putInt("hours", hours);
		arguments.putInt("minutes", minutes);
		arguments.putInt("seconds", seconds);
		dialog.setArguments(arguments);
		return dialog;
	}

	/**
	 * Every instance, including one recreated by the system, reads the current unit setting here.
	 */
	public DistanceDurationPickerDialogFragment()
	{
		this.isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
		this.maxMajorDistance = isMetric ? 500 : 310;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Restores the receiver that onSaveInstanceState stored, since a recreated fragment does
		// not go through newInstance.
		if((savedInstanceState != null) && (savedInstanceState.containsKey("receiver")))
		{
			this.receiver = (ResultReceiver) savedInstanceState.getParcelable("receiver");
		}

		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		View view = inflater.inflate(R.layout.fragment_session_distance_duration_picker, null);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.fragment_session_distance_duration_picker_tabs);
		ViewPager pager = (ViewPager) view.findViewById(R.id.fragment_session_distance_duration_picker_pager);
		
		// Position 0 is the duration page and position 1 the distance page; building a page also
		// assigns the picker fields used by the OK handler.
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return (view == object);
			}
			
			@Override
			public Object instantiateItem(View container, int position)
			{
				View v = null; 
				if (position == 0)
				{
					v = createDurationView();
				}
				else
				{
					v = createDistanceView();
				}
				((ViewPager) container).addView(v, 0);
				return v;
			}
			
			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView((View) object);
			}
			
			@Override
			public CharSequence getPageTitle(int position)
			{
				// Tab labels for the two pages; any other position falls back to the base class.
				return position == 0 ? getString(R.string.duration) : position == 1 ? getString(R.string.distance) : super.getPageTitle(position);
			}
			
			@Override
			public int getCount()
			{
				return 2;
			}
		});
		// Binds the tab strip to the pager so the tabs show getPageTitle and switch pages.
		tabs.setViewPager(pager);
		
		final AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
				.setTitle(R.string.distance_and_time) //
				.setView(view) //
				.setPositiveButton(android.R.string.ok, null) //
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public final void onShow(DialogInterface dialogInterface)
			{
				// Replacing the button's own click listener lets the handler keep the dialog open
				// when it shows the toast; it calls dismiss only on valid input.
				dialog.getButton(-1).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(View view)
					{
						// The text of each picker's edit field is read, so for the minor picker
						// this is the shown label such as "550" or "05" rather than the index.
						String majorDistanceEntry = majorDistancePicker.getEditTextView().getText().toString();
						String minorDistanceEntry = minorDistancePicker.getEditTextView().getText().toString();
						int majorDistanceInt = 0;
						if ((majorDistanceEntry != null) && (majorDistanceEntry.length() != 0))
						{
							majorDistanceInt = Integer.parseInt(majorDistanceEntry);
							majorDistanceInt = Math.min(majorDistanceInt, maxMajorDistance);
							majorDistanceInt = Math.max(majorDistanceInt, 0);
						}
						
						float distance = 0.0f;
						if (isMetric)
						{
							if ((minorDistanceEntry != null) && (minorDistanceEntry.length() != 0))
							{
								int minorDistanceInt = Integer.parseInt(minorDistanceEntry);
								// Metric example: major 12 and minor text "550" give 12 * 1000 +
								// 550 = 12550 metres. If the minor text is empty, distance stays
								// 0.
								distance = (majorDistanceInt * 1000.0f) + minorDistanceInt; // distance in meters output
							}
						}
						else
						{
							if ((minorDistanceEntry != null) && (minorDistanceEntry.length() != 0))
							{
								int minorDistanceInt = Integer.parseInt(minorDistanceEntry);
								// Imperial example: major 3 and minor text "25" give (3 + 0.25) *
								// 1.6093440006146922 * 1000 ≈ 5230.4 metres.
								distance = (float) ((majorDistanceInt + (minorDistanceInt/100.0f)) * 1.6093440006146922) * 1000.0f; // distance in meters output
							}
						}

						String hoursString = hoursPicker.getEditTextView().getText().toString();
						String minutesString = minutesPicker.getEditTextView().getText().toString();
						String secondsString = secondsPicker.getEditTextView().getText().toString();
						int hoursInt = 0;
						if ((hoursString != null) && (hoursString.length() != 0))
						{
							hoursInt = Integer.parseInt(hoursString);
							hoursInt = Math.min(hoursInt, 23);
							hoursInt = Math.max(hoursInt, 0);
						}
						int minutesInt = 0;
						if ((minutesString != null) && (minutesString.length() != 0))
						{
							minutesInt = Integer.parseInt(minutesString);
							minutesInt = Math.min(minutesInt, 59);
							minutesInt = Math.max(minutesInt, 0);
						}
						int secondsInt = 0;
						if ((minutesString != null) && (secondsString.length() != 0))
						{
							secondsInt = Integer.parseInt(secondsString);
							secondsInt = Math.min(secondsInt, 59);
							secondsInt = Math.max(secondsInt, 0);
						}
						// Example: 1 h 2 min 3 s gives 3600000 + 120000 + 3000 = 3723000 ms; the
						// largest value, 23:59:59, is 86399000 and fits in an int.
						long duration = (hoursInt * 60 * 60 * 1000L) + (minutesInt * 60 * 1000L) + (secondsInt * 1000L);

						// Both the duration and the distance must be non-zero for the result to be
						// sent.
						if(duration != 0 && distance != 0.0f )
						{
							Bundle resultData = new Bundle();
							// Duration is sent in milliseconds and distance in metres.
							resultData.putInt("duration", (int) duration);
							resultData.putFloat("distance", distance);
							receiver.send(Activity.RESULT_OK, resultData);
							dialog.dismiss();
						}
						else
						{
							Toast.makeText(getActivity(), R.string.please_select_valid_values, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setInverseBackgroundForced(true);

		return dialog;
	}

	/**
	 * Builds the distance page and assigns majorDistancePicker and minorDistancePicker.
	 */
	protected final View createDistanceView()
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.fragment_distance_picker, null);
		
		Bundle arguments = getArguments();
		int majorDistance = arguments.getInt("majorValue");
		int minorDistance = arguments.getInt("minorValue");

		majorDistancePicker = (NumberPicker) view.findViewById(R.id.major_distance_number_picker);
		minorDistancePicker = (NumberPicker) view.findViewById(R.id.minor_distance_number_picker);
		TextView majorUnit = (TextView) view.findViewById(R.id.major_distance_number_picker_unit);
		TextView minorUnit = (TextView) view.findViewById(R.id.minor_distance_number_picker_unit);
		
		// In imperial mode the major unit is a comma, so the two pickers read together as a
		// decimal number of miles.
		majorUnit.setText(this.isMetric ? getString(com.dradatro.android.remoteControl.R.string.km_short) : ",");
		minorUnit.setText(this.isMetric ? getString(com.dradatro.android.remoteControl.R.string.meter_short) : getString(com.dradatro.android.remoteControl.R.string.miles_short));		
		majorDistancePicker.setMinValue(0);
		majorDistancePicker.setMaxValue(maxMajorDistance);
		// Clamps the start value into 0..maxMajorDistance.
		majorDistancePicker.setValue(Math.max(Math.min(majorDistance, maxMajorDistance), 0));
		
		if (this.isMetric)
		{
			minorDistancePicker.setMinValue(0);
			minorDistancePicker.setMaxValue(DistanceDurationPickerDialogFragment.meterValues.length - 1);
			minorDistancePicker.setDisplayedValues(DistanceDurationPickerDialogFragment.meterValues);

			try
			{
				// The metre value maps to the nearest lower 50-metre label: for example, 730 gives
				// index 14, shown as "700". If setValue throws, the picker falls back to index 0.
				minorDistancePicker.setValue(minorDistance / 50);
			}
			catch (Exception arrayIndexOutOfBounds)
			{
				minorDistancePicker.setValue(0);
			}
		}
		else
		{
			minorDistancePicker.setMinValue(0);
			minorDistancePicker.setMaxValue(DistanceDurationPickerDialogFragment.hundredthMileValues.length - 1);
			minorDistancePicker.setDisplayedValues(DistanceDurationPickerDialogFragment.hundredthMileValues);

			try
			{
				// Hundredths map to 0.05-mile steps: for example, 37 gives index 7, shown as "35".
				// If setValue throws, the picker falls back to index 0.
				minorDistancePicker.setValue(minorDistance / 5);
			}
			catch (Exception arrayIndexOutOfBounds)
			{
				minorDistancePicker.setValue(0);
			}
		}
		
		EditText editText = majorDistancePicker.getEditTextView();
		editText.setSelection(editText.length());
		// Numeric input type for typing straight into the pickers' edit fields.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		minorDistancePicker.getEditTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
		
		return view;
	}
	
	/**
	 * Builds the duration page and assigns the hours, minutes and seconds pickers.
	 */
	protected final View createDurationView()
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.fragment_session_duration_picker, null);

		Bundle arguments = getArguments();
		int hours = arguments.getInt("hours");
		int minutes = arguments.getInt("minutes");
		int seconds = arguments.getInt("seconds");
		
		hoursPicker = (NumberPicker) view.findViewById(R.id.session_duration_hours_number_picker);
		minutesPicker = (NumberPicker) view.findViewById(R.id.session_duration_minutes_number_picker);
		secondsPicker = (NumberPicker) view.findViewById(R.id.session_duration_seconds_number_picker);
		
		hoursPicker.setMinValue(0);
		hoursPicker.setMaxValue(23);
		// Each start value is clamped to its picker's range: 0..23 hours and 0..59 minutes or
		// seconds.
		hoursPicker.setValue(Math.max(Math.min(hours, 23), 0));
		minutesPicker.setMinValue(0);
		minutesPicker.setMaxValue(59);
		minutesPicker.setValue(Math.max(Math.min(minutes, 59), 0));
		secondsPicker.setMinValue(0);
		secondsPicker.setMaxValue(59);
		secondsPicker.setValue(Math.max(Math.min(seconds, 59), 0));
		
		// Places the cursor at the end of the minutes picker's text.
		EditText secEditText = minutesPicker.getEditTextView();
		secEditText.setSelection(secEditText.length());
		
		return view;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the top of onCreateDialog.
		outState.putParcelable("receiver", this.receiver);
	}
}
