package com.dradatro.android.events.ui;

import java.util.ArrayList;

/**
 * Posted when the sport types shown in the statistics change.
 */
public class StatisticsSportTypesChangedEvent {
    public final ArrayList<Integer> selectedSports;
    public final ArrayList<Integer> unselectedSports;

    public StatisticsSportTypesChangedEvent(ArrayList<Integer> selectedSports, ArrayList<Integer> unselectedSports) {
        this.selectedSports = selectedSports;
        this.unselectedSports = unselectedSports;
    }
}
