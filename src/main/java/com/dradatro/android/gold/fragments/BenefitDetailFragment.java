/*
 * Shows every benefit from a BenefitData in one ViewPager, with a header naming the current page's
 * category and a line indicator that shows while paging and fades 500 ms after paging stops. Data
 * arrives as a sticky EventBus event, which may come before the view exists, so updateAdapter runs
 * from both the event handler and onViewCreated and builds only once both the data and the pager
 * are set. Page selections feed GoldState: each newly selected page bumps the page count, and the
 * page being left is stored as the previous screen. One ObjectAnimator, played forward or
 * reversed, fades the indicator; a Handler message and the pager's scroll callbacks drive it.
 */
package com.dradatro.android.gold.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.dradatro.android.common.util.FontUtil;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.view.IndicatorLineView;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.GoldResources;
import com.dradatro.android.gold.adapter.PlansPagerAdapter;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.model.BenefitCategory;
import com.dradatro.android.gold.model.BenefitData;
import com.dradatro.android.gold.model.GoldBenefit;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.gold.navigation.GoldTracker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BenefitDetailFragment extends Fragment {
    /**
     * Latest data from the EventBus. It is null until the first event, and updateAdapter builds
     * nothing while it is null.
     */
    private BenefitData benefitData;
    private PlansPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private IndicatorLineView indicator;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Key of the benefit to open first, taken from the "benefit" argument; null opens page 0.
     */
    private String benefitId;
    private boolean showMore;
    private boolean showIcon;
    private boolean useSmallInline;
    /**
     * Set once the indicator has faded out, so the next scroll fades it back in once instead of
     * only cancelling a pending fade-out.
     */
    private boolean reversePending = false;
    private ObjectAnimator fadeAnimator;
    private Handler reverseHandler;
    /**
     * Drives the header title, tracking and the indicator fade. onCreateView hands it to the
     * indicator, not directly to the pager.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // The page last handled and the category id (not the title text) the header shows; -1 and
        // null mean nothing has been shown yet.
        private int lastPosition = -1;
        private String lastTitle = null;

        public final void onPageSelected(int position) {
            // A repeated call for the same page does nothing, so refreshing data while staying on
            // one page does not count that page again.
            if (position != this.lastPosition) {
                GoldBenefit currentPlan;
                // Stores the page being left as the previous screen before the new page is
                // handled.
                if (this.lastPosition != -1) {
                    currentPlan = BenefitDetailFragment.this.pagerAdapter.getPlan(this.lastPosition);
                    GoldState.getInstance().getPageState().previousScreen.set(GoldNavigation.getDetailEventName(currentPlan));
                    Logger.verbose("Gold", "Previous screen = " + GoldNavigation.getDetailEventName(currentPlan) + " (set from Detail-List [page])");
                }
                currentPlan = pagerAdapter.getPlan(position);
                // The header changes only when the category changes; moving between two benefits
                // of the same category leaves it as it is.
                if (!currentPlan.categoryId.equals(lastTitle)) {
                    BenefitCategory category = GoldProvider.getInstance(getActivity()).getCategory(currentPlan.categoryId);
                    // On first display the title is set directly, with no animation.
                    if (lastTitle == null) {
                        subtitleView.setVisibility(View.INVISIBLE);
                        titleView.setText(category.title);
                    } else {
                        // Paging forward slides the old title up and brings the new one in from
                        // below; paging backward mirrors this. For a 40 px title, delta is 20:
                        // forward, the title moves to -20 while the subtitle starts at +20;
                        // backward, the title moves to +20 and the subtitle starts at -20.
                        boolean dir = lastPosition < position;
                        int delta = titleView.getHeight() / 2;
                        if (!dir) delta = -delta;
                        titleView.animate().alpha(0).translationY(-delta);
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(category.title);
                        subtitleView.setAlpha(0);
                        subtitleView.setTranslationY(delta);
                        subtitleView.animate().alpha(1).translationY(0).setListener(new AnimatorListenerAdapter() {
                            // When the slide ends, the title takes over the subtitle's text and
                            // returns to place. The title is the view that rests between changes;
                            // the subtitle only carries the transition.
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                BenefitDetailFragment.this.subtitleView.setVisibility(View.INVISIBLE);
                                BenefitDetailFragment.this.titleView.setText(BenefitDetailFragment.this.subtitleView.getText());
                                BenefitDetailFragment.this.titleView.setAlpha(1);
                                BenefitDetailFragment.this.titleView.setTranslationY(0);
                            }
                        });
                    }
                    this.lastTitle = currentPlan.categoryId;
                }
                this.lastPosition = position;
                GoldTracker.getInstance(getActivity()).showDebugToast(getActivity(), GoldNavigation.getDetailEventName(currentPlan));
                GoldState.getInstance().incrementPageCount();
            }
        }

        public final void onPageScrollStateChanged(int state) {
            // Once paging stops, asks the handler to fade the indicator out in 500 ms.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                reverseHandler.sendEmptyMessageDelayed(0, 500);
            }
        }

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll after a fade-out replays the fade-in. Otherwise the scroll cancels a
            // pending fade-out, so the indicator stays visible while the user keeps paging. Both
            // branches need fadeAnimator and reverseHandler, which onViewCreated creates.
            if (reversePending) {
                fadeAnimator.start();
                reversePending = false;
            } else {
                reverseHandler.removeMessages(0);
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present. A missing boolean key reads as false.
        this.benefitId = getArguments().getString("benefit");
        this.showMore = getArguments().getBoolean("showMore");
        this.showIcon = getArguments().getBoolean("showIcon");
        this.useSmallInline = getArguments().getBoolean("useSmallInline");
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sticky registration can deliver the last posted BenefitData at once, before
        // onCreateView, which is why updateAdapter checks for the pager.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Leaving counts as one more page and stores the page on screen as the previous screen, as a
     * page change would.
     */
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        GoldState.getInstance().incrementPageCount();
        // Skipped when no data was ever shown or the list is empty, because getPlan needs a valid
        // position.
        if (this.pagerAdapter != null && this.pagerAdapter.getCount() > 0) {
            GoldBenefit currentPlan = this.pagerAdapter.getPlan(this.viewPager.getCurrentItem());
            GoldState.getInstance().getPageState().previousScreen.set(GoldNavigation.getDetailEventName(currentPlan));
            Logger.verbose("Gold", "Previous screen = " + GoldNavigation.getDetailEventName(currentPlan) + " (set from Detail-List [end])");
        }
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(GoldResources.layout.fragment_benefit_detail, container, false);
        this.viewPager = (ViewPager) view.findViewById(GoldResources.id.benefit_detail_pager);
        this.indicator = (IndicatorLineView) view.findViewById(GoldResources.id.benefit_detail_indicator);
        this.titleView = (TextView) view.findViewById(GoldResources.id.benefit_detail_title);
        this.subtitleView = (TextView) view.findViewById(GoldResources.id.benefit_detail_subtitle);
        Typeface light = FontUtil.getTypeface(getActivity(), "fonts/Roboto-Medium.ttf");
        this.titleView.setTypeface(light);
        this.subtitleView.setTypeface(light);
        this.indicator.setViewPager(this.viewPager);
        this.indicator.setOnPageChangeListener(this.pageListener);
        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateAdapter();
        // Alpha animates from 0 to 1 in 350 ms, and reverse() plays it from 1 to 0, so one
        // animator serves both fade-in and fade-out.
        this.fadeAnimator = ObjectAnimator.ofFloat(this.indicator, "alpha", 0, 1);
        this.fadeAnimator.setInterpolator(new AccelerateInterpolator());
        this.fadeAnimator.setDuration(350);
        // Fades the indicator out once paging has been idle for a moment.
        this.reverseHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                BenefitDetailFragment.this.fadeAnimator.reverse();
                BenefitDetailFragment.this.reversePending = true;
                return true;
            }
        });
        // Starts the first fade-out 500 ms after the view appears.
        this.reverseHandler.sendEmptyMessageDelayed(0, 500);
    }

    public void onDestroyView() {
        // Drops a pending fade-out so the handler does not animate the indicator of a destroyed
        // view.
        this.reverseHandler.removeMessages(0);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread for each posted BenefitData, including the sticky one. The data is
     * kept even when no view exists yet.
     */
    public void onEventMainThread(BenefitData data) {
        this.benefitData = data;
        updateAdapter();
    }

    private void updateAdapter() {
        // Needs both the data and a view; whichever arrives last triggers the build.
        if (this.benefitData != null && this.viewPager != null) {
            List<GoldBenefit> benefits = new ArrayList<>();
            // Flattens the categories, in order, into one page list, so a page position counts
            // across categories. With categories [a1, a2] and [b1], b1 is page 2.
            Iterator<BenefitCategory> iterator = this.benefitData.categories.iterator();

            while (iterator.hasNext()) {
                BenefitCategory category = iterator.next();
                benefits.addAll(category.benefits);
            }

            // On the first build, opens the requested benefit and calls onPageSelected directly so
            // the header and tracking start from that page. Later data replaces the items and
            // reports the pager's current position.
            if (this.pagerAdapter == null) {
                int selectedPosition;
                if (this.benefitId != null) {
                    selectedPosition = findBenefitIndex(benefits, getArguments().getString("benefit"));
                } else {
                    selectedPosition = 0;
                }

                // The pages go through this fragment's child FragmentManager, together with the
                // display flags from the arguments.
                FragmentManager fragmentManager = getChildFragmentManager();
                getActivity();
                boolean showMore = this.showMore;
                boolean showIcon = this.showIcon;
                boolean useSmallInline = this.useSmallInline;
                this.pagerAdapter = new PlansPagerAdapter(fragmentManager, benefits, showMore, showIcon, useSmallInline);
                this.viewPager.setAdapter(this.pagerAdapter);
                this.viewPager.setCurrentItem(selectedPosition);
                this.pageListener.onPageSelected(selectedPosition);
            } else {
                // After the view is recreated, the new ViewPager has no adapter while pagerAdapter
                // is kept. The existing adapter is therefore attached again before its items
                // change.
                if (this.viewPager.getAdapter() != this.pagerAdapter) {
                    this.viewPager.setAdapter(this.pagerAdapter);
                }
                this.pagerAdapter.setItems(benefits);
                this.pageListener.onPageSelected(this.viewPager.getCurrentItem());
            }

        }
    }

    /**
     * Returns the index of the first benefit whose key equals id. It returns 0 when nothing
     * matches or the list is empty, so an unknown key opens the first page.
     */
    private static int findBenefitIndex(List<GoldBenefit> benefits, String id) {
        for (int i = 0; i < benefits.size(); ++i) {
            if (benefits.get(i).key.equals(id)) {
                return i;
            }
        }

        return 0;
    }
}
