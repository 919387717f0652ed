/*
 * Declares each server value and local flag as a typed setting with its own key and starting
 * value, and makes the weather cache on first request. The fields are public, so callers read and
 * write them directly rather than through getters. Key strings must stay as they are, since a
 * renamed key no longer finds a value stored under the old one.
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.common.viewmodel.AppSettings;

/**
 * The values the app's server sends (gps filters, live tracking, elevation service, auto pause,
 * rating and promotion switches) and the app's own stored state that goes with them. Each is kept
 * in the settings under its key until the next settings sync.
 */
public class DradatroAppSettings extends AppSettings {

    public Setting<Integer> adRequestInterval = new Setting<Integer>(Integer.class, "AdRequestInterval", 60);
    public Setting<Integer> elevationServiceRefreshRate = new Setting<Integer>(Integer.class, "ElevationServiceRefreshRate", 30);
    public Setting<Integer> elevationServiceCanyonThreshold = new Setting<Integer>(Integer.class, "ElevationServiceCanyonThreshold", 20);
    /**
     * Starts at 20, while maxValidGpsAccuracy starts at 50; keeping this limit below that one
     * leaves a band of readings that pass the second limit but not the first.
     */
    public Setting<Float> goodGpsAccuracy = new Setting<Float>(Float.class, "GoodGpsAccuracy", 20f);
    public Setting<Boolean> goodGpsModuleQuality = new Setting<Boolean>(Boolean.class, "GoodGpsModuleQuality", false);
    /**
     * The position age limit below starts at 10000, half of this timeout's 20000; both are read in
     * the same unit by whatever uses them.
     */
    public Setting<Integer> gpsLostTimeout = new Setting<Integer>(Integer.class, "GpsLostTimeout", 20000);
    public Setting<Integer> gpsMaxPositionAge = new Setting<Integer>(Integer.class, "GpsMaxPositionAge", 10000);
    public Setting<Float> maxAverageFilterDistanceFactor = new Setting<Float>(Float.class, "MaxAverageFilterDistanceFactor", 2f);
    public Setting<Integer> maxGeoImageSize = new Setting<Integer>(Integer.class, "MaxGeoImageSize", 1024);
    public Setting<Float> maxValidGpsAccuracy = new Setting<Float>(Float.class, "MaxValidGpsAccuracy", 50f);
    public Setting<Float> speedFilterForInvalidAcceleration = new Setting<Float>(Float.class, "SpeedFilterForInvalidAcceleration", 10f);
    public Setting<Integer> liveTrackingMaxLocations = new Setting<Integer>(Integer.class, "LiveTrackingMaxLocations", 50);
    /**
     * Starts at 30000, paired with liveTrackingMaxLocations at 50; the two together bound how much
     * one live tracking update can carry.
     */
    public Setting<Integer> liveTrackingUpdateIntervall = new Setting<Integer>(Integer.class, "LiveTrackingUpdateIntervall", 30000);
    public Setting<Boolean> useDradatroElevationService = new Setting<Boolean>(Boolean.class, "UseDradatroElevationService", true);
    public Setting<Integer> hrmDongleNoiseThreshold = new Setting<Integer>(Integer.class, "HrmDongleNoiseThreshold", 10);
    /**
     * With High at 1 and Low at -1 the flat zone is a band around zero; High must stay above Low
     * or the band holds no value.
     */
    public Setting<Float> gradientFlatZoneBorderHigh = new Setting<Float>(Float.class, "GradientFlatZoneBorderHigh", 1f);
    public Setting<Float> gradientFlatZoneBorderLow = new Setting<Float>(Float.class, "GradientFlatZoneBorderLow", -1f);
    public Setting<Integer> weatherTimeOut = new Setting<Integer>(Integer.class, "WeatherTimeOut", 3600000);
    /**
     * Enter and exit limits both start at 20, the same as goodGpsAccuracy, so by default auto
     * pause starts and ends on one accuracy limit.
     */
    public Setting<Float> autoPauseAccuracyEnter = new Setting<Float>(Float.class, "AutoPauseAccuracyEnter", 20f);
    public Setting<Float> autoPauseAccuracyExit = new Setting<Float>(Float.class, "AutoPauseAccuracyExit", 20f);
    public Setting<Boolean> autoPauseAllowed = new Setting<Boolean>(Boolean.class, "AutoPauseAllowed", true);
    public Setting<Boolean> showRateDialog = new Setting<Boolean>(Boolean.class, "ShowRateDialog", true);
    public Setting<Boolean> allowAppRating = new Setting<Boolean>(Boolean.class, "AllowAppRating", true);
    public Setting<Integer> upsellingAdFrequencySessionCompleted = new Setting<Integer>(Integer.class, "UpsellingAdFrequencySessionCompleted", 0);
    public Setting<Boolean> enableCrossPromoScreen = new Setting<Boolean>(Boolean.class, "EnableCrossPromoScreen", false);
    public Setting<Boolean> loginRequiredForPromoCode = new Setting<Boolean>(Boolean.class, "LoginRequiredForPromoCode", false);
    public Setting<Integer> activeTrainingPlanCount = new Setting<Integer>(Integer.class, "ActiveTrainingPlanCount", 0);
    /**
     * Starts at -1 next to activeTrainingPlanCount at 0, so a fresh install holds no plan;
     * trainingPlanIdToShow and lifeFitnessAccessory start at -1 in the same way.
     */
    public Setting<Integer> activeTrainingPlan = new Setting<Integer>(Integer.class, "ActiveTrainingPlan", -1);
    public Setting<Integer> lifeFitnessAccessory = new Setting<Integer>(Integer.class, "LifeFitnessAccessory", -1);
    /**
     * Starts at 0 until a routes list time is stored, so any real stored time compares as later.
     */
    public Setting<Long> routesListUpdatedAt = new Setting<Long>(Long.class, "RoutesListUpdatedAt", 0L);
    public Setting<Boolean> showGoldUserDialog = new Setting<Boolean>(Boolean.class, "ShowGoldUserDialog", true);
    public Setting<Boolean> voiceFeedbackUpdateAvailable = new Setting<Boolean>(Boolean.class, "VoiceFeedbackUpdateAvailable", false);
    public Setting<Boolean> voiceFeedbackInitialDownload = new Setting<Boolean>(Boolean.class, "VoiceFeedbackInitialDownload", false);
    public Setting<Boolean> autostartSession = new Setting<Boolean>(Boolean.class, "AutostartSession", false);
    public Setting<Boolean> startedFromMyFitnessPal = new Setting<Boolean>(Boolean.class, "StartedFromMyFitnessPal", false);
    public Setting<Integer> trainingPlanIdToShow = new Setting<Integer>(Integer.class, "TrainingPlanIdToShow", -1);
    public Setting<Boolean> showStatisticsOnStartup = new Setting<Boolean>(Boolean.class, "ShowStatisticsOnStartup", false);

    /**
     * Null until getWeatherCache first runs; read it only through that getter.
     */
    private WeatherCache weatherCache;

    /**
     * The last weather reading with its place and time, kept in the settings.
     */
    public synchronized WeatherCache getWeatherCache() {
        if (weatherCache == null) {
            weatherCache = new WeatherCache();
        }
        return weatherCache;
    }
}
