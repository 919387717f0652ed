/*
 * Pages through a set of pro features as detail pages, optionally preceded by an overview page of
 * all of them. Passing no features uses the ones the project configuration offers. When the
 * overview is shown, every feature sits one position later, and getItem, getCount, getPositionOf
 * and getAnalyticsIdentifier all apply that same shift.
 */
package com.dradatro.android.adapter.bolt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.fragments.bolt.GoProDetailFragment;
import com.dradatro.android.fragments.bolt.GoProOverviewFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.upsell.ProFeature;

public final class GoProPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final boolean showOverview;
    private final int viewPagerId;
    private final ProFeature[] goProTypes;
    private final boolean fullDetail;

    public GoProPagerAdapter(FragmentManager fm, int viewPagerId, boolean showOverview, boolean fullDetail, ProFeature... goProTypes) {
        super(fm);

        this.fragmentManager = fm;
        this.showOverview = showOverview;
        this.viewPagerId = R.id.fragment_go_pro_bolt_viewpager;
        this.fullDetail = fullDetail;

        // A varargs call with no features gives an empty array, which is replaced here.
        if(goProTypes.length == 0){
            goProTypes = getAvailableGoProTypes2();

        }
        this.goProTypes = goProTypes;
    }

    public static ProFeature[] getAvailableGoProTypes2(){
        DradatroConfiguration rc = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        return rc.getAvailableGoProTypes();
    }

    @Override
    public Fragment getItem(int position) {
        if (showOverview) {
            if (position == 0) {
                return GoProOverviewFragment.newInstance(goProTypes);
            } else {
                // Example: with features A, B, C and the overview, position 2 shows B.
                return GoProDetailFragment.newInstance(goProTypes[position - 1]);
            }
        } else {
            // fullDetail reaches only detail pages built without an overview.
            return GoProDetailFragment.newInstance(goProTypes[position], fullDetail);
        }
    }

    @Override
    public int getCount() {
        // Three features with the overview give four pages.
        return goProTypes.length + (showOverview ? 1 : 0);
    }

    public int getPositionOf(ProFeature type){
        if (type == null){
            return -1;
        }

        // The feature's index in the array, moved up by one when the overview takes position 0.
        int position = DradatroUtils.indexOf(goProTypes, type);

        if (showOverview){
            position++;
        }

        return position;
    }

    /**
     * Uses the same position mapping as getItem; the overview page reports a fixed identifier.
     */
    public String getAnalyticsIdentifier(int position) {
        if (showOverview) {
            if (position == 0) {
                return "overview";
            } else {
                return GoProDetailFragment.getGoProDetailBean(goProTypes[position - 1]).analyticsIdentifier;
            }
        } else {
            return GoProDetailFragment.getGoProDetailBean(goProTypes[position]).analyticsIdentifier;
        }
    }
}
