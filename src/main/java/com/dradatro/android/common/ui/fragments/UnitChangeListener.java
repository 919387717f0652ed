package com.dradatro.android.common.ui.fragments;

/**
 * A profile editor: told when the user switches the unit of the height or weight picker, and
 * asked to save the profile.
 */
interface UnitChangeListener {
    void onHeightUnitChanged();

    void onWeightUnitChanged(float custom);

    /** Returns false when the profile cannot be saved yet. */
    boolean saveProfile();
}
