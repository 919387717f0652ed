package com.dradatro.android.ui.multipicker;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of zones (items) with the bound between two neighbouring zones shown as a border: the
 * border shows the value of the item above it and opens number pickers on a tap. Items are listed
 * from the lowest value down; each item's value is its zone's upper bound, so the last item (the
 * top zone) has no border and its value is not edited. Changing a bound pushes its neighbours so
 * the bounds keep rising by at least one.
 */
public class MultiPickerView extends LinearLayout {

    /** Set by a border when it opens; cleared when the pickers are dismissed. */
    boolean borderExpanded;

    private final MultiPickerSettings settings = new MultiPickerSettings();
    private final List<MultiPickerBorder> borders = new ArrayList<>();
    private List<MultiPickerItem> items = new ArrayList<>();
    private boolean collapsible = true;
    /** No caller turns it on, so no row for adding a zone is ever built. */
    private boolean addItemEnabled;

    public MultiPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        settings.majorMin = 0;
        settings.majorMax = 250;
        settings.minorMin = 0;
        settings.minorMax = 0;
        settings.unitsPerMajor = 1;
        settings.showMinor = false;
        settings.constraint = MultiPickerSettings.Constraint.ONE_MAJOR_UNIT;
    }

    public MultiPickerSettings getSettings() {
        return settings;
    }

    public void setItems(List<MultiPickerItem> items) {
        this.items = items;
    }

    /** When collapsible, opening one border closes the one open before. */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setAddItemEnabled(boolean addItemEnabled) {
        this.addItemEnabled = addItemEnabled;
    }

    public void setMinValue(int minValue) {
        settings.majorMin = minValue;
    }

    public void setMaxValue(int maxValue) {
        settings.majorMax = maxValue;
    }

    /** The highest value a bound can take. */
    public void setHeight(int height) {
        setMaxValue(height);
    }

    /** The lowest value a bound can take. */
    public void setOffset(int offset) {
        setMinValue(offset);
    }

    public void init(Context context) {
        initialize(context);
    }

    /**
     * Builds the rows from the items set before: item, border, item, ... A Bound only carries the
     * lowest value and gets no row of its own.
     */
    public void initialize(Context context) {
        removeAllViews();
        borders.clear();
        borderExpanded = false;
        int count = items.size();
        for (MultiPickerItem item : items) {
            item.setSettings(settings);
        }
        for (int i = 0; i < count; i++) {
            MultiPickerItem item = items.get(i);
            if (!(item instanceof Bound)) {
                addView(item.createView(context));
            }
            if (i < count - 1) {
                MultiPickerBorder border = new MultiPickerBorder(item, items.get(i + 1), this);
                item.setBorder(border);
                addView(border.createView(context));
                borders.add(border);
            }
        }
        // only the items with a border are linked: the top zone's value is never shown
        for (int i = 0; i < count - 1; i++) {
            if (i > 0) {
                items.get(i).setUpperNeighbour(items.get(i - 1));
            }
            if (i < count - 2) {
                items.get(i).setLowerNeighbour(items.get(i + 1));
            }
        }
    }

    final void expandBorder(MultiPickerBorder expanded) {
        if (collapsible) {
            for (MultiPickerBorder border : borders) {
                if (border != expanded) {
                    border.setExpanded(false);
                }
            }
        }
    }

    /**
     * Closes every open border; true when one was open.
     */
    public boolean dismissPicker() {
        boolean wasExpanded = borderExpanded;
        for (MultiPickerBorder border : borders) {
            border.setExpanded(false);
        }
        borderExpanded = false;
        return wasExpanded;
    }

    public boolean handleBackPress() {
        return dismissPicker();
    }

    /**
     * The lowest bound of the column: a value without a zone of its own.
     */
    public class Bound extends MultiPickerItem {
        public Bound(int majorIndex, int minorIndex) {
            super(Color.TRANSPARENT, "", majorIndex, minorIndex);
        }
    }

    /**
     * The row that adds a zone.
     */
    public static class AddPickerItem extends MultiPickerItem {
        public AddPickerItem(int position, String label) {
            super(position, label, 0, 0);
        }
    }
}
