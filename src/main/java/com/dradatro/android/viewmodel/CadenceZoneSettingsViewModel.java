package com.dradatro.android.viewmodel;

import android.content.Context;

import com.dradatro.android.contentProvider.SessionDatabase;

import java.util.Arrays;
import java.util.List;

/**
 * The user's four cadence zone bounds (rpm), stored per user like the heart rate zones.
 */
public class CadenceZoneSettingsViewModel extends ZoneSettingsViewModel {

    public CadenceZoneSettingsViewModel(Context context) {
        super(context, 4);
    }

    @Override
    public void save(Context context) {
        SessionDatabase.getInstance(context).saveCadenceZoneSettings(this, DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue());
    }

    @Override
    public boolean load(Context context) {
        CadenceZoneSettings load = SessionDatabase.getInstance(context).getCadenceZoneSettings(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue());
        if (load == null) {
            return false;
        }
        setZoneBounds(Arrays.asList(load.level1, load.level2, load.level3, load.level4));
        return true;
    }

    @Override
    protected List<Integer> getDefaultZones() {
        return Arrays.asList(60, 75, 90, 105);
    }
}
