/*
 * Draws a drawable over a host view's inset strips (top, bottom, left, right). applyInsets stores
 * the inset rectangle and turns host drawing on when there is a foreground. drawForeground paints
 * the four strips from that rectangle. attachCallback and detachCallback link the drawable to the
 * host for invalidation and unlink it again.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dradatro.android.common.AppResources;

/**
 * Draws a foreground drawable over the inset areas (top, bottom, left, right)
 * of a host view.
 */
public final class ForegroundDrawableHelper
{
    private Drawable foreground;
    private Rect padding;
    private View host;
    /**
     * Reused for every strip, so drawing allocates nothing.
     */
    private Rect tempBounds = new Rect();

    /**
     * Reads the foreground drawable from the given attributes and attaches
     * the helper to <var>host</var>.
     */
    public ForegroundDrawableHelper(Context context, AttributeSet attrs,
            int defStyle, View host)
    {
        TypedArray array = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.ForegroundDrawable,
                defStyle, 0);
        // host is only assigned when attributes were obtained; drawing stays off until applyInsets
        // supplies insets.
        if (array != null)
        {
            foreground = array.getDrawable(AppResources.Styleable.ForegroundDrawable_foreground);
            array.recycle();

            this.host = host;
            host.setWillNotDraw(true);
        }
    }

    protected final boolean applyInsets(final Rect insets)
    {
        // Copied, so later changes to the caller's rect don't shift the strips.
        padding = new Rect(insets);

        // Drawing is switched on only when there is a foreground to paint.
        host.setWillNotDraw(this.foreground == null);
        ViewCompat.postInvalidateOnAnimation(host);

        return true;
    }

    public final void drawForeground(final Canvas canvas)
    {
        final int width = host.getWidth();
        final int height = host.getHeight();
        if (padding != null && foreground != null)
        {
            final int saveCount = canvas.save();
            // Undoes the host's scroll offset so the strips stay fixed to the visible bounds
            // instead of moving with scrolled content.
            canvas.translate(host.getScrollX(), host.getScrollY());

            // top
            tempBounds.set(0, 0, width, padding.top);
            foreground.setBounds(tempBounds);
            foreground.draw(canvas);

            // bottom
            tempBounds.set(0, height - padding.bottom, width, height);
            foreground.setBounds(tempBounds);
            foreground.draw(canvas);

            // left
            tempBounds.set(0, padding.top, padding.left, height - padding.bottom);
            // The left and right strips run only between the top and bottom strips, so corners are
            // painted once. With width 100, height 200, top 24 and bottom 48, the top strip is y
            // 0–24, the bottom strip y 152–200, and the sides y 24–152.
            foreground.setBounds(tempBounds);
            foreground.draw(canvas);

            // right
            tempBounds.set(width - padding.right, padding.top, width, height - padding.bottom);
            foreground.setBounds(tempBounds);
            foreground.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Registers the host view as the foreground drawable's callback.
     */
    protected final void attachCallback()
    {
        if (foreground != null)
        {
            // Lets an animated or stateful foreground invalidate the host; detachCallback drops
            // that reference.
            foreground.setCallback(host);
        }
    }

    /**
     * Clears the foreground drawable's callback.
     */
    protected final void detachCallback()
    {
        if (foreground != null)
        {
            foreground.setCallback(null);
        }
    }
}
