/*
 * Fills the content area of the gold screen, which GoldFragment provides, with one of three
 * fragments chosen from the arguments. Callers build those arguments with getTypeArguments or
 * getCurrentVariantBundle, or by putting a benefit key under GoldArguments.ARG_BENEFIT. The choice
 * is made only when there is no saved state. BenefitListFragment fills its list from the sticky
 * BenefitData event. When a benefit is tapped, it finds the GoldFragment in its own fragment
 * manager and puts that benefit's detail into the content area.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.dradatro.android.gold.adapter.BenefitsAdapter;
import com.dradatro.android.gold.fragments.BenefitDetailFragment;
import com.dradatro.android.gold.fragments.GoldArguments;
import com.dradatro.android.gold.fragments.GoldFragment;
import com.dradatro.android.gold.model.BenefitData;
import com.dradatro.android.gold.model.GoldBenefit;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.upsell.ProFeature;

import de.greenrobot.event.EventBus;

/**
 * The gold purchase screen. Below the purchase buttons it shows the benefit named in the
 * arguments, else the locked pro features given as types, else the list of all gold benefits.
 */
public class GoPremiumFragment extends GoldFragment {
    private static final String ARG_TYPES = "goProTypes";
    private static final String ARG_VARIANT = "variant";

    public static GoPremiumFragment newInstance(Bundle args) {
        GoPremiumFragment fragment = new GoPremiumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null array leaves the key out, so onViewCreated falls through to the benefit list. An
     * empty array still stores the key and gives an overview with no features.
     */
    public static Bundle getTypeArguments(ProFeature[] types) {
        Bundle args = new Bundle();
        if (types != null) {
            String[] names = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                names[i] = types[i].name();
            }
            args.putStringArray(ARG_TYPES, names);
        }
        return args;
    }

    /**
     * The look of the screen under test: 10 with background, 11 simple.
     */
    public static Bundle getCurrentVariantBundle(int variant) {
        Bundle args = new Bundle();
        args.putInt(ARG_VARIANT, variant);
        return args;
    }

    @Override
    public boolean shouldShowMoreInPurchaseDialog() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            String benefit = getArguments().getString(GoldArguments.ARG_BENEFIT);
            String[] types = getArguments().getStringArray(ARG_TYPES);
            // A benefit key takes precedence over feature types. For example, arguments holding
            // both a benefit and types show only that benefit's detail.
            if (benefit != null) {
                setContentFragment(createDetail(benefit));
            } else if (types != null) {
                ProFeature[] features = new ProFeature[types.length];
                for (int i = 0; i < types.length; i++) {
                    // valueOf throws for any stored name that is not a ProFeature constant.
                    features[i] = ProFeature.valueOf(types[i]);
                }
                setContentFragment(GoProOverviewFragment.newInstance(R.string.pro_feature_invest_yourself, R.color.white, features));
            } else {
                setContentFragment(new BenefitListFragment());
            }
        }
    }

    /**
     * Static, so BenefitListFragment can build the same detail fragment. showIcon is set to true
     * for every detail opened from here.
     */
    static BenefitDetailFragment createDetail(String benefit) {
        Bundle args = new Bundle();
        args.putString("benefit", benefit);
        args.putBoolean("showIcon", true);
        BenefitDetailFragment fragment = new BenefitDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All gold benefits by category; a benefit opens its details.
     */
    public static class BenefitListFragment extends ListFragment {
        private BenefitsAdapter adapter;

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // registerSticky delivers the last BenefitData posted right away, so the list fills
            // even when the data came before this view existed.
            EventBus.getDefault().registerSticky(this);
        }

        @Override
        public void onDestroyView() {
            // Unregistered together with the view, so no event reaches a list whose view is gone.
            EventBus.getDefault().unregister(this);
            super.onDestroyView();
        }

        public void onEventMainThread(BenefitData data) {
            // The first data creates the adapter and sets it on the list. Later data only replaces
            // the adapter's content, so the list keeps the same adapter.
            if (adapter == null) {
                adapter = new BenefitsAdapter(getActivity(), data);
                setListAdapter(adapter);
            } else {
                adapter.setMetadata(data);
            }
        }

        @Override
        public void onListItemClick(ListView list, View view, int position, long id) {
            // the gold screen shares this list's fragment manager
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof GoldFragment) {
                    ((GoldFragment) fragment).setContentFragment(createDetail(((GoldBenefit) adapter.getItem(position)).key));
                    return;
                }
            }
        }
    }
}
