/*
 * Shows one workout interval as a slide page and lets the user edit its base (time or distance),
 * its intensity and its length with two number pickers. onCreate reads the interval and flags from
 * the arguments built by newInstance. onCreateView binds the views, converts interval.value into
 * major and minor picker positions with setMajorValue and setMinorValue, and writes them back
 * through updateIntervalFromPickers. Each picker change, base choice from the popup or intensity
 * click rewrites the interval object and reports it to the parent fragment's
 * IntervalSlideListener, if there is one. animateEditMode switches between a large read-only value
 * display and the pickers with their edit controls.
 */
package com.dradatro.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.ui.view.popup.ActionPopup;
import com.dradatro.android.common.ui.view.popup.OnPopupActionListener;
import com.dradatro.android.common.ui.view.popup.PopupAction;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Slide page holding the settings for one workout interval.
 */
public class IntervalSlidePageFragment extends Fragment {

    /**
     * Inflated layout, kept so the header and body backgrounds, which have no bound field, can be
     * looked up.
     */
    private View rootView;

    /**
     * For distance, value holds metres: integer division by 1000 gives km and the remainder is
     * shown with the metre unit. For time it holds milliseconds. A base of 1 means distance and 2
     * means time.
     */
    protected WorkoutInterval interval;
    /**
     * Gates the remove and base-selector clicks. It starts from the arguments and is overwritten
     * by every animateEditMode call.
     */
    private boolean editMode;
    /**
     * For predefined intervals in imperial units, the minor picker runs 0..99 in raw hundredths of
     * a mile instead of 0.05-mile label steps.
     */
    private boolean predefined;
    /**
     * Kept so that a new animateEditMode call can cancel a transition that is still running.
     */
    private AnimatorSet pickerAnimator;
    private AnimatorSet buttonAnimator;
    private IntervalSlideListener listener;

    /**
     * Checkable popup anchored to baseSelector. Its actions carry the base values 2 (time) and 1
     * (distance).
     */
    private ActionPopup intensityPopup;
    
    /**
     * Read from the user settings in onCreateView. It selects km with 50 m steps versus miles with
     * hundredths.
     */
    private boolean metric;

    /**
     * Labels "0".."59" for the minor picker in time mode. The array is static, so every
     * constructor call refills it and all pages share it.
     */
    private static String[] secondLabels;
    /**
     * Upper bound of the major picker for time-based intervals, in minutes.
     */
    private static final int MAX_MINUTES = 120;
    
    /**
     * Twenty labels for metric distance, where index i shows i*50 metres.
     * updateIntervalFromPickers multiplies the picker index by 50 to match.
     */
    private static final String[] metricLabels = {"0", "50", "100", "150", "200", "250", "300", "350", "400",
    												"450", "500", "550", "600", "650", "700", "750", "800", "850", "900", "950"} ;
    /**
     * Twenty labels for hundredths of a mile in steps of 5. They have two digits so they read
     * correctly after the comma shown as the major unit; for example, index 1 shows "05" for 0.05
     * miles.
     */
    private static final String[] milesLabels = {"0", "05", "10", "15", "20", "25", "30", "35", "40",
    		"45", "50", "55", "60", "65", "70", "75", "80", "85", "90", "95"};

    /**
     * A single static interpolator reused by every animator set on every page.
     */
    private static Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Pixel height of the intensity button bar in edit mode. The bar animates from 0 to this
     * height and back.
     */
    protected float collapsedHeight;

    /**
     * Instantiates a new intervalslidepagefragment.
     */
    public IntervalSlidePageFragment() {

        secondLabels = new String[60];
        for (int i = 0; i < secondLabels.length; i++) {
            secondLabels[i] = String.valueOf(i);
        }
    }

