/*
 * A vertical, centred LinearLayout that builds its own two TextViews: a large bold value above a
 * smaller secondary-coloured title. Callers set the text and colour, highlight the tile by turning
 * the title to the primary colour, and make the value blink with an alpha animation that is
 * created once and reused.
 */
package com.dradatro.android.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

/**
 * One dashboard tile: a value with its title below. The value can blink (e.g. while a sensor
 * connects) and the tile can be highlighted while it is being configured.
 */
public class BoltDashboardTile extends LinearLayout {
    private final TextView valueView;
    private final TextView titleView;
    /**
     * Created on the first startBlinking call and reused afterwards; null means blinking has never
     * been started.
     */
    private ObjectAnimator blinkAnimator;

    public BoltDashboardTile(Context context) {
        this(context, null);
    }

    public BoltDashboardTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        valueView = new TextView(context);
        // The fixed ids let code find the two children through findViewById like inflated views.
        valueView.setId(R.id.bolt_dashboard_tile_value);
        valueView.setGravity(Gravity.CENTER);
        valueView.setSingleLine(true);
        valueView.setTypeface(Typeface.DEFAULT_BOLD);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        titleView = new TextView(context);
        titleView.setId(R.id.bolt_dashboard_tile_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextColor(getResources().getColor(R.color.text_color_secondary));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public CharSequence getValue() {
        return valueView.getText();
    }

    public void setValueColor(int color) {
        valueView.setTextColor(color);
    }

    /**
     * Size in pixels.
     */
    public void setValueTextSize(float size) {
        // COMPLEX_UNIT_PX overrides the 28 sp default without scaling, so callers must pass a size
        // already converted to pixels.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void highlight() {
        titleView.setTextColor(getResources().getColor(R.color.primary));
    }

    public void removeHighlight() {
        titleView.setTextColor(getResources().getColor(R.color.text_color_secondary));
    }

    public void startBlinking() {
        if (blinkAnimator == null) {
            // Alpha goes 1 to 0.3 and back to 1 within 1000 ms, so there is one fade cycle per
            // second, repeated until stopBlinking.
            blinkAnimator = ObjectAnimator.ofFloat(valueView, "alpha", 1f, 0.3f, 1f);
            blinkAnimator.setDuration(1000);
            blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // Skipping start while running keeps repeated calls from restarting the cycle midway.
        if (!blinkAnimator.isRunning()) {
            blinkAnimator.start();
        }
    }

    public void stopBlinking() {
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            blinkAnimator.end();
        }
        // Alpha is reset even when no animator exists or it was not running, so the value is
        // always fully opaque after this call.
        valueView.setAlpha(1f);
    }

    public boolean isBlinking() {
        return blinkAnimator != null && blinkAnimator.isRunning();
    }
}
