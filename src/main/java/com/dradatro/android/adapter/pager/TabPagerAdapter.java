/*
 * Supplies the pages of a tab pager, each one a RouteTabFragment, along with icon resources and
 * icon tint colours for a sliding tab strip. The tab count comes from the icon array's length, so
 * adding a tab means adding an icon and a getItem case together.
 */
package com.dradatro.android.adapter.pager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.common.ui.view.PagerSlidingTabStrip;
import com.dradatro.android.fragments.RouteTabFragment;
import com.dradatro.android.mountainbike.lite.R;

public final class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabIconProvider
{

    private int[]	tabIcons	= { R.drawable.ic_tab_flag, R.drawable.ic_tab_pencil, R.drawable.ic_tab_checkmark };

    private Context	context;


    public TabPagerAdapter(final FragmentManager fm, final Context context)
    {
        super(fm);

        this.context = context;
    }

    @Override
    public final Fragment getItem(final int position)
    {
        // Positions map to fragment arguments in reverse order: 0 gives 2, 1 gives 1, 2 gives 0,
        // and any other position gives -1.
        if (position == 2)
        {
            return RouteTabFragment.newInstance(0);
        }
        else if (position == 1)
        {
            return RouteTabFragment.newInstance(1);
        }
        else if (position == 0)
        {
            return RouteTabFragment.newInstance(2);
        }
        else
        {
            return RouteTabFragment.newInstance(-1);
        }
    }

    @Override
    public final int getCount()
    {
        return this.tabIcons.length;
    }

    @Override
    public final int getPageIconResId(final int position)
    {
        return this.tabIcons[position];
    }

    @Override
    public final int getUnselectedIconColor()
    {
        // Unselected icons take their colour from a resource, while selected icons are always
        // white.
        return this.context.getResources().getColor(R.color.viewpager_icon_unselected);
    }

    @Override
    public final int getSelectedIconColor()
    {
        return Color.WHITE;
    }

}
