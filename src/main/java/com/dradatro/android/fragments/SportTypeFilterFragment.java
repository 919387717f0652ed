/*
 * Lets the user switch sport types on and off as a filter and writes the outcome to the hosting
 * activity with setResult. The arguments carry "selectedSports" and "unselectedSports" id lists.
 * onCreateView merges them into a name-sorted array, sportTypes, and a selection map,
 * sportSelection; the list adapter, the item click handler and the clear button all read and
 * update these. After every change, returnResult rebuilds the two lists from that shared state. In
 * both directions, an empty selection is encoded as every sport being listed in "selectedSports".
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public final class SportTypeFilterFragment extends Fragment implements AdapterView.OnItemClickListener {
    private SportTypeAdapter adapter;
    private Button clearButton;
    private ListView listView;
    /**
     * Selected flag per sport id. Every id in sportTypes has an entry here, and the unboxing in
     * getView, onItemClick and returnResult relies on that.
     */
    private HashMap<Integer, Boolean> sportSelection = new HashMap<>();
    /**
     * Sport ids in display order, indexed by list position.
     */
    private Integer[] sportTypes = new Integer[0];

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sporttype_filter, container, false);
        ArrayList<Integer> selectedSports = getArguments().getIntegerArrayList("selectedSports");
        ArrayList<Integer> unselectedSports = getArguments().getIntegerArrayList("unselectedSports");
        // The TreeMap is keyed by each sport's display name, so the list comes out in name order.
        // When two ids share a name, only the one put last is kept.
        TreeMap<String, Integer> orderedSportTypes = new TreeMap<>();
        // An incoming list with every sport selected and none unselected means "no filter", so the
        // view starts with every sport unselected. This mirrors the encoding that returnResult
        // writes.
        if (unselectedSports.isEmpty()) {
            unselectedSports.addAll(selectedSports);
            selectedSports.clear();
        }
        Iterator<Integer> iterator = selectedSports.iterator();
        while (iterator.hasNext()) {
            int sportId = iterator.next();
            orderedSportTypes.put(SportTypes.getTypeNameText(getActivity(), sportId), sportId);
            sportSelection.put(sportId, true);
        }
        iterator = unselectedSports.iterator();
        while (iterator.hasNext()) {
            int sportId = iterator.next();
            orderedSportTypes.put(SportTypes.getTypeNameText(getActivity(), sportId), sportId);
            sportSelection.put(sportId, false);
        }
        // The array follows the TreeMap key order; for example the names "Cycling", "Hiking" and
        // "Running" get positions 0, 1 and 2.
        sportTypes = orderedSportTypes.values().toArray(new Integer[orderedSportTypes.size()]);

        adapter = new SportTypeAdapter(getActivity(), 0);
        listView = (ListView)view.findViewById(R.id.fragment_sporttype_filter_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        clearButton = (Button)view.findViewById(R.id.fragment_sporttype_filter_clear);
        // Clearing deselects every sport, redraws the list and reports the result, which lists all
        // sports as selected because none is. It then leaves through the activity's back handling.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Iterator<Integer> iterator = sportSelection.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer id = iterator.next();
                    if (id != null) {
                        sportSelection.put(id, false);
                    }
                }
                adapter.notifyDataSetChanged();
                returnResult();
                getActivity().onBackPressed();
            }
        });
        // The clear button is shown only while at least one sport is selected.
        if (selectedSports.isEmpty()) {
            clearButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Flips the tapped sport. If it was selected before, the loop looks for any other selected
        // sport and hides the clear button only when none is left.
        boolean wasSelected = sportSelection.get(sportTypes[position]).booleanValue();
        sportSelection.put(sportTypes[position], !wasSelected);
        adapter.notifyDataSetChanged();
        if (wasSelected) {
            Iterator<Integer> iterator = sportSelection.keySet().iterator();
            do {
                if (!iterator.hasNext()) {
                    clearButton.setVisibility(View.GONE);
                    break;
                }

                Integer id = iterator.next();
                if (id != null && sportSelection.get(id)) {
                    break;
                }
            } while (true);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        returnResult();
    }

    /**
     * Splits sportTypes by their flags, keeping display order. If none is selected, all ids go to
     * "selectedSports" and "unselectedSports" stays empty; for example flags {A: false, B: false}
     * give selected [A, B] and unselected [].
     */
    private void returnResult() {
        ArrayList<Integer> selectedSports = new ArrayList<>();
        ArrayList<Integer> unselectedSports = new ArrayList<>();

        for (Integer sportType : this.sportTypes) {
            int sportId = sportType;
            if (sportSelection.get(sportId)) {
                selectedSports.add(sportId);
            } else {
                unselectedSports.add(sportId);
            }
        }

        if (selectedSports.isEmpty()) {
            selectedSports.addAll(unselectedSports);
            unselectedSports.clear();
        }
        Intent resultData = new Intent();
        resultData.putIntegerArrayListExtra("selectedSports", selectedSports);
        resultData.putIntegerArrayListExtra("unselectedSports", unselectedSports);
        getActivity().setResult(Activity.RESULT_OK, resultData);
    }

    /**
     * Holds no items of its own; getCount and getView read sportTypes and sportSelection directly.
     * The resource argument is ignored.
     */
    final class SportTypeAdapter extends ArrayAdapter<Boolean> {
        public SportTypeAdapter(Context context, int resource) {
            super(context, 0);
        }

        /**
         * Reuses the recycled row when one is given and colors the icon background by the sport's
         * selection flag.
         */
        public final View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_sporttype_filter, null);
            }
            int sportType = sportTypes[position];
            boolean isSelected = sportSelection.get(sportType);
            TextView textView = (TextView) view.findViewById(R.id.list_item_sporttype_filter_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.list_item_sporttype_filter_icon);
            if (isSelected) {
                imageView.setBackgroundResource(R.drawable.circle_primary);
            } else {
                imageView.setBackgroundResource(R.drawable.circle_grey_disabled);
            }
            textView.setText(SportTypes.getTypeNameResId(sportType));
            imageView.setImageResource(WorkoutResourceMapper.getIconResId(sportType, getActivity()));
            return view;
        }

        public final int getCount() {
            return sportTypes.length;
        }
    }
}
