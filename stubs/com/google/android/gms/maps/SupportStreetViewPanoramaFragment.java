// Stand-in for Google Maps' SupportStreetViewPanoramaFragment: an empty view with its panorama
// stand-in, available once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private StreetViewPanorama panorama;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        panorama = new StreetViewPanorama(view);
        return view;
    }

    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
