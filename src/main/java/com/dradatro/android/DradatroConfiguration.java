/*
 * Answers the ProjectConfiguration questions for this app with mostly fixed values, and sends
 * every keyed unlock query through one check, isUnlocked, that combines the pro flag,
 * PromotionHelper answers and Gold state. Methods without a Context parameter that need one fetch
 * the application context from the ViewModel singleton on each call, so that singleton must exist
 * before they run. The drawer list, tile lists and arrays are built fresh on every call, while the
 * tracking interceptor is created once and kept. Promotion data comes in through
 * validateAndSetPromoFeatures to PromotionHelper, which the unlock checks read later.
 */
package com.dradatro.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.adapter.bolt.SplitTableAdapter;
import com.dradatro.android.analytics.AnalyticsTracker;
import com.dradatro.android.analytics.NoOpAnalyticsTracker;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.WhatsNewProvider;
import com.dradatro.android.common.compuware.CompuwareInterceptor;
import com.dradatro.android.common.ui.drawer.DefaultDrawerItem;
import com.dradatro.android.common.ui.drawer.DrawerItem;
import com.dradatro.android.common.util.DradatroAppInfo;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.fragments.bolt.DrawerStoryRunningFragment;
import com.dradatro.android.fragments.bolt.HistoryFragment;
import com.dradatro.android.fragments.bolt.RoutesFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.fragments.bolt.StatisticsFragment;
import com.dradatro.android.fragments.bolt.UserProfileFragment;
import com.dradatro.android.friends.view.FriendsFragment;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.leaderboard.view.LeaderboardFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.fragments.TabletHistoryFragment;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.DashboardTileHelper.DashboardTile;
import com.dradatro.android.util.FriendsIntentHelper;
import com.dradatro.android.util.LeaderboardBundleBuilder;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The configuration of the mountain bike app (lite): its name, its drawer and which features it
 * offers ("available") and which of them the user may use ("unlocked"). The lite app is not pro,
 * so a paid feature is unlocked by a pro promotion, a promotion of that feature or, for the
 * features of the Gold benefits (free story runs and training plans, no ads, routes, intervals and
 * goals), by Gold.
 */
public class DradatroConfiguration extends ProjectConfiguration {

    /**
     * App type of the workouts and tabs that belong to this app (0 running, 1 cycling, 2 mountain
     * biking).
     */
    private static final int APP_TYPE = 2;

    /**
     * The promotion features that Gold unlocks too: its benefits "no ads" and "routes, intervals
     * and goals".
     */
    private static final List<String> GOLD_FEATURES = Arrays.asList("noAds", "routes", "workouts");

    /**
     * Null until the first getInterceptor call, then kept for the life of this configuration
     * object.
     */
    private CompuwareInterceptor interceptor;
    /**
     * Holds the last value passed to setCustomizationToken; a later call replaces it.
     */
    private String customizationToken;

    public DradatroConfiguration() {
    }

    /**
     * Ignores its Context argument and returns the same constant as the instance getAppType, so
     * static and instance callers always agree.
     */
    public static int getAppType(Context context) {
        return APP_TYPE;
    }

    /**
     * Looks up the application context on each call through the ViewModel singleton instead of
     * keeping a reference, so every method using it needs that singleton in place.
     */
    private static Context getContext() {
        return ViewModel.getInstance().getApplicationContext();
    }

    public int getAppType() {
        return APP_TYPE;
    }

    public DradatroAppInfo.AppType getDradatroAppType() {
        return DradatroAppInfo.AppType.Biking;
    }

    public int getDefaultSportType() {
        return 4;
    }

    public SplitTableAdapter.SplitValueType getPreferredGraphUnit() {
        return SplitTableAdapter.SplitValueType.SPEED;
    }

    /**
     * Lazy creation under the instance lock: synchronized keeps two threads from each building an
     * interceptor, so one CompuwareInterceptor is made with the application context and
     * getLicensingKey() and returned on every later call.
     */
    public synchronized CompuwareInterceptor getInterceptor() {
        if (interceptor == null) {
            interceptor = new CompuwareInterceptor(getContext(), getLicensingKey());
        }
        return interceptor;
    }

    /**
     * Returns a new eight-element array on each call, so a caller may change it without affecting
     * later calls.
     */
    public ProFeature[] getAvailableGoProTypes() {
        return new ProFeature[]{ProFeature.hrMeasurement, ProFeature.routes, ProFeature.autopause, ProFeature.earthView, ProFeature.targetPaceWorkout, ProFeature.calorieWorkouts, ProFeature.moreActivityValues, ProFeature.noAds};
    }

