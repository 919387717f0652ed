package com.dradatro.android.viewmodel;

import android.content.Context;

import com.dradatro.android.contentProvider.SessionDatabase;

import java.util.Arrays;
import java.util.List;

/**
 * The user's three cadence zone bounds (rpm), stored per user like the heart rate zones. They make
 * the four zones that the detail's cadence page and the zone settings name and colour.
 */
public class CadenceZoneSettingsViewModel extends ZoneSettingsViewModel {

    public CadenceZoneSettingsViewModel(Context context) {
        super(context, 3);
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
        setZoneBounds(Arrays.asList(load.level1, load.level2, load.level3));
        return true;
    }

    @Override
    protected List<Integer> getDefaultZones() {
        return Arrays.asList(60, 75, 90);
    }
}
