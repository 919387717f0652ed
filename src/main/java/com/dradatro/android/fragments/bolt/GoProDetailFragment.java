/*
 * Shows the title and description of one pro feature, looking both up by resource name at run time
 * from the feature's enum name. newInstance keeps the name and the full-detail flag in the
 * arguments. onCreateView builds the two resource names and getText resolves them. GoProDetailBean
 * carries the same enum name for tracking.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.upsell.ProFeature;

/**
 * One pro feature on the go-pro pages: its title and what it offers. The texts are the strings
 * "go_pro_" + feature + "_title" and "_description"; without fullDetail the description is cut to
 * three lines.
 */
public class GoProDetailFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_FULL_DETAIL = "fullDetail";

    /**
     * What the go-pro pages track about a feature.
     */
    public static final class GoProDetailBean {
        public final String analyticsIdentifier;

        GoProDetailBean(String analyticsIdentifier) {
            this.analyticsIdentifier = analyticsIdentifier;
        }
    }

    public static GoProDetailFragment newInstance(ProFeature type) {
        return newInstance(type, false);
    }

    public static GoProDetailFragment newInstance(ProFeature type, boolean fullDetail) {
        GoProDetailFragment fragment = new GoProDetailFragment();
        Bundle args = new Bundle();
        // type must not be null, because its name() is stored here.
        args.putString(ARG_TYPE, type.name());
        args.putBoolean(ARG_FULL_DETAIL, fullDetail);
        fragment.setArguments(args);
        return fragment;
    }

    public static GoProDetailBean getGoProDetailBean(ProFeature type) {
        return new GoProDetailBean(type.name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_go_pro_detail, container, false);
        String type = getArguments().getString(ARG_TYPE);
        TextView title = (TextView) root.findViewById(R.id.fragment_go_pro_detail_title);
        TextView description = (TextView) root.findViewById(R.id.fragment_go_pro_detail_description);
        // For a feature named X, the resource names are go_pro_X_title and go_pro_X_description,
        // with X exactly as the enum spells it, case included.
        title.setText(getText("go_pro_" + type + "_title"));
        description.setText(getText("go_pro_" + type + "_description"));
        // The one-argument newInstance passes false, so it always gives the three-line preview.
        if (!getArguments().getBoolean(ARG_FULL_DETAIL)) {
            description.setMaxLines(3);
        }
        return root;
    }

    private CharSequence getText(String name) {
        // getIdentifier returns 0 when no string has that name. The text view then shows an empty
        // text instead of getString failing on an invalid id.
        int id = getResources().getIdentifier(name, "string", getActivity().getPackageName());
        return id != 0 ? getString(id) : "";
    }
}