    /**
     * Instantiate a new instance of IntervalSlidePageFragment with a specific workoutinterval to display.
     *
     * @param interval The workoutinterval to display and edit.
     * @param isInEditMode Specify of the interval editor should be in edit mode by default.
     * @param isPredefined Specify if this is a predefined workout
     * @return Returns the newly created fragment.
     */
    public static IntervalSlidePageFragment newInstance(WorkoutInterval interval, boolean isInEditMode, boolean isPredefined) {
        // onCreate reads these same keys back. Passing the data as arguments lets the framework
        // recreate the fragment through the no-argument constructor with the same bundle.
        Bundle b = new Bundle();
        b.putSerializable("interval", interval);
        b.putBoolean("isInEditMode", isInEditMode);
        b.putBoolean("isPredefined", isPredefined);

        IntervalSlidePageFragment f = new IntervalSlidePageFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a parent fragment that implements IntervalSlideListener receives change and remove
        // events. When the fragment is hosted directly by an activity, listener stays null and
        // every notification is skipped.
        Fragment parentFragment = getParentFragment();

        if (parentFragment instanceof IntervalSlideListener) {
            this.listener = (IntervalSlideListener) parentFragment;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no events reach a parent the fragment has left.
        this.listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; without them bundle is null and the next line
        // throws.
        Bundle bundle = getArguments();

        interval = (WorkoutInterval) bundle.getSerializable("interval");
        editMode = bundle.getBoolean("isInEditMode");
        predefined = bundle.getBoolean("isPredefined");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        // 48dp converted to pixels with the screen density, for example 96 px at density 2.0.
        collapsedHeight = 48 * density;
        
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_interval_slide_page, container, false);
        rootView = view;

        // Must come before any use of the @Bind fields below; it also installs the click handlers.
        ButterKnife.bind(this, view);

        metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        intensityPopup = new ActionPopup.Builder(getActivity())
            .setAnchorView(baseSelector)
            .setCheckable(true)
            .setListener(popupActionListener)
            .build();

        // Any base other than 2 is treated as distance by the popup check marks and the labels.
        boolean isTimeBased = interval.base == 2 ? true : false;
        
        // Each action carries its base value as its object, which popupActionListener casts back
        // to Integer. The third argument marks the current base as checked.
        intensityPopup.addAction(getString(R.string.time), new Integer(2), isTimeBased);
        intensityPopup.addAction(getString(R.string.distance), new Integer(1), !isTimeBased);
        
        baseSelector.setText((isTimeBased ? getString(R.string.time) : getString(R.string.distance)));
        baseSelectorText.setText((isTimeBased ? getString(R.string.time) : getString(R.string.distance)));
        updateIntensityColors(interval.intensity);
        
        majorNumberPicker.getEditTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
        minorNumberPicker.getEditTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
        
        majorNumberPicker.setClickable(false);
        minorNumberPicker.setClickable(false);
        
        // Splits interval.value into picker units. Metric distance 2350 gives major 2 (km) and
        // minor 350 (m). For miles, metres are converted with the metre-to-mile factor, rounded
        // with DradatroUtils.round2, and split into whole miles and hundredths, so about 1.15
        // miles gives major 1 and minor 15. Time 95000 ms gives 95 s, which is major 1 and minor
        // 35.
        int majorValue = 0, minorValue = 0;
        if (interval.base == 1) {
        	if(metric) {
        		majorValue = interval.value / 1000;
        		minorValue = interval.value % 1000;
        	} else {
    			double miles = DradatroUtils.round2(interval.value * 0.000621371192, 2, 6);
    			majorValue = (int) miles;
    			minorValue = (int) Math.round((miles - majorValue) * 100);
        	}
        } else {
            int secondsTemp = interval.value / 1000;
            majorValue = secondsTemp / 60;
            minorValue = secondsTemp % 60;
        }
        
        // These two calls clamp the values and map them to picker positions.
        // updateIntervalFromPickers then rebuilds interval.value from those positions, so an
        // out-of-range or off-step stored value is normalized and reported to the listener once at
        // creation.
        setMajorValue(majorValue);
        setMinorValue(minorValue);
        updateIntervalFromPickers();

        // Registered only after the initial positions are placed and the interval has been
        // rewritten.
        majorNumberPicker.setOnValueChangedListener(valueChangedListener);
        minorNumberPicker.setOnValueChangedListener(valueChangedListener);

        // Posted so the initial mode is applied after onCreateView returns. With animate false,
        // every animator has zero duration.
        view.post(new Runnable() {
            @Override
            public void run() {
                animateEditMode(editMode, false);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulls the bound fields. After this, animateEditMode finds removeButton null and returns
        // early.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
    
    /**
     * Sets the picker's range for the current base before setting its value: 0..120 minutes for
     * time, or 0..10 km or 0..6 miles for distance. The requested value is clamped, so 150 minutes
     * becomes 120. interval.base must already hold the base to display, because isTimeBased reads
     * it.
     */
    private void setMajorValue(int majorValue) {
    	majorNumberPicker.setMinValue(0);
    	
    	if (isTimeBased()) {
    		int major = Math.max(Math.min(majorValue, MAX_MINUTES), 0);
    		majorNumberPicker.setMaxValue(MAX_MINUTES);
    		majorNumberPicker.setValue(major);
    	} else {
    		int maxMajor = metric ? 10 : 6;
    		
    		int major = Math.max(Math.min(majorValue, maxMajor), 0);
    		majorNumberPicker.setMaxValue(maxMajor);
    		majorNumberPicker.setValue(major);
    	}
    }
    
    /**
     * Time mode shows seconds 0..59. Distance mode shows label indexes: metres divide by 50, so
     * 350 becomes index 7 showing "350", and hundredths divide by 5, so 15 becomes index 3 showing
     * "15". Integer division drops the remainder, so 275 m lands on index 5 ("250"). Predefined
     * imperial intervals skip the labels and use hundredths directly, 0..99.
     */
    private void setMinorValue(int minorValue) {
    	minorNumberPicker.setMinValue(0);
    	
    	if (isTimeBased()) {
            int minor = Math.max(Math.min(minorValue, 59), 0);
            minorNumberPicker.setDisplayedValues(secondLabels);
            minorNumberPicker.setMaxValue(secondLabels.length-1);
            minorNumberPicker.setValue(minor);
    	} else {
            if (predefined && ! metric) {
                minorNumberPicker.setMaxValue(99);
                minorNumberPicker.setValue(minorValue);
            }
            else {
	            int arrayLength = metric ? metricLabels.length - 1 : milesLabels.length - 1;
	            minorNumberPicker.setMaxValue(arrayLength);
	            minorNumberPicker.setDisplayedValues(metric ? metricLabels : milesLabels);
	            
	            // Any exception from the index calculation or from setValue resets the picker to
	            // 0.
	            try {
	            	int toValue = Math.round(minorValue / (metric ? 50 : 5));
	            	minorNumberPicker.setValue(toValue);
	            } catch (Exception ex) {
	            	minorNumberPicker.setValue(0);
	            	ex.printStackTrace();
	            }
            }
    	}
    } 
    
    
    /**
     * Reverses the split done in onCreateView. It reads both picker positions, writes
     * interval.value, refreshes the large value texts and units, and notifies the listener. It
     * runs on every picker change, on every real base change, and once at creation.
     */
    private void updateIntervalFromPickers() {
        int major = majorNumberPicker.getValue();
        int minor = minorNumberPicker.getValue();
        if (isTimeBased()) {
        	// intervals other than intensities 3 and 4 last at least 10 seconds
        	if (major == 0 && interval.intensity != 3 && interval.intensity != 4) {
        		// For example, 0 min 5 s at intensity 1 is stored as 10000 ms and the text shows
        		// 10, while the picker itself stays on 5.
        		minor = Math.max(minor, 10);
        	}
            // Time is stored in milliseconds, so 2 min 30 s gives 150000.
            interval.value = ((major * 60) + minor) * 1000;
            
            // These clamped copies feed only the texts; interval.value has already been written.
            major = Math.max(Math.min(major, MAX_MINUTES), 0);
            majorNumberPickerText.setText(String.valueOf(major));
            majorNumberPickerUnit.setText(getString(R.string.minute_short));
            minor = Math.max(Math.min(minor, 59), 0);
            minorNumberPickerText.setText(String.valueOf(minor));
            minorNumberPickerUnit.setText(getString(R.string.second_short));
        } else {
            if (metric) {
            	// Converts the picker index to metres, so index 7 gives 350. With 0 km, anything
            	// under 100 m is raised to 100, so index 1 (50 m) stores 100 and the text shows
            	// 100.
            	minor *= 50;
            	if (major <= 0 && minor < 100) {
            		minor = 100;
            	}
                interval.value = major * 1000 + minor;
            } else {
            	// Non-predefined pickers hold label indexes in 0.05-mile steps, so index 3 becomes
            	// 15 hundredths. Predefined pickers already hold hundredths.
            	if (!predefined) {
        			minor *= 5;
            	}
            	
        		// Converts miles to km to metres: 1 mile plus 15 hundredths is 1.15 miles, about
        		// 1.8507 km, stored as 1851. Anything below 0.1 mile (0.1609344 km) is raised and
        		// stored as 161 metres.
        		float miles = major + ((float)minor / 100.0f);
            	float valueInKm = (float) (miles * 1.6093440006146922d);
        		interval.value = Math.round(Math.max(valueInKm, 0.1609344f) * 1000);
            }

            int maxMajor = metric ? 10 : 6;
            major = Math.max(Math.min(major, maxMajor), 0);
            majorNumberPickerText.setText(String.valueOf(major));
            // In imperial mode the major unit is a comma, so the texts read as a decimal number of
            // miles, such as 1,15, followed by the miles unit.
            majorNumberPickerUnit.setText(metric ? getString(com.dradatro.android.remoteControl.R.string.km_short) : ",");

            // %02d pads the minor text to at least two digits, so 5 hundredths shows "05" and 0 m
            // shows "00"; 350 m stays "350".
            minorNumberPickerText.setText(String.format("%02d", minor));
            minorNumberPickerUnit.setText(metric ? getString(com.dradatro.android.remoteControl.R.string.meter_short) : getString(com.dradatro.android.remoteControl.R.string.miles_short));
        }

        if (listener != null) {
            listener.notifyIntervalChanged(interval);
        }
    }

    /**
     * Returns true if this interval is set to time-based and false if
     * it's set to distance based.
     *
     * @return True if time-based and false if distance-based.
     */
    private boolean isTimeBased() {
        return interval.base == 2;
    }

    /**
     * Colours the header root, header and body from WorkoutInterval's colour for this intensity,
     * then highlights the matching label: 0 is slow, 1 steady and 2 fast. Any other intensity
     * changes only the backgrounds and leaves the label colours as they were.
     */
    private void updateIntensityColors(int newIntensity) {
        int intensityColor = getResources().getColor(WorkoutInterval.getIntensityColor(newIntensity));
        rootLayout.setBackgroundColor(intensityColor);
        // header is drawn slightly darker than the body
        rootView.findViewById(R.id.fragment_interval_slide_page_header).setBackgroundColor(intensityColor - 526344);
        rootView.findViewById(R.id.fragment_interval_slide_page_body).setBackgroundColor(intensityColor);

        int activeColor = getResources().getColor(R.color.white);
        int deactiveColor = getResources().getColor(R.color.white_opaque);

        switch(newIntensity) {
            case 0:
                textIntensityFast.setTextColor(deactiveColor);
                textIntensitySteady.setTextColor(deactiveColor);
                textIntensitySlow.setTextColor(activeColor);
                break;
            case 1:
                textIntensityFast.setTextColor(deactiveColor);
                textIntensitySlow.setTextColor(deactiveColor);
                textIntensitySteady.setTextColor(activeColor);
                break;
            case 2:
                textIntensitySlow.setTextColor(deactiveColor);
                textIntensitySteady.setTextColor(deactiveColor);
                textIntensityFast.setTextColor(activeColor);
                break;
        }
    }

    // UI binding stuff

    /** The main header of the intervaledit mode. Color of this element represents the chosen intensity */
    @Bind(R.id.fragment_interval_slide_page_header_root) protected LinearLayout rootLayout;

    /** The button to set the intensity of the interval to slow. */
    @Bind(R.id.fragment_interval_slide_page_select_slow) protected TextView textIntensitySlow;

    /** The button to set the intensity of the interval to fast. */
    @Bind(R.id.fragment_interval_slide_page_select_fast) protected TextView textIntensityFast;

    /** The button to set the intensity of the interval to steady. */
    @Bind(R.id.fragment_interval_slide_page_select_steady) protected TextView textIntensitySteady;

    /** The major values picker, ie. here you can choose minutes or kms */
    @Bind(R.id.fragment_interval_slide_page_major_number_picker) protected NumberPicker majorNumberPicker;

    /** The minor values picker, ie. here you can choose seconds or fractions of a KM */
    @Bind(R.id.fragment_interval_slide_page_minor_number_picker) protected NumberPicker minorNumberPicker;

    /** The button to select the base of the interval, ie. switch between time- and distance-based intervals */
    @Bind(R.id.fragment_interval_popup_interval_base) protected Button baseSelector;

    /** Pointer to the control showing the displayed value in the middle of the layout */
    @Bind(R.id.fragment_interval_slide_page_major_number_picker_text) protected TextView majorNumberPickerText;
    /** Pointer to the control showing the second displayed value in the middle of the layout */
    @Bind(R.id.fragment_interval_slide_page_minor_number_picker_text) protected TextView minorNumberPickerText;
    /** Pointer to the control showing the unit of the second displayed value */
    @Bind(R.id.fragment_interval_slide_page_minor_number_picker_unit) protected TextView minorNumberPickerUnit;

    /**
     * Unit shown after the major value: the minute abbreviation, the km abbreviation, or a comma
     * for miles.
     */
    @Bind(R.id.fragment_interval_slide_page_major_number_picker_unit) protected TextView majorNumberPickerUnit;

    /** The text showing whether the interval's base is distance or time */
    @Bind(R.id.fragment_interval_popup_interval_base_text) protected TextView baseSelectorText;

    /** The button to remove this workout from the interval sequence */
    @Bind(R.id.fragment_interval_slide_page_remove_interval) ImageButton removeButton;

    /** This contains the buttons to set the interval type */
    @Bind(R.id.fragment_interval_slide_page_selection_bar_container) protected LinearLayout intensityEditButtonContainer;

    // bind listeners

    /** Listener for choosing between time- or distance-based intervals */
    private final OnPopupActionListener popupActionListener = new OnPopupActionListener() {
        // The labels are updated even when the chosen base equals the current one; only a real
        // change rewrites the interval. base must be assigned before setMajorValue and
        // setMinorValue because both read it through isTimeBased. The major picker keeps its
        // position, clamped to the new range (45 minutes becomes 10 km in metric), and the minor
        // resets to 0.
        @Override
        public void onPopupActionSelected(int action, Object object, PopupAction sender) {
        	// The object is the Integer passed to addAction in onCreateView. Unboxing it in the
        	// switch requires it to be non-null.
        	Integer newBase = (Integer) object;
        	switch (newBase) {
			case 1:
                baseSelector.setText(getString(R.string.distance));
                baseSelectorText.setText(getString(R.string.distance));
				break;
			case 2:
                baseSelector.setText(getString(R.string.time));
                baseSelectorText.setText(getString(R.string.time));
				break;

	        default:
	            break;
			}
        	
        	if (interval.base == newBase.intValue())
        		return;
        	
            interval.base = newBase;

            setMajorValue(majorNumberPicker.getValue());
            setMinorValue(0);
            
            updateIntervalFromPickers();
        }
    };

    /** Listener for the pickers, this defines a common behaviour for both pickers */
    final NumberPicker.OnValueChangeListener valueChangedListener = new NumberPicker.OnValueChangeListener() {
        // Both pickers trigger a recompute of the whole value, so oldVal and newVal are not used.
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            updateIntervalFromPickers();
        }
    };

    /**
     * Fast is intensity 2. Only the intensity changes here and interval.value is not recomputed,
     * so the 10-second minimum in updateIntervalFromPickers takes effect only at the next picker
     * change.
     */
    @OnClick(R.id.fragment_interval_slide_page_select_fast) protected void onClickIntensityFast() {
        updateIntensityColors(2);
        interval.intensity = 2;
        if (listener != null) {
            listener.notifyIntervalChanged(interval);
        }
    }

    /**
     * Steady is intensity 1; handled the same way as the fast label.
     */
    @OnClick(R.id.fragment_interval_slide_page_select_steady) protected void onClickIntensitySteady() {
        updateIntensityColors(1);
        interval.intensity = 1;
        if (listener != null) {
            listener.notifyIntervalChanged(interval);
        }
    }

    /**
     * Slow is intensity 0; handled the same way as the fast label.
     */
    @OnClick(R.id.fragment_interval_slide_page_select_slow) protected void onClickIntensitySlow() {
        updateIntensityColors(0);
        interval.intensity = 0;
        if (listener != null) {
            listener.notifyIntervalChanged(interval);
        }
    }

    /**
     * The check matters because the remove button stays VISIBLE at alpha 0 in preview mode and can
     * still receive clicks.
     */
    @OnClick(R.id.fragment_interval_slide_page_remove_interval) protected void onClickRemoveWorkout() {
        if (editMode && listener != null) {
            listener.onRemoveWorkout();
        }
    }

    /**
     * Same edit-mode gate as removal, because the base selector also stays VISIBLE at alpha 0 in
     * preview mode.
     */
    @OnClick(R.id.fragment_interval_popup_interval_base) protected void onClickBaseSelector() {
        if (editMode) {
            intensityPopup.show();
        }
    }

    /**
     * Switches between edit-mode and preview-mode for this interval
     *
     * @param editMode If true, the interval is displayed in edit-mode, if false the interval is displayed in preview-mode
     * @param animate If true the transitions between the different stages will be animated, if false no animation will be performed
     */
    protected final void animateEditMode(boolean editMode, boolean animate) {
        // Stored before the null check, so a call made after unbinding still records the mode for
        // the click handlers.
        this.editMode = editMode;

        if (removeButton == null) return;

        // mainAnimator must be cancelled first. Cancelling a running AnimatorSet calls
        // onAnimationEnd, whose listener starts pickerAnimator, and the next line then stops it
        // again.
        if (mainAnimator != null) mainAnimator.cancel();
        if (pickerAnimator != null) pickerAnimator.cancel();
        if (buttonAnimator != null) buttonAnimator.cancel();

        // Every control is made visible up front. The two modes differ in alpha and text size,
        // except that preview sets the pickers INVISIBLE at the end.
        removeButton.setVisibility(View.VISIBLE);
        baseSelector.setVisibility(View.VISIBLE);
        minorNumberPicker.setVisibility(View.VISIBLE);
        majorNumberPicker.setVisibility(View.VISIBLE);
        
        if (this.editMode) {
            /** prepare edit-mode */
            minorNumberPickerText.setVisibility(View.VISIBLE);
            majorNumberPickerText.setVisibility(View.VISIBLE);

            minorNumberPickerText.setAlpha(1.0f);
            majorNumberPickerText.setAlpha(1.0f);
            minorNumberPickerUnit.setAlpha(1.0f);
            majorNumberPickerUnit.setAlpha(1.0f);


            minorNumberPicker.setAlpha(0.0f);
            majorNumberPicker.setAlpha(0.0f);

            majorNumberPicker.setVisibility(View.VISIBLE);
            minorNumberPicker.setVisibility(View.VISIBLE);

            // first, change the text to be the picker labels
            mainAnimator = new AnimatorSet();
            List<Animator> animations = new ArrayList<Animator>();
            // setTextSize works in sp, so these animators shrink the value texts and units from 44
            // to 20 sp.
            animations.add(ObjectAnimator.ofFloat(minorNumberPickerText, "textSize", new float[] {44,20}));
            animations.add(ObjectAnimator.ofFloat(majorNumberPickerText, "textSize", new float[] {44,20}));
            animations.add(ObjectAnimator.ofFloat(minorNumberPickerUnit, "textSize", new float[] {44,20}));
            animations.add(ObjectAnimator.ofFloat(majorNumberPickerUnit, "textSize", new float[] {44,20}));
            mainAnimator.playTogether(animations);
            mainAnimator.setInterpolator(interpolator);
            mainAnimator.setStartDelay(0);
            mainAnimator.setDuration(animate ? 300 : 0);

            // add animation to change the height of the selection bar above the picker (creates whitespace above the picker)
            ValueAnimator a = ValueAnimator.ofInt(0, (int) collapsedHeight);
            // Each frame writes the bar's height through its layout params; setLayoutParams
            // requests a new layout pass.
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer)animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = intensityEditButtonContainer.getLayoutParams();
                    layoutParams.height = value;
                    intensityEditButtonContainer.setLayoutParams(layoutParams);
                }
            });
            a.setDuration(animate ? 300 : 0);
            a.start();

            // prepare picker animation (change alpha from 0 to 1)
            pickerAnimator = new AnimatorSet();
            pickerAnimator.playTogether(
                    ObjectAnimator.ofFloat(majorNumberPicker, "alpha", new float[]{0, 1}),
                    ObjectAnimator.ofFloat(minorNumberPicker, "alpha", new float[]{0, 1})
            );
            pickerAnimator.setInterpolator(interpolator);
            pickerAnimator.setDuration(animate ? 300 : 0);

            // Sequences the stages: the text shrink runs first, then the picker fade-in. The
            // listener removes itself so it fires only once.
            mainAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mainAnimator.removeAllListeners();
                    pickerAnimator.start();
                }
            });
            mainAnimator.start();

            // Runs alongside mainAnimator for 600 ms: the remove button and base selector fade in
            // while the base text fades out.
            buttonAnimator = new AnimatorSet();
            buttonAnimator.setInterpolator(interpolator);
            buttonAnimator.setStartDelay(0);
            List<Animator> animatorList = new ArrayList<Animator>();
            animatorList.add(ObjectAnimator.ofFloat(removeButton, "alpha", new float[]{0,1}));
            animatorList.add(ObjectAnimator.ofFloat(baseSelectorText, "alpha", new float[]{1, 0}));
            animatorList.add(ObjectAnimator.ofFloat(baseSelector, "alpha", new float[]{0, 1}));
            buttonAnimator.playTogether(animatorList);
            buttonAnimator.setDuration(animate ? 600 : 0);

            pickerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the pickers are fully shown, the large value texts become transparent,
                    // while the units keep alpha 1.
                    minorNumberPickerText.setAlpha(0);
                    majorNumberPickerText.setAlpha(0);
                }
            });

            buttonAnimator.start();
        } else {
            minorNumberPickerText.setVisibility(View.VISIBLE);
            majorNumberPickerText.setVisibility(View.VISIBLE);

            minorNumberPickerText.setAlpha(1.0f);
            majorNumberPickerText.setAlpha(1.0f);
            minorNumberPickerUnit.setAlpha(1.0f);
            majorNumberPickerUnit.setAlpha(1.0f);


            minorNumberPicker.setAlpha(0.0f);
            majorNumberPicker.setAlpha(0.0f);

            // Over 300 ms this fades out the remove button, pickers and base selector and fades in
            // the base text.
            mainAnimator = new AnimatorSet();
            List<Animator> animations = new ArrayList<Animator>();
            animations.add(ObjectAnimator.ofFloat(removeButton, "alpha", new float[] {1,0}));
            animations.add(ObjectAnimator.ofFloat(majorNumberPicker, "alpha", new float[]{1, 0}));
            animations.add(ObjectAnimator.ofFloat(minorNumberPicker, "alpha", new float[]{1, 0}));
            animations.add(ObjectAnimator.ofFloat(baseSelectorText, "alpha", new float[]{0, 1}));
            animations.add(ObjectAnimator.ofFloat(baseSelector, "alpha", new float[]{1, 0}));
            mainAnimator.playTogether(animations);
            mainAnimator.setInterpolator(interpolator);
            mainAnimator.setStartDelay(0);
            mainAnimator.setDuration(animate ? 300 : 0);

            // add animation to change the height of the selection bar above the picker (removes the whitespace above the picker)
            ValueAnimator a = ValueAnimator.ofInt((int) collapsedHeight, 0);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer)animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = intensityEditButtonContainer.getLayoutParams();
                    layoutParams.height = value;
                    intensityEditButtonContainer.setLayoutParams(layoutParams);
                }
            });
            a.setDuration(animate ? 300 : 0);
            a.start();

            // prepare text animation (enlarge the value labels again)
            pickerAnimator = new AnimatorSet();
            pickerAnimator.playTogether(
                    ObjectAnimator.ofFloat(minorNumberPickerText, "textSize", new float[] {20,44}),
                    ObjectAnimator.ofFloat(majorNumberPickerText, "textSize", new float[] {20,44}),
                    ObjectAnimator.ofFloat(minorNumberPickerUnit, "textSize", new float[] {20,44}),
                    ObjectAnimator.ofFloat(majorNumberPickerUnit, "textSize", new float[] {20,44})
            );
            pickerAnimator.setInterpolator(interpolator);
            pickerAnimator.setDuration(animate ? 300 : 0);

            mainAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mainAnimator.removeAllListeners();
                    // The pickers become INVISIBLE after fading, so they keep their layout space
                    // but no longer take touches. Only then do the texts grow back to 44 sp.
                    minorNumberPicker.setVisibility(View.INVISIBLE);
                    majorNumberPicker.setVisibility(View.INVISIBLE);
                    pickerAnimator.start();
                }
            });
            mainAnimator.start();

            buttonAnimator = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<Animator>();
            animatorList.add(ObjectAnimator.ofFloat(removeButton, "alpha", new float[]{1,0}));
            animatorList.add(ObjectAnimator.ofFloat(baseSelectorText, "alpha", new float[]{0, 1}));
            animatorList.add(ObjectAnimator.ofFloat(baseSelector, "alpha", new float[]{1, 0}));
            buttonAnimator.playTogether(animations);
            buttonAnimator.setInterpolator(interpolator);
            buttonAnimator.setStartDelay(0);
            buttonAnimator.setDuration(animate ? 600 : 0);
        }
    }

    /**
     * First stage of the current transition; kept alongside pickerAnimator and buttonAnimator so
     * that animateEditMode can cancel it.
     */
    private AnimatorSet mainAnimator;

    /** Interface to implement when subscribing to changes to the intervals' parameters. */
    public interface IntervalSlideListener {

        /**
         * Called when the remove interval button has been clicked
         */
        public void onRemoveWorkout();

        /**
         * Called when any parameter of the interval has changed.
         * @param interval The intervalmodel object with the new values
         */
        void notifyIntervalChanged(WorkoutInterval interval);
    }
}
