/*
 * Holds six heart-rate zone bounds plus maxHr and restHr, stored per user id through
 * SessionDatabase. load fills all three from the stored record and returns false when there is
 * none. save writes the record and then hands this object to the current session's heart-rate zone
 * statistics. Default zones estimate maxHr from age and gender and then derive the bounds. The
 * bounds come from the heart-rate reserve when restHr is set, or from fixed offsets below maxHr
 * when it is 0.
 */
package com.dradatro.android.viewmodel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.dradatro.android.common.ui.layout.ConfirmDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.HeartRateZoneSettings;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class HeartRateZoneSettingsViewModel extends ZoneSettingsViewModel {
    public int maxHr;
    public int restHr;

    public HeartRateZoneSettingsViewModel(Context context) {
        // The 6 matches the six bounds that load and both recalculation methods produce.
        super(context, 6);
        LogFacade.debug("HeartRateZoneSettingsViewModel", "init");
    }

    @Override
    public void save(Context context) {
        SessionDatabase.getInstance(context).saveHeartRateZoneSettings(this, DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue());
        // The statistics get this object after the database write, so they see the same bounds
        // that were stored.
        DradatroViewModel.getInstance().getCurrentSessionViewModel().getHrZonesStatistics().updateZones(this);
    }

    @Override
    public boolean load(Context context) {
        boolean loadedValues = false;
        HeartRateZoneSettings load = SessionDatabase.getInstance(context).getHeartRateZoneSettings(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue());
        if (load != null) {
            this.maxHr = load.maxHr;
            this.restHr = load.restHr;
            // level1 to level6 are passed in that order, the same positions the recalculation
            // methods fill.
            setZoneBounds(Arrays.asList(new Integer[]{Integer.valueOf(load.level1), Integer.valueOf(load.level2), Integer.valueOf(load.level3), Integer.valueOf(load.level4), Integer.valueOf(load.level5), Integer.valueOf(load.level6)}));
            loadedValues = true;
        }
        return loadedValues;
    }

    @Override
    public void resetZoneToDefaultZones() {
        super.resetZoneToDefaultZones();
        // These are cleared after the superclass reset, so both fields end at 0 whatever that call
        // did to them.
        this.maxHr = 0;
        this.restHr = 0;
    }

    public Dialog getRecalculationDialog(final Activity activity) {
        return DialogUtils.createDialog(activity, R.string.heart_rate_zones, R.string.recalculate_hr_zones_body, R.string.ok, new ConfirmDialog.ClickListener() {
            @Override
            public void onClicked(ConfirmDialog dialog) {
                // The new bounds use the current maxHr and restHr and are only assigned in memory;
                // storing them needs a later save call.
                HeartRateZoneSettingsViewModel.this.zoneBounds = HeartRateZoneSettingsViewModel.this.recalculateZones();
                DialogUtils.dismissDialogIfAttached(activity, dialog.getDialog());
            }
        }, R.string.cancel, new ConfirmDialog.SecondaryClickListener() {
            @Override
            public void onClicked(ConfirmDialog dialog) {
                DialogUtils.dismissDialogIfAttached(activity, dialog.getDialog());
            }
        });
    }

    @Override
    protected List<Integer> getDefaultZones() {
        // Used when no user is logged in or no birthday is set.
        int userAge = 30;
        User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (user.isUserLoggedIn() && user.birthday.get() != null) {
            Calendar birthday = user.birthday.get();
            GregorianCalendar age = new GregorianCalendar();
            // Subtracting the birth date from today and reading the year gives completed years.
            // Someone born 40 calendar years back whose birthday is still ahead gets 39, because
            // the month step borrows a year.
            age.add(Calendar.YEAR, -birthday.get(Calendar.YEAR));
            age.add(Calendar.MONTH, -birthday.get(Calendar.MONTH));
            age.add(Calendar.DAY_OF_MONTH, -birthday.get(Calendar.DAY_OF_MONTH));
            userAge = age.get(Calendar.YEAR);
            LogFacade.info("dradatro", "user age: " + userAge);
        }
        // Gender-specific estimate of the maximum heart rate from the age
        this.maxHr = user.gender.get().equalsIgnoreCase("m") ? (int) Math.round(191.5d - 0.007f * userAge * userAge) : Math.round(206.0f - (0.88f * ((float) userAge)));
        // Whatever restHr currently holds decides the method, so a restHr kept from load selects
        // the reserve-based bounds.
        return recalculateZones();
    }

    private List<Integer> recalculateZones() {
        return this.restHr != 0 ? recalculateZonesUsingKarvonen() : recalculateZonesUsingZoladz();
    }

    private List<Integer> recalculateZonesUsingKarvonen() {
        List<Integer> newZones = new ArrayList(6);
        // This is the heart-rate reserve: maxHr 185 and restHr 60 give 125. The casts truncate, so
        // the bounds are 122, 135, 147, 160, 172 and 185.
        int min = this.maxHr - this.restHr;
        newZones.add(Integer.valueOf((int) (((float) min) * 0.5f + this.restHr)));
        newZones.add(Integer.valueOf((int) (((float) min) * 0.6f + this.restHr)));
        newZones.add(Integer.valueOf((int) (((float) min) * 0.7f + this.restHr)));
        newZones.add(Integer.valueOf((int) (((float) min) * 0.8f + this.restHr)));
        newZones.add(Integer.valueOf((int) (((float) min) * 0.9f + this.restHr)));
        newZones.add(Integer.valueOf(this.maxHr));
        return newZones;
    }

    private List<Integer> recalculateZonesUsingZoladz() {
        List<Integer> newZones = new ArrayList(6);
        // Each bound is 5 below a step of 10: maxHr 185 gives 130, 140, 150, 160, 170. The last
        // bound is maxHr itself, with no offset.
        newZones.add(Integer.valueOf((this.maxHr - 50) - 5));
        newZones.add(Integer.valueOf((this.maxHr - 40) - 5));
        newZones.add(Integer.valueOf((this.maxHr - 30) - 5));
        newZones.add(Integer.valueOf((this.maxHr - 20) - 5));
        newZones.add(Integer.valueOf((this.maxHr - 10) - 5));
        newZones.add(Integer.valueOf(this.maxHr));
        return newZones;
    }
}
