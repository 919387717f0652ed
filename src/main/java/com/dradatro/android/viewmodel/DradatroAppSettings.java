package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.settings.Setting2;
import com.dradatro.android.common.viewmodel.AppSettings;

/**
 * The values the app's server sends (gps filters, live tracking, elevation service, auto pause,
 * rating and promotion switches) and the app's own stored state that goes with them. Each is kept
 * in the settings under its key until the next settings sync.
 */
public class DradatroAppSettings extends AppSettings {

    public Setting2<Integer> adRequestInterval = new Setting2<Integer>(Integer.class, "AdRequestInterval", 60);
    public Setting2<Integer> elevationServiceRefreshRate = new Setting2<Integer>(Integer.class, "ElevationServiceRefreshRate", 30);
    public Setting2<Integer> elevationServiceCanyonThreshold = new Setting2<Integer>(Integer.class, "ElevationServiceCanyonThreshold", 20);
    public Setting2<Float> goodGpsAccuracy = new Setting2<Float>(Float.class, "GoodGpsAccuracy", 20f);
    public Setting2<Boolean> goodGpsModuleQuality = new Setting2<Boolean>(Boolean.class, "GoodGpsModuleQuality", false);
    public Setting2<Integer> gpsLostTimeout = new Setting2<Integer>(Integer.class, "GpsLostTimeout", 20000);
    public Setting2<Integer> gpsMaxPositionAge = new Setting2<Integer>(Integer.class, "GpsMaxPositionAge", 10000);
    public Setting2<Float> maxAverageFilterDistanceFactor = new Setting2<Float>(Float.class, "MaxAverageFilterDistanceFactor", 2f);
    public Setting2<Integer> maxGeoImageSize = new Setting2<Integer>(Integer.class, "MaxGeoImageSize", 1024);
    public Setting2<Float> maxValidGpsAccuracy = new Setting2<Float>(Float.class, "MaxValidGpsAccuracy", 50f);
    public Setting2<Float> speedFilterForInvalidAcceleration = new Setting2<Float>(Float.class, "SpeedFilterForInvalidAcceleration", 10f);
    public Setting2<Integer> liveTrackingMaxLocations = new Setting2<Integer>(Integer.class, "LiveTrackingMaxLocations", 50);
    public Setting2<Integer> liveTrackingUpdateIntervall = new Setting2<Integer>(Integer.class, "LiveTrackingUpdateIntervall", 30000);
    public Setting2<Boolean> useDradatroElevationService = new Setting2<Boolean>(Boolean.class, "UseDradatroElevationService", true);
    public Setting2<Integer> hrmDongleNoiseThreshold = new Setting2<Integer>(Integer.class, "HrmDongleNoiseThreshold", 10);
    public Setting2<Float> gradientFlatZoneBorderHigh = new Setting2<Float>(Float.class, "GradientFlatZoneBorderHigh", 1f);
    public Setting2<Float> gradientFlatZoneBorderLow = new Setting2<Float>(Float.class, "GradientFlatZoneBorderLow", -1f);
    public Setting2<Integer> weatherTimeOut = new Setting2<Integer>(Integer.class, "WeatherTimeOut", 3600000);
    public Setting2<Float> autoPauseAccuracyEnter = new Setting2<Float>(Float.class, "AutoPauseAccuracyEnter", 20f);
    public Setting2<Float> autoPauseAccuracyExit = new Setting2<Float>(Float.class, "AutoPauseAccuracyExit", 20f);
    public Setting2<Boolean> autoPauseAllowed = new Setting2<Boolean>(Boolean.class, "AutoPauseAllowed", true);
    public Setting2<Boolean> showRateDialog = new Setting2<Boolean>(Boolean.class, "ShowRateDialog", true);
    public Setting2<Boolean> allowAppRating = new Setting2<Boolean>(Boolean.class, "AllowAppRating", true);
    public Setting2<Integer> upsellingAdFrequencySessionCompleted = new Setting2<Integer>(Integer.class, "UpsellingAdFrequencySessionCompleted", 0);
    public Setting2<Boolean> enableCrossPromoScreen = new Setting2<Boolean>(Boolean.class, "EnableCrossPromoScreen", false);
    public Setting2<Boolean> loginRequiredForPromoCode = new Setting2<Boolean>(Boolean.class, "LoginRequiredForPromoCode", false);
    public Setting2<Integer> activeTrainingPlanCount = new Setting2<Integer>(Integer.class, "ActiveTrainingPlanCount", 0);
    public Setting2<Integer> activeTrainingPlan = new Setting2<Integer>(Integer.class, "ActiveTrainingPlan", -1);
    public Setting2<Integer> lifeFitnessAccessory = new Setting2<Integer>(Integer.class, "LifeFitnessAccessory", -1);
    public Setting2<Long> routesListUpdatedAt = new Setting2<Long>(Long.class, "RoutesListUpdatedAt", 0L);
    public Setting2<Boolean> showGoldUserDialog = new Setting2<Boolean>(Boolean.class, "ShowGoldUserDialog", true);
    public Setting2<Boolean> voiceFeedbackUpdateAvailable = new Setting2<Boolean>(Boolean.class, "VoiceFeedbackUpdateAvailable", false);
    public Setting2<Boolean> voiceFeedbackInitialDownload = new Setting2<Boolean>(Boolean.class, "VoiceFeedbackInitialDownload", false);
    public Setting2<Boolean> autostartSession = new Setting2<Boolean>(Boolean.class, "AutostartSession", false);
    public Setting2<Boolean> startedFromMyFitnessPal = new Setting2<Boolean>(Boolean.class, "StartedFromMyFitnessPal", false);
    public Setting2<Integer> trainingPlanIdToShow = new Setting2<Integer>(Integer.class, "TrainingPlanIdToShow", -1);
    public Setting2<Boolean> showStatisticsOnStartup = new Setting2<Boolean>(Boolean.class, "ShowStatisticsOnStartup", false);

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
