/*
 * Shows one onboarding page: an optional icon and title, a divider and a message, each given as a
 * resource id. newInstance packs the ids into the fragment's arguments, which Android keeps when
 * it re-creates the fragment, and onCreateView reads them back before filling the inflated layout.
 */
package com.dradatro.android.onboarding;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class OnboardingPageFragment extends Fragment {
    ImageView iconView;
    TextView titleView;
    View divider;
    TextView messageView;
    
    private int titleResId;
    
    private int iconResId;
    
    private int messageResId;
    
    /**
     * The argument keys here must match the ones read back in onCreateView.
     */
    public static OnboardingPageFragment newInstance(@StringRes int titleResId, @DrawableRes int iconResId, @StringRes int messageResId) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleResId);
        bundle.putInt("iconResId", iconResId);
        bundle.putInt("message", messageResId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the caller of onCreateView adds the
        // returned view to the container.
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.fragment_onboarding_page, container, false);

        iconView = (ImageView) content.findViewById(R.id.icon);
        titleView = (TextView) content.findViewById(R.id.title);
        divider = content.findViewById(R.id.divider);
        messageView = (TextView) content.findViewById(R.id.message);
        
        if(getArguments() != null){
            titleResId = getArguments().getInt("title");
            iconResId= getArguments().getInt("iconResId");
            messageResId= getArguments().getInt("message");
        }

        // An id of 0 means no resource. With neither icon nor title, only the divider is hidden.
        // Otherwise the icon and the title are each shown when their id is positive and removed
        // from the layout with GONE when it is not.
        if (iconResId == 0 && titleResId == 0){
            divider.setVisibility(View.GONE);
        } else {
            if (iconResId > 0) {
                iconView.setImageResource(iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }

            if (titleResId > 0) {
                titleView.setText(titleResId);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        
        messageView.setText(messageResId);
        
        return content;
    }
}
