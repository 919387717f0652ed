/*
 * Lets the user pick one of a list preference's string values by dragging a seek bar in a dialog.
 * The constructor reads the android:entries labels and android:entryValues values from XML.
 * onCreateDialogView builds the dialog and places the bar at the persisted value, and
 * onProgressChanged saves the matching value each time the bar moves. entries and entryValues are
 * indexed together and need the same length.
 */
package com.weltavel.android.preference;

import android.app.Dialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

public class StringArraySeekBarPreference extends DialogPreference
	implements SeekBar.OnSeekBarChangeListener
{
	private String defaultValue;
	private String persistedValue;
	private Context context;
  private SeekBar seekBar;
	private TextView valueView;
	private String entries[];
	private String entryValues[];
	private int selectedIndex;

	public StringArraySeekBarPreference(Context context, AttributeSet attrs) {
		super(context,attrs, 0);
	  this.selectedIndex = 0;
		this.context = context;
		String androidNS = "http://schemas.android.com/apk/res/android";
		// Both attributes are required, since a missing one gives resource id 0, which
		// getStringArray can't resolve; defaultValue is the raw attribute text, or null if it is
		// absent.
		int entr = attrs.getAttributeResourceValue(androidNS, "entries", 0);
		int entv = attrs.getAttributeResourceValue(androidNS, "entryValues", 0);
		this.entries = context.getResources().getStringArray(entr);
		this.entryValues = context.getResources().getStringArray(entv);
		this.defaultValue = attrs.getAttributeValue(androidNS, "defaultValue");
	}
	@Override
	protected View onCreateDialogView() {
		int pad = 6;
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad,pad,pad,pad);
		layout.setLayoutParams( params = 
				new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.FILL_PARENT));
		
		this.valueView = new TextView(context);
		this.valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		this.valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.valueView.setPadding(pad,pad,pad,pad);
		layout.addView(this.valueView, params);
		
		// Read each time the dialog opens, so the bar starts at the current stored value.
		this.persistedValue = getPersistedString(this.defaultValue);
		updateSelectedIndex();
		this.valueView.setText(entries[this.selectedIndex]);
		
		this.seekBar = new SeekBar(context);
		// Adds a spacer one pixel high between the label and the bar.
		layout.addView(new View(context), params = new LinearLayout.LayoutParams(500, 1));

		layout.addView(this.seekBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.seekBar.setPadding(pad,pad,pad,pad);
		
		
		Button button = new Button(this.context);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = getDialog();  
				if (dialog != null) {  
					dialog.dismiss();  
				}
			}
		});
		button.setText(context.getString(R.string.ok));
		layout.addView(button, 
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// Bar positions map one-to-one to array indexes, so three entries give positions 0 to 2.
		// The max is set before the progress because progress is clamped to it. The listener is
		// attached last so this initial setProgress doesn't persist anything.
		this.seekBar.setMax( entries.length - 1);
		this.seekBar.setProgress( this.selectedIndex);
		this.seekBar.setOnSeekBarChangeListener(this);
				
		return layout;
	}
	/**
	 * Linear search for the persisted value; with no match, for example a null persisted value,
	 * selectedIndex keeps its previous value, which is 0 on the first open.
	 */
	private void updateSelectedIndex() {
		for ( int i = 0; i < this.entryValues.length; i++ ) {
			if ( this.entryValues[i].equals(this.persistedValue) ) {
				this.selectedIndex = i;
				break;
			}
		}
	}
	/**
	 * Runs on every change, not only changes made by the user, and persists immediately, so
	 * closing the dialog has no cancel. A change listener that returns false leaves the stored
	 * value and the summary untouched, but the label still moves.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.selectedIndex = progress;
		this.valueView.setText(this.entries[this.selectedIndex]);
		if (shouldPersist() && callChangeListener(this.entryValues[this.selectedIndex])) {
			setSummary(this.entries[this.selectedIndex]); 
			persistString(this.entryValues[this.selectedIndex]);
		}
	}
	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) { }
	
}