    public DashboardTile[] getDefaultVisibleOutdoorTiles() {
        return new DashboardTile[]{DashboardTile.duration, DashboardTile.distance, DashboardTile.speed, DashboardTile.elevationGain};
    }

    public DashboardTile[] getDefaultVisibleIndoorTiles() {
        return new DashboardTile[]{DashboardTile.duration, DashboardTile.calories, DashboardTile.heartRate, DashboardTile.currentTime};
    }

    /**
     * The tiles the dashboard can show: DashboardTileHelper has no title for elevationMin,
     * elevationMax and maxCadence.
     */
    public List<com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile> getAllAvailableTiles() {
        // Copies values() into an ArrayList because the list from Arrays.asList has a fixed size,
        // and removeAll on it would throw UnsupportedOperationException on a match; the copy keeps
        // the enum's declared order.
        List<com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile> tiles = new ArrayList<com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile>(Arrays.asList(com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.values()));
        tiles.removeAll(Arrays.asList(com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.elevationMin, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.elevationMax, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.maxCadence));
        return tiles;
    }

    /**
     * Tiles that need no position (indoor sports).
     */
    public List<com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile> getIndoorAvailableTiles() {
        // Arrays.asList gives a fixed-size list, so callers may not add or remove entries; each
        // call builds a new one.
        return Arrays.asList(com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.duration, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.calories, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.heartRate, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.avgHeartRate, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.currentTime, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.dehydration, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.cadence, com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile.avgCadence);
    }

    public List<com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile> getIndoorNotAvailableTiles() {
        // Starts from getAllAvailableTiles, which already drops elevationMin, elevationMax and
        // maxCadence, then removes every indoor tile; duration, for example, is in both lists and
        // so is absent from the result, while tiles outside the indoor list stay in their order.
        List<com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile> tiles = new ArrayList<com.dradatro.android.remoteControl.smartwatch.TileHelper.Tile>(getAllAvailableTiles());
        tiles.removeAll(getIndoorAvailableTiles());
        return tiles;
    }

    /**
     * Pro bought or granted by a pro promotion.
     */
    public boolean isPurchasedPro() {
        // isPro() returns false in this class, so the result rests on PromotionHelper.isPro alone
        // unless a subclass overrides isPro.
        return isPro() || PromotionHelper.getInstance(getContext()).isPro();
    }

    /**
     * Checks three sources in order and stops at the first true: purchased pro, a promotion
     * enabling this feature name, then Gold, but only for names in GOLD_FEATURES. For example,
     * "routes" with no promotion and a Gold user gives true, while "heartRate" under the same
     * conditions gives false because it is not a Gold feature.
     */
    private boolean isUnlocked(String promoFeature) {
        return isPurchasedPro() || PromotionHelper.getInstance(getContext()).isFeatureEnabled(promoFeature)
                || (GOLD_FEATURES.contains(promoFeature) && GoldState.getInstance().isGoldUser());
    }

    /**
     * unlockedValue when the promotion feature of this name is unlocked, else lockedValue.
     */
    public int isFeatureUnlocked(String promoFeature, int unlockedValue, int lockedValue) {
        // Example: isFeatureUnlocked("workouts", 1, 0) returns 1 for a Gold user without pro or
        // promotion, since "workouts" is in GOLD_FEATURES.
        return isUnlocked(promoFeature) ? unlockedValue : lockedValue;
    }

    public boolean isNoAdsFeatureUnlocked() { return isUnlocked("noAds"); }
    public boolean isVoiceFeedbackFeatureUnlocked() { return isUnlocked("voiceFeedback"); }
    public boolean isHeartRateFeatureUnlocked() { return isUnlocked("heartRate"); }
    public boolean isWorkoutFeatureUnlocked() { return isUnlocked("workouts"); }
    /**
     * Uses the same "workouts" key as isWorkoutFeatureUnlocked, so the two always give the same
     * answer.
     */
    public boolean isIntervalFeatureUnlocked() { return isUnlocked("workouts"); }
    public boolean isPacetableFeatureUnlocked() { return isUnlocked("splittable"); }
    public boolean isAutoPauseFeatureUnlocked() { return isUnlocked("autopause"); }
    public boolean isEarthViewFeatureUnlocked() { return isUnlocked("earthview"); }
    public boolean isColoredTracesFeatureUnlocked() { return isUnlocked("coloredtraces"); }
    public boolean isRoutesFeatureUnlocked() { return isUnlocked("routes"); }
    public boolean isMusicFeatureUnlocked() { return isUnlocked("music"); }
    /**
     * Shares the "music" key with isMusicFeatureUnlocked, so unlocking one unlocks the other.
     */
    public boolean isPowersongFeatureUnlocked() { return isUnlocked("music"); }
    public boolean isCadenceFeatureUnlocked() { return isUnlocked("cadencespeedsensor"); }
    public boolean isOfflineMapsFeatureUnlocked() { return isUnlocked("offlinemaps"); }
    public boolean isGradientFeatureUnlocked() { return isUnlocked("gradient"); }
    public boolean isSmartwatchFeatureUnlocked() { return isUnlocked("smartwatch"); }
    public boolean isHistoryFilterFeatureUnlocked() { return isUnlocked("historyfilter"); }
    public boolean isAdditionalSessionParametersUnlocked() { return isUnlocked("additionalsessionparameters"); }
    public boolean isHydrationFeatureUnlocked() { return isUnlocked("dehydration"); }
    public boolean isGhostRunFeatureUnlocked() { return isUnlocked("ghostrun"); }
    /**
     * Shares the "additionalsessionparameters" key with isAdditionalSessionParametersUnlocked, so
     * both give the same answer.
     */
    public boolean isWeatherFeatureUnlocked() { return isUnlocked("additionalsessionparameters"); }
    /**
     * Unlike the keyed checks above, these two consult Gold alone, so neither pro nor a promotion
     * unlocks them.
     */
    public boolean isFreeStoryRunningFeatureUnlocked() { return GoldState.getInstance().isGoldUser(); }
    public boolean isFreeTrainingplanFeatureUnlocked() { return GoldState.getInstance().isGoldUser(); }

