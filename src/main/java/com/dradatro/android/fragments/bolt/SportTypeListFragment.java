/*
 * Builds a list with one header row followed by one row per sport type of the athlete mode in the
 * arguments, and reports the tapped type through the Callbacks interface. The same rows list feeds
 * both the adapter and the click listener, so a click position maps directly to the row that was
 * tapped.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradatro.android.adapter.bolt.SportTypeAdapter;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The list of sport types to choose from, in the order of the athlete mode, each listed once.
 * A tap reports the sport type to the callbacks.
 */
public class SportTypeListFragment extends CallbackFragment<SportTypeListFragment.Callbacks> {
    private static final String ARG_ATHLETE_MODE = "athleteMode";
    private static final String ARG_HIGHLIGHT_SELECTED = "highlightSelected";

    public interface Callbacks extends BaseFragmentCallbacks {
        void onSportTypeSelected(int sportType);
    }

    public static SportTypeListFragment newInstance(int athleteMode, boolean highlightSelected) {
        Bundle args = new Bundle();
        args.putInt(ARG_ATHLETE_MODE, athleteMode);
        args.putBoolean(ARG_HIGHLIGHT_SELECTED, highlightSelected);
        SportTypeListFragment fragment = new SportTypeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_type_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.fragment_sport_type_list_list);
        // Row 0 is the section header. A tap on it is not a SportTypeItem and is ignored.
        final List<SportTypeAdapter.ListRow> rows = new ArrayList<SportTypeAdapter.ListRow>();
        rows.add(new SportTypeAdapter.SectionItem(getString(R.string.select_activity)));
        // LinkedHashSet drops repeated types and keeps each at its first position. For example,
        // mode types 3, 0, 5, 3 give the rows 3 and then 5.
        Set<Integer> types = new LinkedHashSet<Integer>();
        for (int type : SportTypes.getTypesForMode(getArguments().getInt(ARG_ATHLETE_MODE))) {
            // 0 marks an unused slot
            if (type != 0) {
                types.add(type);
            }
        }
        for (int type : types) {
            rows.add(new SportTypeAdapter.SportTypeItem(type));
        }
        // The highlightSelected flag is only passed on to the adapter.
        list.setAdapter(new SportTypeAdapter(getActivity(), rows, getArguments().getBoolean(ARG_HIGHLIGHT_SELECTED)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SportTypeAdapter.ListRow row = rows.get(position);
                // getCallbacks can be null when no host listens, and the tap is then dropped.
                if (row instanceof SportTypeAdapter.SportTypeItem && getCallbacks() != null) {
                    getCallbacks().onSportTypeSelected(((SportTypeAdapter.SportTypeItem) row).getSportType());
                }
            }
        });
        return view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_activity;
    }
}
