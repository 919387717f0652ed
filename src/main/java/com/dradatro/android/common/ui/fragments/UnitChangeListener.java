package com.dradatro.android.common.ui.fragments;

/**
 * Told when the user switches the unit of the height or weight picker.
 */
interface UnitChangeListener {
    void onHeightUnitChanged();

    void onWeightUnitChanged(float custom);
}