    /**
     * Fixed answers with no run-time lookup; target pace is reported as unavailable while target
     * speed is available.
     */
    public boolean isCadenceFeatureAvailable() { return true; }
    public boolean isGradientFeatureAvailable() { return true; }
    public boolean isIntervalFeatureAvailable() { return true; }
    public boolean isOfflineMapsFeatureAvailable() { return true; }
    public boolean isSmartwatchFeatureAvailable() { return true; }
    public boolean isStoryRunningFeatureAvailable() { return true; }
    public boolean isTrainingplanFeatureAvailable() { return true; }
    public boolean isTargetPaceFeatureAvailable() { return false; }
    public boolean isTargetSpeedFeatureAvailable() { return true; }
    public boolean isGoldFeatureAvailable() { return true; }
    public boolean isGoldUpsellingDisabled() { return false; }
    public boolean isFriendsManagementAvailable() { return true; }
    public boolean isPromoFeatureImportDisabled() { return false; }

    public AppConstants.MapProvider[] getSupportedMapModes() {
        // values() returns a new array on each call, so every map provider is offered and each
        // caller gets its own copy.
        return AppConstants.MapProvider.values();
    }

    @Override
    public String getApplicationLogTag() {
        return "dradatro";
    }

    @Override
    public String getAppname(Context context) {
        // Reads the name from resources through the given context, so it follows the device's
        // current locale.
        return context.getString(R.string.app_name);
    }

    @Override
    public String getTargetAppBranch() {
        return "mountainbike";
    }

    @Override
    public boolean isPro() {
        return false;
    }

    @Override
    public String getLicensingKey() {
        return "";
    }

    @Override
    public String getProAppMarketUrl() {
        return "market://details?id=com.example.app.pro";
    }

    /** The app is offered in the store, so the settings can send the user to rate it. */
    public boolean isAppAvailableInStore() {
        return true;
    }

    public String getAppMarketUrl() {
        return "market://details?id=" + getContext().getPackageName();
    }

    public int getAppMarketRatingTextId() {
        return R.string.settings_rate_us;
    }

    @Override
    public String getLeaderBoardApplicationName() {
        // Returns the same text as getTargetAppBranch.
        return "mountainbike";
    }

    /**
     * The drawer's sections, in order.
     */
    @Override
    public ArrayList<DrawerItem> getDrawerItems() {
        // Fetched once and reused for the tablet check and both argument builders below.
        Context context = getContext();
        ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
        // Eight items get ids 101, 102, 103, 104, 105, 106, 108 and 110; each id goes with its
        // fragment class to the builder.
        items.add(drawerItem(SessionControlFragment.class, 101, R.string.activity, R.drawable.ic_session, null));
        // a tablet shows the history as calendar, preview and detail side by side
        items.add(drawerItem(DradatroUtils.isTablet(context) ? TabletHistoryFragment.class : HistoryFragment.class, 102,
                R.string.history, R.drawable.ic_list_big, null));
        items.add(drawerItem(RoutesFragment.class, 103, R.string.routes, R.drawable.ic_routes, null));
        // the friends and the leaderboard read their user (pages, intents) from their arguments
        items.add(drawerItem(FriendsFragment.class, 104, R.string.friends, R.drawable.ic_cheers, FriendsIntentHelper.getExtras(context)));
        items.add(drawerItem(UserProfileFragment.class, 105, R.string.profile, R.drawable.ic_user_male, null));
        items.add(drawerItem(DrawerStoryRunningFragment.class, 106, R.string.story_running, R.drawable.ic_tab_storyrunning, null));
        // The leaderboard bundle and the friends extras are built anew on every getDrawerItems
        // call, so they reflect the state at that moment.
        items.add(drawerItem(LeaderboardFragment.class, 108, R.string.leaderboard, R.drawable.ic_values_distance,
                new LeaderboardBundleBuilder(context).buildBundle()));
        items.add(drawerItem(StatisticsFragment.class, 110, R.string.statistics, R.drawable.ic_statistics, null));
        return items;
    }

