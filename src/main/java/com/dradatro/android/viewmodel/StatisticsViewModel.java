package com.dradatro.android.viewmodel;

import android.app.Activity;

/**
 * The statistics screen's model, kept by DradatroViewModel for the activity that first asked.
 */
public class StatisticsViewModel {

    public StatisticsViewModel(Activity activity) {
    }
}
