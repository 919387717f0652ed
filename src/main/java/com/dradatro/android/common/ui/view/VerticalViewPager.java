package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages lie one above the other and are changed by swiping up or down. Swiping
 * can be locked; setCurrentItem still works while locked.
 */
public class VerticalViewPager extends ViewPager {
    private boolean swipeLocked;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void lockSwipe() {
        swipeLocked = true;
    }

    public void unlockSwipe() {
        swipeLocked = false;
    }

    public boolean isSwipeLocked() {
        return swipeLocked;
    }

    /**
     * Swaps the x and y of a touch event, so that a vertical swipe acts as the pager's horizontal one.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = (event.getY() / height) * width;
            float newY = (event.getX() / width) * height;
            event.setLocation(newX, newY);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeLocked) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeLocked) {
            return false;
        }
        return super.onTouchEvent(swapXY(event));
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // cancel the horizontal slide and move the page vertically instead
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
