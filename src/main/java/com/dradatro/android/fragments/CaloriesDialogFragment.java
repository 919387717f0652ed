/*
 * Shows a dialog with one numeric field for entering a calorie count, prefilled from the fragment
 * arguments. When OK is pressed, the text is parsed, clamped to 0..99999 and sent as "calories"
 * with RESULT_OK to the ResultReceiver given to newInstance. The receiver is written to the saved
 * state so it can be restored when the dialog is recreated.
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
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

@SuppressLint("ValidFragment")
public final class CaloriesDialogFragment extends DialogFragment
{
	private EditText caloriesEditText;
	/**
	 * Gets the result; it is set by newInstance and read back from the saved state in
	 * onCreateDialog.
	 */
	private ResultReceiver receiver;

	/**
	 * The receiver is held in a field rather than the arguments Bundle, so onSaveInstanceState
	 * must keep it across recreation.
	 */
	public static CaloriesDialogFragment newInstance(ResultReceiver handler, int calories)
	{
		CaloriesDialogFragment dialog = new CaloriesDialogFragment();
		dialog.receiver = handler;
		Bundle bundle = new Bundle();
		bundle.putInt("calories", calories);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A fragment recreated by the system is built without newInstance, so the receiver field
		// is restored from the state saved in onSaveInstanceState.
		if((savedInstanceState != null) && (savedInstanceState.containsKey("receiver")))
		{
			this.receiver = (ResultReceiver) savedInstanceState.getParcelable("receiver");
		}

		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		View view = inflater.inflate(R.layout.fragment_single_entry, null);
		Bundle arguments = getArguments();
		// A missing key gives 0, and 0 or any negative value leaves the field empty instead of
		// showing a number.
		final int calories = arguments.containsKey("calories") ? arguments.getInt("calories") : 0;
		this.caloriesEditText = (EditText)view.findViewById(R.id.fragment_single_entry_edt);
		// Five characters is the length of "99999", the same upper bound the OK handler clamps to.
		this.caloriesEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter("99999".length()) });
		if (calories > 0)
		{
			caloriesEditText.setText(String.valueOf(calories));
		}
		TextView caloriesUnit = (TextView)view.findViewById(R.id.fragment_single_entry_unit);
		caloriesUnit.setText(this.getString(R.string.calories));
		caloriesUnit.setVisibility(View.VISIBLE);
		// The positive button gets a null listener here; its real click handler is attached in
		// onShow, because getButton returns the button only once the dialog is shown.
		final AlertDialog dialog = new AlertDialog.Builder(this.getActivity()) //
				.setTitle(R.string.calories) //
				.setView(view) //
				.setPositiveButton(android.R.string.ok, null) //
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{

					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
					}
				}) //
				.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public final void onShow(DialogInterface dialogInterface)
			{
				caloriesEditText.selectAll();
				// -1 is DialogInterface.BUTTON_POSITIVE.
				dialog.getButton(-1).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(View view)
					{
						String input = caloriesEditText.getText().toString();
						int calories = 0;
						// Empty input sends 0. For example, "120" is sent as 120, and the clamps
						// keep any parsed value within 0..99999.
						if ((input != null) && (input.length() != 0))
						{
							calories = Integer.parseInt(input);
							calories = Math.min(calories, 99999);
							calories = Math.max(calories, 0);
						}
						Bundle resultData = new Bundle();
						resultData.putInt("calories", calories);
						receiver.send(Activity.RESULT_OK, resultData);
						dialog.dismiss();
					}
				});
			}
		});
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setInverseBackgroundForced(true);

		return dialog;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the top of onCreateDialog.
		outState.putParcelable("receiver", this.receiver);
	}

}
