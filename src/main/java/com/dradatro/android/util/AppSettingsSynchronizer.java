/*
 * Copies a settings object received from the server into the app's shared settings, which are held
 * by the view-model singleton, one field at a time.
 */
package com.dradatro.android.util;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

import com.dradatro.android.common.util.AppSettingsHandler;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class AppSettingsSynchronizer extends AppSettingsHandler {
    /**
     * Overwrites each local setting with the matching server value. Several names differ between
     * the two sides: gpsMaxPositionAge takes getMaxGpsPositionAge, weatherTimeOut takes
     * getWeatherCacheTimeout, and the gradient flat-zone borders take the
     * getFlatGradientZoneBorder getters. Keep these pairings in mind when adding or renaming
     * fields.
     */
    @Override
    protected final void applySettings(AppSettings settingsSyncObject) {
        AppSettings appSettings = settingsSyncObject;
        DradatroAppSettings dradatroAppSettings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
        dradatroAppSettings.elevationServiceRefreshRate.set(appSettings.getElevationServiceRefreshRate());
        dradatroAppSettings.goodGpsAccuracy.set(appSettings.getGoodGpsAccuracy());
        dradatroAppSettings.gpsLostTimeout.set(appSettings.getGpsLostTimeout());
        dradatroAppSettings.maxAverageFilterDistanceFactor.set(appSettings.getMaxAverageFilterDistanceFactor());
        dradatroAppSettings.maxGeoImageSize.set(appSettings.getMaxGeoImageSize());
        dradatroAppSettings.gpsMaxPositionAge.set(appSettings.getMaxGpsPositionAge());
        // The live-tracking section is read directly here and again for the update interval, so
        // the settings object must carry one. If it is absent, the call fails with a
        // NullPointerException.
        dradatroAppSettings.liveTrackingMaxLocations.set(appSettings.getLiveTracking().getMaxNumberOfLocations());
        dradatroAppSettings.maxValidGpsAccuracy.set(appSettings.getMaxValidGpsAccuracy());
        dradatroAppSettings.speedFilterForInvalidAcceleration.set(appSettings.getSpeedFilterForInvalidAcceleration());
        dradatroAppSettings.liveTrackingUpdateIntervall.set(appSettings.getLiveTracking().getUpdateInterval());
        dradatroAppSettings.useDradatroElevationService.set(appSettings.isUseDradatroElevationService());
        dradatroAppSettings.hrmDongleNoiseThreshold.set(appSettings.getHrmDongleNoiseThreshold());
        dradatroAppSettings.gradientFlatZoneBorderHigh.set(appSettings.getFlatGradientZoneBorderHigh());
        dradatroAppSettings.gradientFlatZoneBorderLow.set(appSettings.getFlatGradientZoneBorderLow());
        dradatroAppSettings.weatherTimeOut.set(appSettings.getWeatherCacheTimeout());
        dradatroAppSettings.goodGpsModuleQuality.set(appSettings.getGoodGpsModuleQuality());
        dradatroAppSettings.showRateDialog.set(appSettings.getShowRateDialog());
        dradatroAppSettings.elevationServiceCanyonThreshold.set(appSettings.getElevationServiceCanyonThreshold());
        // Auto-pause is optional. When the block, or any one of its three values, is null, the
        // matching local setting keeps its current value instead of being cleared.
        if (appSettings.getAutoPause() != null) {
            if (appSettings.getAutoPause().getMinGpsAccuracyEnter() != null) {
                dradatroAppSettings.autoPauseAccuracyEnter.set(appSettings.getAutoPause().getMinGpsAccuracyEnter());
            }
            if (appSettings.getAutoPause().getMinGpsAccuracyExit() != null) {
                dradatroAppSettings.autoPauseAccuracyExit.set(appSettings.getAutoPause().getMinGpsAccuracyExit());
            }
            if (appSettings.getAutoPause().getAllowed() != null) {
                dradatroAppSettings.autoPauseAllowed.set(appSettings.getAutoPause().getAllowed());
            }
        }
    }
}
