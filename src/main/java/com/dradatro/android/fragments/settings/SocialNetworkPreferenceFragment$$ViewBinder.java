/*
 * Connects the social network settings layout to the fragment. Each required view is looked up by
 * id and cast into its field, and three of them get a click listener that calls the matching
 * handler on the target. unbind clears all four fields, so the fragment holds no views after its
 * view is destroyed.
 */
package com.dradatro.android.fragments.settings;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class SocialNetworkPreferenceFragment$$ViewBinder<T extends SocialNetworkPreferenceFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is missing, and the description string names the field
        // and method in its message.
        view = finder.findRequiredView(source, R.id.settings_socialnetworks_cb_always_open_share_view, "field 'alwaysShare' and method 'onAlwaysShareCheckBoxClicked'");
        target.alwaysShare = finder.castView(view, R.id.settings_socialnetworks_cb_always_open_share_view, "field 'alwaysShare'");
        // DebouncingOnClickListener drops a click that arrives right after another, so a quick
        // double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onAlwaysShareCheckBoxClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.settings_socialnetworks_btn_facebook_connect, "field 'facebookButton' and method 'facebookLoginLogout'");
        target.facebookButton = finder.castView(view, R.id.settings_socialnetworks_btn_facebook_connect, "field 'facebookButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.facebookLoginLogout();
            }
        });
        view = finder.findRequiredView(source, R.id.settings_socialnetworks_btn_twitter_login, "field 'twitterButton' and method 'twitterLoginLogout'");
        target.twitterButton = finder.castView(view, R.id.settings_socialnetworks_btn_twitter_login, "field 'twitterButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.twitterLoginLogout();
            }
        });
        // The Google+ button is only bound to a field and gets no click handler.
        view = finder.findRequiredView(source, R.id.settings_socialnetworks_btn_gplus_connect, "field 'gplusButton'");
        target.gplusButton = finder.castView(view, R.id.settings_socialnetworks_btn_gplus_connect, "field 'gplusButton'");
    }

    @Override public void unbind(T target) {
        target.alwaysShare = null;
        target.facebookButton = null;
        target.twitterButton = null;
        target.gplusButton = null;
    }
}
