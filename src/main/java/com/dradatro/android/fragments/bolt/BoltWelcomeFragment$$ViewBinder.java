/*
 * Connects BoltWelcomeFragment to its inflated layout: it stores the background image view in the
 * fragment and sends clicks on the start button to letsGo. unbind clears the stored view again.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class BoltWelcomeFragment$$ViewBinder<T extends BoltWelcomeFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The lookup is required, so the target's layout must contain both ids.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_welcome_bolt_background, "field 'background'");
        target.background = finder.castView(view, R.id.fragment_welcome_bolt_background, "field 'background'");
        view = finder.findRequiredView(source, R.id.fragment_welcome_bolt_btn_lets_go, "method 'letsGo'");
        // The debouncing listener is meant to keep rapid repeated taps from calling letsGo more
        // than once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.letsGo();
            }
        });
    }

    @Override public void unbind(T target) {
        target.background = null;
    }
}
