/*
 * Binds the five views of the Pro-features layout into the matching fields of a GoProFragment and
 * routes the button's clicks to its onGoProClicked method. bind must run once the layout is
 * inflated and before the fields are read. unbind drops the same references again.
 * findRequiredView fails with an error naming the field or method when a view id is absent, so
 * layout and fields must stay in step.
 */
package com.dradatro.android.fragments.bolt;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.common.view.IndicatorLineView;
import com.dradatro.android.mountainbike.lite.R;

public class GoProFragment$$ViewBinder<T extends GoProFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_go_pro_bolt_viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.fragment_go_pro_bolt_viewpager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.fragment_go_pro_bolt_viewpager_indicator, "field 'indicator'");
        target.indicator = finder.castView(view, R.id.fragment_go_pro_bolt_viewpager_indicator, "field 'indicator'");
        // The button field is a plain View, so no cast is needed. A debouncing listener stops a
        // burst of rapid taps from opening the Pro page several times.
        view = finder.findRequiredView(source, R.id.fragment_go_pro_bolt_button, "field 'goProButton' and method 'onGoProClicked'");
        target.goProButton = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onGoProClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_go_pro_bolt_bg_img_left, "field 'bgLeft'");
        target.bgLeft = finder.castView(view, R.id.fragment_go_pro_bolt_bg_img_left, "field 'bgLeft'");
        view = finder.findRequiredView(source, R.id.fragment_go_pro_bolt_bg_img_right, "field 'bgRight'");
        target.bgRight = finder.castView(view, R.id.fragment_go_pro_bolt_bg_img_right, "field 'bgRight'");
    }

    /**
     * Runs from GoProFragment.onDestroyView through ButterKnife.unbind, so the fragment holds no
     * views once its view hierarchy is gone.
     */
    @Override
    public void unbind(T target) {
        target.viewPager = null;
        target.indicator = null;
        target.goProButton = null;
        target.bgLeft = null;
        target.bgRight = null;
    }
}
