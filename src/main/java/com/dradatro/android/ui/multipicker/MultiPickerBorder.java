/*
 * Manages one border between two MultiPickerItems: a value shown as major and minor text that
 * expands, when tapped, into two NumberPickers editing the value held by majorItem. createView
 * inflates and binds the layout, loads the pickers from settings and majorItem, and must run
 * before any other method that touches the views. Each change made in a picker is written into
 * majorItem, and majorItem then pushes its neighbours to keep the configured gap. setExpanded
 * swaps between the compact text and the pickers, changes both the container heights and the
 * offsets of both items, and notifies the owning MultiPickerView.
 */
package com.dradatro.android.ui.multipicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class MultiPickerBorder {
    /**
     * Tapping the compact value expands the border; this listener is removed while expanded and
     * put back on collapse.
     */
    private final View.OnClickListener valueClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            MultiPickerBorder.this.setExpanded(true);
        }
    };
    @Bind(R.id.view_multi_picker_item_picker_major) NumberPicker majorNumberPicker;
    @Bind(R.id.view_multi_picker_item_picker_major_value) TextView majorNumberPickerValue;
    @Bind(R.id.view_multi_picker_item_picker_major_unit) TextView majorUnitText;
    MultiPickerItem majorItem;
    public ViewGroup.LayoutParams valueContainerLayoutParams;
    ViewGroup.LayoutParams barContainerLayoutParams;
    @Bind(R.id.view_multi_picker_item_picker_minor_value) TextView minorNumberPickerValue;
    @Bind(R.id.view_multi_picker_item_picker_minor_unit) TextView minorUnitText;
    @Bind(R.id.view_multi_picker_item_picker_minor) NumberPicker minorNumberPicker;
    MultiPickerItem minorItem;
    @Bind(R.id.view_multi_picker_item_bar_container) ViewGroup barContainer;
    @Bind(R.id.view_multi_picker_item_value_container) ViewGroup valueContainer;
    @Bind(R.id.view_multi_picker_item_picker_minor_container) ViewGroup minorPickerContainer;
    @Bind(R.id.view_multi_picker_border_upper_bar) View upperBar;
    @Bind(R.id.view_multi_picker_border_lower_bar) View lowerBar;
    View view;
    private MultiPickerView pickerView;
    private MultiPickerSettings settings;
    private String valueFormat;
    private boolean expanded;

    public MultiPickerBorder(MultiPickerItem majorItem, MultiPickerItem minorItem, MultiPickerView pickerView) {
        this.majorItem = majorItem;
        this.minorItem = minorItem;
        this.pickerView = pickerView;
        this.settings = pickerView.getSettings();
    }

    protected final View createView(Context context) {
        this.view = LayoutInflater.from(context).inflate(R.layout.view_multi_picker_border, null, false);
        ButterKnife.bind(this, this.view);
        // A minor unit count of 10 pads the minor value to one digit, otherwise to two, so minor 5
        // shows as "05".
        this.valueFormat = this.settings.unitsPerMajor == 10 ? "%1$01d" : "%1$02d";
        this.majorNumberPicker.setMinValue(this.settings.majorMin);
        this.majorNumberPicker.setMaxValue(this.settings.majorMax);
        // Both pickers start from majorItem's indices; minorItem only gives the lower bar color
        // and receives the bottom offset.
        this.majorNumberPicker.setValue(this.majorItem.getMajorIndex());
        this.majorNumberPickerValue.setText(String.valueOf(this.majorItem.getMajorIndex()));
        this.majorNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Updates the item first and then cascades, so adjustNeighbours sees the new
                // value.
                MultiPickerBorder.this.majorItem.setMajorIndex(newVal);
                MultiPickerBorder.this.majorItem.adjustNeighbours();
            }
        });
        this.minorNumberPicker.setMinValue(this.settings.minorMin);
        this.minorNumberPicker.setMaxValue(this.settings.minorMax);
        this.minorNumberPicker.setValue(this.majorItem.getMinorIndex());
        this.minorNumberPickerValue.setText(String.format(this.valueFormat, new Object[]{Integer.valueOf(this.majorItem.getMinorIndex())}));
        this.minorNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                MultiPickerBorder.this.majorItem.setMinorIndex(newVal);
                MultiPickerBorder.this.majorItem.adjustNeighbours();
            }
        });
        this.valueContainerLayoutParams = this.valueContainer.getLayoutParams();
        this.barContainerLayoutParams = this.barContainer.getLayoutParams();
        this.valueContainer.setOnClickListener(this.valueClickListener);
        this.majorUnitText.setText(this.settings.majorUnit);
        this.minorUnitText.setText(this.settings.minorUnit);
        this.upperBar.setBackgroundColor(this.majorItem.getPosition());
        this.lowerBar.setBackgroundColor(this.minorItem.getPosition());
        // With showMinor off, the minor picker and its unit are GONE, but the minor value text
        // view keeps its visibility.
        if (this.settings.showMinor) {
            this.minorUnitText.setVisibility(View.VISIBLE);
            this.minorPickerContainer.setVisibility(View.VISIBLE);
        } else {
            this.minorUnitText.setVisibility(View.GONE);
            this.minorPickerContainer.setVisibility(View.GONE);
        }
        // Sets the collapsed heights once at creation, the same ones applyExpansion(false)
        // restores.
        updateLayoutHeights();
        return this.view;
    }

    private void updateLayoutHeights() {
        float density = this.majorNumberPicker.getContext().getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams layoutParams = this.valueContainer.getLayoutParams();
        // Heights are in dp scaled by density, e.g. 40 dp at density 2 gives 80 px for the value
        // container and 48 dp gives 96 px for the bar.
        layoutParams.height = (int) (40.0f * density);
        this.valueContainer.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams barLayoutParams = this.barContainer.getLayoutParams();
        barLayoutParams.height = (int) (density * 48.0f);
        this.barContainer.setLayoutParams(barLayoutParams);
    }

    protected final void setExpanded(boolean expanded) {
        // Repeating the current state does nothing, so expanding an expanded border does not
        // notify the picker view again.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            if (expanded) {
                // Sets the picker view's flag before calling expandBorder with this border.
                this.pickerView.borderExpanded = true;
                this.pickerView.expandBorder(this);
                this.valueContainer.setOnClickListener(null);
                applyExpansion(true);
            } else {
                // On collapse the text views are refreshed from the pickers, so the compact
                // display shows what was last chosen.
                this.minorNumberPickerValue.setText(String.format(this.valueFormat, new Object[]{Integer.valueOf(this.minorNumberPicker.getValue())}));
                this.majorNumberPickerValue.setText(String.valueOf(this.majorNumberPicker.getValue()));
                this.valueContainer.setOnClickListener(this.valueClickListener);
                applyExpansion(false);
            }
            // Reapplies the layout params saved in createView to both containers, requesting a new
            // layout with the heights just set.
            this.barContainer.setLayoutParams(this.barContainerLayoutParams);
            this.valueContainer.setLayoutParams(this.valueContainerLayoutParams);
        }
    }

    private void applyExpansion(boolean expand) {
        float density = this.majorNumberPicker.getContext().getResources().getDisplayMetrics().density;
        if (expand) {
            this.majorNumberPicker.setVisibility(View.VISIBLE);
            this.minorNumberPicker.setVisibility(View.VISIBLE);
            this.majorNumberPickerValue.setVisibility(View.GONE);
            this.minorNumberPickerValue.setVisibility(View.GONE);
            // Expanded, the major item gains a 72 dp top offset and the minor item a 72 dp bottom
            // offset, which grows their text heights to make room for the pickers.
            this.majorItem.setTopOffset(72.0f * density);
            this.minorItem.setBottomOffset(72.0f * density);
            ViewGroup.LayoutParams layoutParams = this.valueContainer.getLayoutParams();
            layoutParams.height = (int) (134.0f * density);
            this.valueContainer.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams barLayoutParams = this.barContainer.getLayoutParams();
            barLayoutParams.height = (int) (density * 144.0f);
            this.barContainer.setLayoutParams(barLayoutParams);
            return;
        }
        this.majorNumberPicker.setVisibility(View.GONE);
        this.minorNumberPicker.setVisibility(View.GONE);
        this.majorNumberPickerValue.setVisibility(View.VISIBLE);
        this.minorNumberPickerValue.setVisibility(View.VISIBLE);
        this.majorItem.setTopOffset(density * 24.0f);
        this.minorItem.setBottomOffset(density * 24.0f);
        updateLayoutHeights();
    }

    /**
     * Sets both pickers and both text views from outside, with the minor value formatted the same
     * way as in createView.
     */
    public final void setValues(int major, int minor) {
        this.minorNumberPicker.setValue(minor);
        this.minorNumberPickerValue.setText(String.format(this.valueFormat, new Object[]{Integer.valueOf(minor)}));
        this.majorNumberPicker.setValue(major);
        this.majorNumberPickerValue.setText(String.valueOf(major));
    }
}
