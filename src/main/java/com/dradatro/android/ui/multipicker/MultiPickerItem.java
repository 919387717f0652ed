/*
 * Holds one labeled entry of the multi picker, whose value is major × unitsPerMajor + minor, plus
 * links to its upper and lower neighbours and to the border that edits it. adjustNeighbours
 * enforces the configured minimum gap: it raises the upper neighbour or lowers the lower one,
 * writes the result to that neighbour's border, and repeats from there so the change runs down the
 * chain. setSettings must come before the neighbour setters and any value change, since both read
 * settings. The item's text height is the sum of its top and bottom offsets, which the borders
 * change when they expand.
 */
package com.dradatro.android.ui.multipicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class MultiPickerItem {
    ViewGroup.LayoutParams textLayoutParams;
    @Bind(R.id.view_multi_picker_item_text) TextView text;
    View view;
    private final String label;
    private int position;
    private int majorIndex;
    private int minorIndex;
    private MultiPickerSettings settings;
    private MultiPickerItem upperNeighbour;
    private MultiPickerItem lowerNeighbour;
    private MultiPickerBorder border;
    private float topOffset;
    private float bottomOffset;

    public MultiPickerItem(int position, String label, int majorIndex, int minorIndex) {
        this.position = position;
        this.label = label;
        this.majorIndex = majorIndex;
        this.minorIndex = minorIndex;
    }

    protected final void setSettings(MultiPickerSettings settings) {
        this.settings = settings;
    }

    /**
     * When settings are not inverted the link is stored in the opposite direction, so
     * setLowerNeighbour fills upperNeighbour; setUpperNeighbour mirrors this.
     */
    public final void setLowerNeighbour(MultiPickerItem neighbour) {
        if (this.settings.inverted) {
            this.lowerNeighbour = neighbour;
        } else {
            this.upperNeighbour = neighbour;
        }
    }

    public final void setUpperNeighbour(MultiPickerItem neighbour) {
        if (this.settings.inverted) {
            this.upperNeighbour = neighbour;
        } else {
            this.lowerNeighbour = neighbour;
        }
    }

    public final void setBorder(MultiPickerBorder border) {
        this.border = border;
    }

    /** Pushes the neighbours' values so they keep the configured distance to this item's value. */
    protected final void adjustNeighbours() {
        // With unitsPerMajor 60 and this item at 8:00 (480), an upper neighbour at 8:10 (490)
        // under THIRTY_MINOR_UNITS is raised to 510, that is 8:30; a lower neighbour is only
        // changed when it is above value − gap.
        int value = computeValue(this);
        if (this.upperNeighbour != null) {
            int upperValue = computeValue(this.upperNeighbour);
            switch (this.settings.constraint) {
                case ONE_MAJOR_UNIT:
                    // The gap is unitsPerMajor for ONE_MAJOR_UNIT, 30 for THIRTY_MINOR_UNITS and 1
                    // for ONE_MINOR_UNIT; any other constraint keeps the neighbour's value.
                    if (upperValue < (this.settings.unitsPerMajor * 1) + value) {
                        upperValue = value + (this.settings.unitsPerMajor * 1);
                        break;
                    }
                    break;
                case THIRTY_MINOR_UNITS:
                    if (upperValue < value + 30) {
                        upperValue = value + 30;
                        break;
                    }
                    break;
                case ONE_MINOR_UNIT:
                    if (upperValue < value + 1) {
                        upperValue = value + 1;
                        break;
                    }
                    break;
                default:
                    break;
            }
            // applyValue returns at once when the value did not change, which is what ends the
            // cascade.
            applyValue(this.upperNeighbour, upperValue);
        }
        if (this.lowerNeighbour != null) {
            int lowerValue = computeValue(this.lowerNeighbour);
            switch (this.settings.constraint) {
                case ONE_MAJOR_UNIT:
                    if (lowerValue > value - (this.settings.unitsPerMajor * 1)) {
                        lowerValue = value - (this.settings.unitsPerMajor * 1);
                        break;
                    }
                    break;
                case THIRTY_MINOR_UNITS:
                    if (lowerValue > value - 30) {
                        lowerValue = value - 30;
                        break;
                    }
                    break;
                case ONE_MINOR_UNIT:
                    if (lowerValue > value - 1) {
                        lowerValue = value - 1;
                        break;
                    }
                    break;
                default:
                    break;
            }
            applyValue(this.lowerNeighbour, lowerValue);
        }
    }

    private int computeValue(MultiPickerItem item) {
        // Uses this item's settings for the neighbour too, so all linked items are assumed to
        // share the same unitsPerMajor.
        return (item.majorIndex * this.settings.unitsPerMajor) + item.minorIndex;
    }

    private void applyValue(MultiPickerItem item, int value) {
        if (value != computeValue(item)) {
            // Splits the total back into major and minor using integer division and remainder.
            int minor = value % this.settings.unitsPerMajor;
            int major = value / this.settings.unitsPerMajor;
            // Clamp into the allowed major/minor ranges
            if (minor > this.settings.minorMax) {
                major++;
                minor = this.settings.minorMin;
            }
            if (major > this.settings.majorMax) {
                major = this.settings.majorMax;
                minor = this.settings.minorMax;
            }
            if (minor < this.settings.minorMin) {
                major--;
                minor = this.settings.minorMax;
            }
            if (major < this.settings.majorMin) {
                major = this.settings.majorMin;
                minor = this.settings.minorMin;
            }
            item.minorIndex = minor;
            item.majorIndex = major;
            // The target's border must be set before this runs; after updating it, the target goes
            // on to push its own neighbours.
            item.border.setValues(item.majorIndex, item.minorIndex);
            item.adjustNeighbours();
        }
    }

    public final int getMajorIndex() {
        return this.majorIndex;
    }

    public final void setMajorIndex(int majorIndex) {
        this.majorIndex = majorIndex;
    }

    public final int getMinorIndex() {
        return this.minorIndex;
    }

    public final void setMinorIndex(int minorIndex) {
        this.minorIndex = minorIndex;
    }

    protected final int getPosition() {
        return this.position;
    }

    protected final View createView(Context context) {
        // Both offsets start at 24 dp, giving a 48 dp text height until a border changes them.
        this.topOffset = 24.0f * context.getResources().getDisplayMetrics().density;
        this.bottomOffset = this.topOffset;
        this.view = LayoutInflater.from(context).inflate(R.layout.view_multi_picker_item, null, false);
        ButterKnife.bind(this, this.view);
        this.textLayoutParams = this.text.getLayoutParams();
        this.text.setText(this.label);
        return this.view;
    }

    public final void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
        updateHeight();
    }

    public final void setBottomOffset(float bottomOffset) {
        this.bottomOffset = bottomOffset;
        updateHeight();
    }

    private void updateHeight() {
        if (this.textLayoutParams != null) {
            // Skipped until createView has stored the text layout params; offsets set earlier are
            // still kept and used on the next update.
            this.textLayoutParams.height = (int) (this.topOffset + this.bottomOffset);
            this.text.setLayoutParams(this.textLayoutParams);
        }
    }
}
