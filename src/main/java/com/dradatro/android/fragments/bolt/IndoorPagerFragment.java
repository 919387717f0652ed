package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.mountainbike.lite.R;

/**
 * The pager page in place of the map for indoor sport types, which are tracked without GPS.
 */
public class IndoorPagerFragment extends BaseFragment {

    public static IndoorPagerFragment newInstance() {
        return new IndoorPagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indoor_pager, container, false);
        ((TextView) view.findViewById(R.id.fragment_indoor_pager_text)).setText(R.string.indoor_bubble);
        return view;
    }
}
