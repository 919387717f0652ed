/*
 * Pages one fragment per title, each built by FragmentFactory from that title string, with the
 * page count equal to the list's size.
 */
package com.dradatro.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.fragments.FragmentFactory;

import java.util.ArrayList;
import java.util.List;

public final class StringListPagerAdapter extends FragmentPagerAdapter
{

    private List<String> titles = new ArrayList<String>();
    
    public StringListPagerAdapter(FragmentManager fm, List<String> titleList)
    {
        super(fm);
        
        // The caller's list is stored directly, not copied, so later changes to it change which
        // fragments are built.
        this.titles = titleList;
    }

    @Override
    public Fragment getItem(int position)
    {
        return FragmentFactory.newInstance(this.titles.get(position));
    }

    @Override
    public int getCount()
    {
        return titles.size();
    }

}
