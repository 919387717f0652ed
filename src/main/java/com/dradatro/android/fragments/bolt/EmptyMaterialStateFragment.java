/*
 * Builds an empty-state view from three resource ids kept in the fragment's arguments, so they
 * survive when the system recreates the fragment. newInstance stores the ids; onCreateView
 * inflates the shared empty-state layout, fills the title, text and icon from them and hides the
 * layout's button.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

/**
 * Shown in place of an empty list inside a material screen: an icon, a title and a text, and no
 * button of its own (the screen has its floating action button).
 */
public class EmptyMaterialStateFragment extends Fragment {

    public enum ButtonAction {
        NONE
    }

    /**
     * Bundle keys that newInstance writes and onCreateView reads; the two must use the same keys.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";
    private static final String ARG_ICON = "icon";

    public static EmptyMaterialStateFragment newInstance(int titleResId, int textResId, int iconResId, ButtonAction action) {
        EmptyMaterialStateFragment fragment = new EmptyMaterialStateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleResId);
        args.putInt(ARG_TEXT, textResId);
        args.putInt(ARG_ICON, iconResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_empty_state, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.fragment_empty_state_title)).setText(args.getInt(ARG_TITLE));
        ((TextView) view.findViewById(R.id.fragment_empty_state_text)).setText(args.getInt(ARG_TEXT));
        ((ImageView) view.findViewById(R.id.fragment_empty_state_icon)).setImageResource(args.getInt(ARG_ICON));
        // EmptyStateFragment shows this button in the same layout, so here it is set to GONE and
        // takes no space.
        view.findViewById(R.id.fragment_empty_state_button).setVisibility(View.GONE);
        return view;
    }
}
