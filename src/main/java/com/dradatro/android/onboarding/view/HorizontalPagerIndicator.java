/*
 * Draws one dot per pager page and animates the selection as the pager scrolls. setViewPager fixes
 * the dot count and registers the view as a page listener. Each onPageScrolled call stores the
 * left page and the scroll fraction and schedules a redraw, and onDraw grows and recolors the dot
 * for that page and the one after it in proportion. Touching the strip moves the pager to the dot
 * under the finger.
 */
package com.dradatro.android.onboarding.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dradatro.android.onboarding.R;

public class HorizontalPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Last laid-out height, used to center the dots vertically.
     */
    private int height = 0;
    /**
     * Fraction, from 0 to 1, of the way from selectedPosition's page to the next one, as reported
     * by the pager.
     */
    private float positionOffset = 0.0f;
    private boolean clickable = true;
    private int dotCount = 0;
    private int dotColor;
    private int[] dotColors = new int[0];
    private Paint paint;
    private ViewPager pager;
    private float selectedDotSize;
    /**
     * Zero means no single selected color, so the selected dots take their color from dotColors,
     * or dotColor when the array has no entry; a fully transparent black set in attributes reads
     * the same as unset.
     */
    private int selectedColor = 0;
    /**
     * Starts at -1 before any scroll callback; dot 0 then counts as the following dot at offset 0,
     * so it is drawn at plain size and color like the rest.
     */
    private int selectedPosition = -1;
    private boolean touchHandled = false;
    private float dotSize;
    private float dotSpacing;

    public HorizontalPagerIndicator(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HorizontalPagerIndicator(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setWillNotDraw(false);
        Resources resources = getResources();
        // Without attributes the sizes, spacing and dot color stay 0, giving a zero-width view
        // with zero-radius dots.
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.HorizontalPagerIndicator, defStyle, 0);
            this.dotSize = attributes.getDimension(R.styleable.HorizontalPagerIndicator_dotSize, (float) resources.getDimensionPixelSize(R.dimen.indicator_dot_size));
            this.selectedDotSize = attributes.getDimension(R.styleable.HorizontalPagerIndicator_selectedDotSize, (float) resources.getDimensionPixelSize(R.dimen.indicator_selected_dot_size));
            this.dotSpacing = attributes.getDimension(R.styleable.HorizontalPagerIndicator_dotSpacing, (float) resources.getDimensionPixelSize(R.dimen.indicator_dot_spacing));
            this.dotColor = attributes.getColor(R.styleable.HorizontalPagerIndicator_dotColor, resources.getColor(R.color.indicator_dot_color));
            this.selectedColor = attributes.getColor(R.styleable.HorizontalPagerIndicator_selectedDotColor, this.selectedColor);
            attributes.recycle();
        }
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(getResources().getColor(R.color.indicator_dot_color));
    }

    /**
     * The pager must already have an adapter; the dot count is read only here.
     */
    public final void setViewPager(ViewPager pager) {
        this.pager = pager;
        this.dotCount = pager.getAdapter().getCount();
        pager.addOnPageChangeListener(this);
        // Layout must run again because the measured width depends on dotCount.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the larger dot diameter plus vertical padding, raised to the given size when
        // the spec mode is EXACTLY. Width leaves one spacing after the last dot: 5 dots at 10px
        // spacing give 60px.
        int measuredHeight = (getPaddingBottom() + getPaddingTop()) + ((int) Math.max(this.dotSize, this.selectedDotSize));
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            measuredHeight = Math.max(MeasureSpec.getSize(heightMeasureSpec), measuredHeight);
        }
        setMeasuredDimension((int) (this.dotSpacing * ((float) (this.dotCount + 1))), measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius;
        super.onDraw(canvas);
        if (this.dotCount != 0) {
            for (int i = 0; i < this.dotCount; i++) {
                if (i == this.selectedPosition) {
                    // With dotSize 8, selectedDotSize 16 and offset 0.25, this dot gets diameter 8
                    // + 8 × 0.75 = 14, radius 7, while the next dot gets 8 + 8 × 0.25 = 10, radius
                    // 5; colors blend with the same weights, so the two dots trade size and color
                    // together.
                    float selectedRadius = (this.dotSize + ((this.selectedDotSize - this.dotSize) * (1.0f - this.positionOffset))) / 2.0f;
                    if (this.selectedColor == 0) {
                        this.paint.setColor(this.selectedPosition < this.dotColors.length ? blendColor(this.dotColors[this.selectedPosition], this.dotColor, 1.0f - this.positionOffset) : this.dotColor);
                    } else {
                        this.paint.setColor(blendColor(this.selectedColor, this.dotColor, 1.0f - this.positionOffset));
                    }
                    radius = selectedRadius;
                } else if (i == this.selectedPosition + 1) {
                    radius = (this.dotSize + ((this.selectedDotSize - this.dotSize) * this.positionOffset)) / 2.0f;
                    if (this.selectedColor == 0) {
                        this.paint.setColor(this.selectedPosition + 1 < this.dotColors.length ? blendColor(this.dotColors[this.selectedPosition + 1], this.dotColor, this.positionOffset) : this.dotColor);
                    } else {
                        this.paint.setColor(blendColor(this.selectedColor, this.dotColor, this.positionOffset));
                    }
                } else {
                    radius = this.dotSize / 2.0f;
                    this.paint.setColor(this.dotColor);
                }
                // Dot i is centered at spacing × (i + 1), matching the width from onMeasure.
                canvas.drawCircle(this.dotSpacing * ((float) (i + 1)), (float) (this.height / 2), radius, this.paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // The touch picks the last dot whose center is at or left of x, defaulting to dot 0: with
        // spacing 10, x = 29 picks dot 1 (center 20), not the nearer dot 2 (center 30).
        int touchedDot = 0;
        for (int dot = 0; dot < this.dotCount; dot++) {
            if (x >= this.dotSpacing * ((float) (dot + 1))) {
                touchedDot = dot;
            }
        }
        // While the view is clickable and has a pager, down and move smooth-scroll the pager to
        // that dot. Up and cancel clear the flag. The returned flag decides whether the rest of
        // the gesture keeps arriving.
        if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && this.clickable && this.pager != null) {
            this.touchHandled = true;
            this.pager.setCurrentItem(touchedDot, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.touchHandled = false;
        }
        return this.touchHandled;
    }

    /**
     * Mixes each ARGB channel linearly, with ratio weighting colorA, and truncates: with ratio
     * 0.25, a red of 200 against 0 gives 50.
     */
    private static int blendColor(int colorA, int colorB, float ratio) {
        float inverseRatio = 1.0f - ratio;
        return Color.argb((int) ((((float) Color.alpha(colorA)) * ratio) + (((float) Color.alpha(colorB)) * inverseRatio)), (int) ((((float) Color.red(colorA)) * ratio) + (((float) Color.red(colorB)) * inverseRatio)), (int) ((((float) Color.green(colorA)) * ratio) + (((float) Color.green(colorB)) * inverseRatio)), (int) ((inverseRatio * ((float) Color.blue(colorB))) + (((float) Color.blue(colorA)) * ratio)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position is the page at the left edge, so during a drag toward the previous page it
        // already points to that earlier page and the offset runs down from 1.
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
