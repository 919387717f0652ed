/*
 * Supplies a bare View that draws nothing and only catches taps. Each tap goes to the parent
 * fragment if it implements OnTransparentFragmentClickListener, otherwise to the activity if that
 * does. When neither implements it, the tap is dropped.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.fragments.base.BaseFragment;

/**
 * The see-through pager page over the map. A tap on it is passed to the parent fragment or the
 * activity (which then enlarges the map).
 */
public class TransparentFragment extends BaseFragment {

    public interface OnTransparentFragmentClickListener {
        void onTransparentFragmentClicked();
    }

    public static TransparentFragment newInstance() {
        return new TransparentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code, with no layout, so the page is fully see-through.
        View view = new View(getActivity());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment parent = getParentFragment();
                // The parent is checked first, so a fragment nesting the pager handles the tap
                // before the activity.
                if (parent instanceof OnTransparentFragmentClickListener) {
                    ((OnTransparentFragmentClickListener) parent).onTransparentFragmentClicked();
                } else if (getActivity() instanceof OnTransparentFragmentClickListener) {
                    ((OnTransparentFragmentClickListener) getActivity()).onTransparentFragmentClicked();
                }
            }
        });
        return view;
    }
}
