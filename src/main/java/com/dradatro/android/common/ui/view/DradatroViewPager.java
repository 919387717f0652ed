/*
 * A ViewPager whose paging can be locked: while locked, programmatic page changes, touch handling
 * and touch interception are all refused, and children show pressed state without delay. A
 * separate flag stops the pager deferring drags to horizontally scrollable children. getFragmentAt
 * looks up a page fragment by the tag format FragmentPagerAdapter uses.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DradatroViewPager
        extends ViewPager
{
    /**
     * Set and cleared together with delayChildPressedState by lockSwiping and unlockSwiping.
     */
    private boolean swipeLocked = false;
    private boolean delayChildPressedState = true;
    private boolean scrollDisabled = false;

    public DradatroViewPager(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DradatroViewPager(Context context)
    {
        this(context, null);
    }

    public final void lockSwiping()
    {
        swipeLocked = true;
        delayChildPressedState = false;
    }

    public final void unlockSwiping()
    {
        swipeLocked = false;
        delayChildPressedState = true;
    }

    /**
     * Both setCurrentItem overloads are silently ignored while locked, so code that must change
     * page has to unlock first.
     */
    @Override
    public void setCurrentItem(final int item, final boolean smoothScroll)
    {
        if (!swipeLocked)
        {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(final int item)
    {
        if (!swipeLocked)
        {
            super.setCurrentItem(item);
        }
    }

    /**
     * An IllegalArgumentException thrown by the base touch handling is swallowed and reported as
     * an unhandled event instead of crashing.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        if (!swipeLocked)
        {
            try
            {
                return super.onTouchEvent(event);
            }
            catch (final IllegalArgumentException e)
            {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        if (!swipeLocked)
        {
            try
            {
                return super.onInterceptTouchEvent(event);
            }
            catch (final IllegalArgumentException e)
            {
                return false;
            }
        }
        return false;
    }

    /**
     * False while locked, so taps on child views show pressed state at once rather than waiting to
     * see whether a swipe starts.
     */
    @Override
    public boolean shouldDelayChildPressedState()
    {
        return delayChildPressedState;
    }

    /**
     * ViewPager asks this whether a child can scroll by dx before taking a drag; answering false
     * sends horizontal drags to the pager itself.
     */
    @Override
    protected boolean canScroll(final View v, final boolean checkV, final int dx, final int x, final int y)
    {
        if (scrollDisabled)
        {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public final void setScrollDisabled(final boolean scrollDisabled)
    {
        this.scrollDisabled = scrollDisabled;
    }

    /**
     * pos is the adapter item id; FragmentPagerAdapter tags its fragments as
     * android:switcher:<pager id>:<item id>, so this returns null for pages not yet created.
     */
    public final Fragment getFragmentAt(FragmentManager fragmentManager, long pos)
    {
        return fragmentManager.findFragmentByTag("android:switcher:" + getId() + ":" + pos);
    }
}
