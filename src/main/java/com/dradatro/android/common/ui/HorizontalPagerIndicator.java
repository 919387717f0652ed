/*
 * Draws one dot per ViewPager page and animates between them while the pager scrolls. setViewPager
 * reads the page count and current page and registers the view as page-change listener.
 * onPageScrolled then stores the left page and the scroll fraction, and onDraw interpolates size
 * and color of that dot and the next one from the fraction. Touches map their x coordinate to a
 * dot and move the pager there. Dots sit at whole multiples of spacing, which also fixes the
 * measured width.
 */
package com.dradatro.android.common.ui;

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

import com.dradatro.android.common.AppResources;

public class HorizontalPagerIndicator extends View implements ViewPager.OnPageChangeListener
{
    private ViewPager pager;
    private float selectedRadius;
    private float spacing;
    private int viewHeight = 0;
    private int pageCount = 0;
    private float unselectedRadius;
    private int unselectedColor;
    /**
     * Empty until setPageColors is called; per-page colors are only used while selectedColor is 0.
     */
    private int[] pageColors = new int[0];
    /**
     * Zero works as "not configured" here, which switches onDraw to the per-page colors.
     */
    private int selectedColor = 0;
    /**
     * Stays -1 until a pager is attached, so no dot is treated as current before that.
     */
    private int currentPage = -1;
    private float pageOffset = 0.0f;

    private Paint paint;
    
    private boolean touchActive = false;
    private boolean clickable = true;

