/*
 * Collects one map marker per split distance from an observed collection of SplitItem objects. It
 * takes the split length from the user's unit setting, 1000 m or 1609.344 m. Each change event
 * scans the splits after the last accepted one and hands the growing marker lists to
 * onMarkersChanged. reset must be called before the same observer watches a new route.
 */
package com.dradatro.android.map;

import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.SplitItem;

import gueei.binding.CollectionChangedEventArg;
import gueei.binding.CollectionObserver;
import gueei.binding.IObservableCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SplitMarkerObserver implements CollectionObserver
{
	/**
	 * Index after the split that last produced a marker; the next scan starts here.
	 */
	private int lastSplitIndex;

    private final List<LatLng> markerPoints = new ArrayList<LatLng>();
    private final List<Integer> markerTimes = new ArrayList<Integer>();
    
    @Override
    public void onCollectionChanged(IObservableCollection<?> collection, CollectionChangedEventArg arg, Collection<Object> changedItems)
    {
        if( collection.size() == 0 )
        {
            return;
        }
        
        boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric(); 
        
        float splitDistance;
        
        if( isMetric )
        {
            splitDistance = 1000f;
        }
        else
        {
            splitDistance = 1609.344f; // meters per mile
        }

        if (lastSplitIndex >= collection.size())
        {
        	return;
        }
        
        for(int i = lastSplitIndex; i < collection.size(); i++ )
        {
            SplitItem split = (SplitItem)collection.getItem(i);

            // A split qualifies when its distance leaves no positive remainder against (marker
            // count + 1) split lengths, cut to whole meters. For example, with metric units and
            // two markers, 3000 m qualifies because 3000 % 3000 = 0.
            if( (split.overallDistance % (int)(splitDistance * (markerPoints.size() + 1))) <= 0)
            {
                markerPoints.add(new LatLng(
                        split.getReferenceLocation().getLatitudeE6() / 1E6,
                        split.getReferenceLocation().getLongitudeE6() / 1E6 ));
                markerTimes.add(split.overallDuration);
                lastSplitIndex = i + 1;
            }
        }

        // Passes the same list objects the observer keeps changing, not copies.
        onMarkersChanged(markerPoints, markerTimes);
    }

    public void reset()
    {
    	lastSplitIndex = 0;
    	markerPoints.clear();
    	markerTimes.clear();
    }

    public abstract void onMarkersChanged(List<LatLng> markers, List<Integer> times);
}
