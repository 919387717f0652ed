/*
 * Binds SingleGoProFragment's background image and routes clicks on the button view to
 * onGoProClicked.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class SingleGoProFragment$$ViewBinder<T extends SingleGoProFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_go_pro_bolt_bg, "field 'background'");
        target.background = finder.castView(view, R.id.fragment_go_pro_bolt_bg, "field 'background'");
        view = finder.findRequiredView(source, R.id.fragment_go_pro_bolt_button, "method 'onGoProClicked'");
        // The debouncing listener drops clicks that follow too closely, so a quick double tap
        // calls onGoProClicked once; unbind clears only the image field and leaves this listener
        // on the button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoProClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.background = null;
    }
}