    /**
     * Wraps the builder chain; a null arguments value is passed to withArguments unchanged, as six
     * of the eight items do.
     */
    private static DrawerItem drawerItem(Class<? extends Fragment> fragmentClass, int id, int title, int icon, Bundle arguments) {
        return new DefaultDrawerItem.DrawerItemBuilder(fragmentClass, id).withTitle(title).withIcon(icon).withArguments(arguments).build();
    }

    @Override
    public Class<? extends Activity> getSettingsActivityClass() {
        return SettingsActivity.class;
    }

    @Override
    public WhatsNewProvider getAppStartConfiguration() {
        // Creates a new WhatsNewBikeConfig with the application context on each call.
        return new WhatsNewBikeConfig(getContext());
    }

    @Override
    public AnalyticsTracker getTrackingReporter() {
        return new NoOpAnalyticsTracker();
    }

    @Override
    public int getCustomizationId() {
        return 0;
    }

    @Override
    public boolean isDeveloperVersion() {
        return false;
    }

    @Override
    public boolean isScreenshotMode() {
        return false;
    }

    @Override
    public boolean isSessionRunning() {
        // && short-circuits, so getCurrentSessionViewModel is only reached after
        // hasCurrentSessionViewModel returned true; with no session model the answer is false.
        return DradatroViewModel.getInstance().hasCurrentSessionViewModel() && DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning();
    }

    @Override
    public boolean useProductionEnvironment() {
        return true;
    }

    @Override
    public boolean allowAppStartCloseEvents() {
        return true;
    }

    @Override
    public boolean isAppSessionTrackingEnabled() {
        return false;
    }

    @Override
    public boolean isAppTrackingSupported() {
        return false;
    }

    @Override
    public boolean isApptimizeEnabled() {
        return false;
    }

    @Override
    public boolean isCompuwareTrackingEnabled() {
        return false;
    }

    @Override
    public boolean isPushWooshEnabled() {
        return false;
    }

    @Override
    public boolean isLocalNotificationsEnabled() {
        return true;
    }

    @Override
    public boolean isCrossSellingAllowed() {
        return true;
    }

    /** Store links go through the app redirect, which leads to the store page of the app and edition asked for. */
    @Override
    public boolean isAppRedirectSupported() {
        return true;
    }

    @Override
    public boolean isDocomoSupported(Context context) {
        return false;
    }

    @Override
    public String getAdjustEventToken(String eventName) {
        return null;
    }

    @Override
    public String getGoldSkuMonthly() {
        return "gold_monthly";
    }

    @Override
    public String getGoldSkuYearly() {
        return "gold_yearly";
    }

    @Override
    public String[] getAllGoldSkus() {
        // Built from the two getters, so a subclass that overrides either SKU changes this array
        // too; the order is monthly, then yearly.
        return new String[]{getGoldSkuMonthly(), getGoldSkuYearly()};
    }

    @Override
    public void updateUi(Context context) {
    }

    @Override
    public void onUserLoggedOut(Context context) {
    }

    @Override
    public void handleUsersMeResponse(MeResponse response) {
    }

    @Override
    public boolean checkAndValidateSpecialPromo(String promoCode) {
        return false;
    }

    @Override
    public void validateAndSetPromoFeatures(RedeemPromoCodeResponse promotion) {
        // Hands the promotion to PromotionHelper, whose isPro and isFeatureEnabled answers are
        // what isPurchasedPro and isUnlocked read.
        PromotionHelper.getInstance(getContext()).validateAndSetPromoFeatures(promotion);
    }

    @Override
    public void validateAndSetProductFeatures(ProductSettings products) {
    }

    @Override
    public void setCustomizationToken(String customizationToken) {
        this.customizationToken = customizationToken;
    }

    @Override
    public void setCustomBaseUrlProduction(String baseUrl) {
        // Webservice.setBaseUrl is a static call, so the base URL it sets is not tied to this
        // configuration object.
        Webservice.setBaseUrl(baseUrl);
    }
}