    public HorizontalPagerIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HorizontalPagerIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);

        Resources resources = getResources();

        // Without attributes, both radii, the spacing and the unselected color stay 0, so the dots
        // have no size.
        if (attrs != null)
        {
            TypedArray typedAttributes = context.obtainStyledAttributes(attrs, AppResources.styleable.HorizontalPagerIndicator, defStyle, 0);

            // Each dimension falls back to the matching dimen resource, converted to whole pixels,
            // when the attribute is absent.
            selectedRadius = typedAttributes.getDimension(AppResources.styleable.HorizontalPagerIndicator_selectedRadius, resources.getDimensionPixelSize(AppResources.dimen.pager_indicator_selected_radius));
            unselectedRadius = typedAttributes.getDimension(AppResources.styleable.HorizontalPagerIndicator_unselectedRadius, resources.getDimensionPixelSize(AppResources.dimen.pager_indicator_unselected_radius));
            spacing = typedAttributes.getDimension(AppResources.styleable.HorizontalPagerIndicator_spacing, resources.getDimensionPixelSize(AppResources.dimen.pager_indicator_spacing));
            unselectedColor = typedAttributes.getColor(AppResources.styleable.HorizontalPagerIndicator_unselectedColor, resources.getColor(AppResources.color.pager_indicator_unselected));
            selectedColor = typedAttributes.getColor(AppResources.styleable.HorizontalPagerIndicator_selectedColor, selectedColor);

            typedAttributes.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(AppResources.color.pager_indicator_default));
    }
    
    /**
     * The pager must already have an adapter. The page count is read only here, so later adapter
     * changes need another call. requestLayout is required because the measured width depends on
     * pageCount.
     */
    public final void setViewPager(ViewPager pager)
    {
        this.pager = pager;
        pageCount = pager.getAdapter().getCount();
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(this);
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The larger radius value is enough as the circle height, because onDraw halves it and so
        // uses it as the diameter.
        int min = getPaddingBottom() + getPaddingTop() + (int) Math.max(selectedRadius, unselectedRadius);

        int height = min;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
        {
            height = Math.max(MeasureSpec.getSize(heightMeasureSpec), min);
        }

        // Width leaves one spacing before the first dot and after the last; with 5 pages and
        // spacing 20 px the width is 120 px and dots sit at 20, 40 through 100.
        setMeasuredDimension((int) (spacing * (pageCount + 1)), height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (pageCount == 0)
        {
            return;
        }

        for (int i = 0; i < pageCount; i++)
        {
            // Dots other than the current and next page keep selectedRadius and the unselected
            // color.
            float radius = selectedRadius;
            if (i == currentPage)
            {
                // At offset 0 the current dot has unselectedRadius and the full selected color,
                // and it fades toward the others as the offset grows. With selectedRadius 8,
                // unselectedRadius 16 and offset 0.25 it gets 14 and the next dot gets 10.
                radius = selectedRadius + (unselectedRadius - selectedRadius) * (1.0f - pageOffset);
                if (selectedColor == 0)
                {
                    // Uses the page's own color when pageColors covers this index; otherwise the
                    // dot simply takes the unselected color.
                    paint.setColor(this.currentPage < this.pageColors.length ? blendColors(this.pageColors[this.currentPage], unselectedColor, 1.0f - pageOffset) : unselectedColor);
                }
                else
                {
                    paint.setColor(blendColors(selectedColor, unselectedColor, 1.0f - pageOffset));
                }
            }
            else if (i == currentPage + 1)
            {
                radius = selectedRadius + (unselectedRadius - selectedRadius) * pageOffset;
                if (selectedColor == 0)
                {
                    paint.setColor(this.currentPage + 1 < this.pageColors.length ? blendColors(this.pageColors[this.currentPage + 1], unselectedColor, pageOffset) : unselectedColor);
                }
                else
                {
                    paint.setColor(blendColors(selectedColor, unselectedColor, pageOffset));
                }
            }
            else
            {
                paint.setColor(unselectedColor);
            }
            // The y position comes from the last onSizeChanged height with integer division, and
            // the radius is halved so the configured value acts as a diameter.
            canvas.drawCircle(spacing * (i + 1), viewHeight / 2, radius / 2.0f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        float motionEventX = motionEvent.getX();
        // last indicator whose position lies left of the touch
        int touchedPage = 0;
        // Touches left of the first dot still map to page 0; with spacing 20 and x = 47, the dots
        // at 20 and 40 are passed, giving page 1.
        for (int i = 0; i < pageCount; i++)
        {
            if (motionEventX >= spacing * (i + 1))
            {
                touchedPage = i;
            }
        }

        // Both DOWN and MOVE jump the pager, so dragging across the dots scrubs through the pages.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (clickable && pager != null)
            {
                touchActive = true;
                pager.setCurrentItem(touchedPage, true);
            }
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
        {
            touchActive = false;
        }

        // Returning true on DOWN consumes the gesture so later MOVE and UP events reach this view.
        // Without a pager it returns false, and the rest of the gesture is not delivered here.
        return touchActive;
    }

    /**
     * The array is kept by reference, and invalidate redraws with the new colors.
     */
    public final void setPageColors(int[] pageColors)
    {
        this.pageColors = pageColors;
        invalidate();
    }
    
    /**
     * Mixes each ARGB channel linearly; a factor of 1 returns color1 and 0 returns color2. Opaque
     * red and white at 0.5 give (255, 255, 127, 127) after truncation.
     */
    private static int blendColors(int color1, int color2, float blendFactor)
    {
        float factor = 1.0F - blendFactor;
        float alpha = (Color.alpha(color1) * blendFactor + Color.alpha(color2) * factor);
        float red = (Color.red(color1) * blendFactor + Color.red(color2) * factor);
        float green = (Color.green(color1) * blendFactor + Color.green(color2) * factor);
        float blue = (Color.blue(color1) * blendFactor + Color.blue(color2) * factor);
        
        return Color.argb((int) alpha, (int) red, (int) green, (int) blue);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // position is the page at the left of the scroll and positionOffset its 0-to-1 progress
        // toward the next one. The redraw is posted for the next animation frame.
        currentPage = position;
        pageOffset = positionOffset;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onPageSelected(int position)
    {
    }
}
