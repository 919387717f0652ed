/*
 * Supplies one GoldBenefitFragment page per benefit in a list, and every page gets the same
 * primary, trial and free flags. setItems swaps the list and notifies the pager, and getPlan
 * returns the benefit behind a page position.
 */
package com.dradatro.android.gold.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.gold.model.GoldBenefit;
import com.dradatro.android.gold.fragments.GoldBenefitFragment;

import java.util.List;

public final class PlansPagerAdapter extends FragmentPagerAdapter {
    private List<GoldBenefit> items;
    private boolean isFree;
    private boolean isPrimary;
    private boolean isTrial;

    @Override
    public final Fragment getItem(int position) {
        GoldBenefit benefit = this.items.get(position);
        return GoldBenefitFragment.newInstance(benefit.imageResId, benefit.iconResId, benefit.title, benefit.description, this.isPrimary, null, null, this.isTrial, this.isFree);
    }

    public PlansPagerAdapter(FragmentManager fragmentManager, List<GoldBenefit> list, boolean isPrimary, boolean isTrial, boolean isFree) {
        super(fragmentManager);
        this.items = list;
        this.isPrimary = isPrimary;
        this.isTrial = isTrial;
        this.isFree = isFree;
    }

    public final GoldBenefit getPlan(int position) {
        return this.items.get(position);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    public final void setItems(List<GoldBenefit> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after setItems, instead of
        // keeping fragments built from the old list.
        return POSITION_NONE;
    }

    @Override
    public final long getItemId(int position) {
        // FragmentPagerAdapter looks up an existing fragment by this id, so a page is matched by
        // benefit key rather than by position.
        return this.items.get(position).key.hashCode();
    }
}
