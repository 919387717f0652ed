/*
 * Declares the app's general preferences as public Setting fields, each tied to a string key and
 * given its default in the constructor, so binding views and other code can read and write them.
 * The constructor takes the project configuration from the ApplicationStatus singleton once and
 * derives three defaults from it: the sport type and whether the graphs and the pace table start
 * in pace units. Every field except allowRbmcStatistics is assigned on each construction; that one
 * depends on the configuration's customization id. A single binding Command copies the auto-pause
 * check box state into its setting.
 */
package com.dradatro.android.viewmodel;

import android.view.View;
import android.widget.CheckBox;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.adapter.bolt.HistoryListAdapter;
import com.dradatro.android.adapter.bolt.SplitTableAdapter;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.util.AppConstants;

import gueei.binding.Command;

/**
 * Each Setting field pairs a key string with a default value. Because the key identifies the
 * setting, changing a KEY_ constant detaches the field from whatever was stored under the old
 * name.
 */
public class DradatroGeneralSettings extends GeneralSettings {

	public static final String KEY_SPORT_TYPE = "SportType";
	public Setting<Integer> sportType;


	/**
	 * The key text "AltitudeService" differs from the field name altitudeMode; stored values are
	 * found by the key, so renaming the field keeps stored data but editing this string does not.
	 */
	public static final String KEY_ALTITUDE_SERVICE = "AltitudeService";
	public Setting<Integer> altitudeMode;

	public static final String KEY_COUNTDOWN_ON_START = "CountdownOnStart";
	public Setting<Boolean> countDownBeforeStart;

	public static final String KEY_GEO_TAGGING_PAUSE = "GeoTaggingPause";
	public Setting<Boolean> pauseDuringGeoTagging;

	public static final String KEY_GEO_TAGGING_NOTICE = "GeoTaggingNotice";
	public Setting<Boolean> enterNoticeforGeoTagging;

	public static final String KEY_DATA_LOCATION = "DataLocation";
	public Setting<Integer> dataLocation;

	public static final String KEY_CDF_FILTER = "CDFFilter";
	public Setting<Boolean> cdfFilter;

	public static final String KEY_AUTOPAUSE = "AutoPause";
	public Setting<Boolean> autoPause;

	public static final String KEY_KEEP_SCREEN_ON = "KeepScreenOn";
	public Setting<Boolean> keepScreenOn;

	public static final String KEY_ROUTE_SEARCH_USE_MAP = "RouteSearchUseMap";
	public Setting<Boolean> routeSearchUseMap;

	//countdown
	public static final String KEY_COUNTDOWN_DURATION = "CountdownDuration";
	public static final String KEY_COUNTDOWN_TIME = "countdownTime";


	/**
	 * All five power-song strings default to null, so a reader must handle an unset song before
	 * using any of them.
	 */
	public Setting<String> powerSongDisplayName;
	public static final String KEY_POWER_SONG_DISPLAY_NAME = "PowerSongDisplayName";
	/**
	 * The artist, title and album-art keys are private, unlike the display-name and path keys, so
	 * code outside this class reaches those three values only through their public fields.
	 */
	private static final String KEY_POWER_SONG_ARTIST_NAME = "PowerSongArtistName";
	private static final String KEY_POWER_SONG_TITLE = "PowerSongTitle";
	private static final String KEY_POWER_SONG_ALBUM_ART_URI = "PowerSongAlbumArtUri";
	public Setting<String> powerSongPathAndFile;
	public static final String KEY_POWER_SONG_PATH_AND_NAME = "PowerSongPathAndName";

	public Setting<String> powerSongArtistName;
	public Setting<String> powerSongTitle;
	public Setting<String> powerSongAlbumArtUri;
	public static final String KEY_PLAY_SERVICES_AVAILABLE = "PlayServicesAvailable";
	public Setting<Boolean> playServicesAvailable;
	public static final String KEY_TRAININGPLAN_INTRODUCTION_SHOWN = "TrainingplanIntroductionShown";
	public Setting<Boolean> trainingplanIntroductionShown;
	public static final String KEY_PLAY_STORYRUNNING_INTRODUCTION_SHOWN = "StoryrunningIntroductionShown";
	public Setting<Boolean> storyrunningIntroductionShown;
	public static final String KEY_LAST_STORY_RUN_SYNC = "LastStoryRunSync";
	public Setting<Long> lastStoryRunSync;
	public static final String KEY_SELECTED_MAP_TYPE = "SelectedMapType";
	public Setting<Integer> selectedMapType;
	public static final String KEY_MAP_DISTANCE_MARKERS_VISIBLE = "MapDistanceMarkersVisible";
	public Setting<Boolean> mapDistanceMarkersVisible;
	public static final String KEY_LAST_COLORED_TRACE_OPTION = "LastColoredTraceOption";
	public Setting<Integer> lastColoredTraceOption;

	/**
	 * Stored under "AllowStatistics"; the field is created only when the customization id is 1 and
	 * is otherwise left null.
	 */
	public static final String KEY_RBMC_STATISTICS = "AllowStatistics";
	public Setting<Boolean> allowRbmcStatistics;
	/**
	 * Held as a String with default "2020", so any arithmetic on it needs a parse by the caller.
	 */
	public static final String KEY_WHEEL_CIRCUMFERENCE = "wheelCircumference";
	public Setting<String> wheelCircumference;
	public static final String KEY_IS_FIRST_CADENCE_CONNECTION = "IsFirstCadenceConnection";
	public Setting<Boolean> isFirstCadenceConnection;
	public static final String KEY_HISTORY_HEADER_INDEX = "HistoryHeaderIndex";
	public Setting<Integer> historyHeaderIndex;
	public static final String KEY_HISTORY_LIST_GROUPING = "HistoryListGrouping";
	public Setting<Integer> historyListGroupingType;
	public static final String KEY_STATISTICS_LIST_GROUPING = "StatisticsListGrouping";
	public Setting<Integer> statisticsListGroupingType;
	public static final String KEY_SESSION_LANDSCAPE = "SessionLandscape";
	public Setting<Boolean> sessionLandscapeMode;
	public static final String KEY_SESSION_ROTATE_180 = "SessionRotate180";
	public Setting<Boolean> sessionRotate180;
	public static final String KEY_LIVE_TRACKING_ENABLED = "LiveTrackingEnabled";
	public Setting<Boolean> liveTrackingEnabled;
	public static final String KEY_LOCAL_NOTIFICATION_DISABLED = "LocalNotificationDisabled";
	public Setting<Boolean> localNotificationDisabled;
	public static final String KEY_HAS_SEEN_HR_ZONES_SETTINGS = "HasSeenHeartrateZoneSettings";
	public Setting<Boolean> hasSeenHeartrateZoneSettings;
	public static final String KEY_NEXT_NOTIFICATION_TIMESTAMP = "NextNotificationTimestamp";
	public Setting<Long> nextNotificationTimestamp;
	/**
	 * Despite its name this setting holds a Boolean, defaulting to false, so it can carry only two
	 * distinct values.
	 */
	public static final String KEY_NEXT_NOTIFICATION_TYPE = "NextNotificationType";
	public Setting<Boolean> nextNotificationType;

	public static final String KEY_LAST_WEEKLY_SUMMARY_NOTIFICATION_TIMESTAMP = "LastWeeklySummaryNotificationTimestamp";
	public Setting<Long> lastWeeklySummaryNotificationTimestamp;
	public static final String KEY_ANY_SESSIONS_DONE_THIS_WEEK = "AnySessionsDoneThisWeek";
	public Setting<Boolean> anySessionsDoneThisWeek;
	public static final String KEY_IDLE_NOTIFICATION_MONTH_COUNT = "IdleNotificationMonthCount";
	public Setting<Integer> idleNotificationMonthCount;
	public static final String KEY_FIRST_TIME_ASKED_FOR_NOTIFICATIONS = "FirstTimeAskedForNotifications";
	public Setting<Long> firstTimeAskedForNotifications;


	public static final String KEY_SHOW_GRAPHS_DISTANCE_BASED = "ShowGraphsDistanceBased";
	public Setting<Boolean> showGraphsDistanceBased;
	public static final String KEY_SHOW_PACE_TABLE_DISTANCE_BASED = "ShowPaceTableDistanceBased";
	public Setting<Boolean> showPaceTableDistanceBased;
	public static final String KEY_SHOW_GRAPHS_WITH_PACE_UNIT = "ShowGraphsWithPaceUnit";
	public Setting<Boolean> showGraphsWithPaceUnit;
	public static final String KEY_SHOW_PACE_TABLE_WITH_PACE_UNIT = "ShowPaceTableWithPaceUnit";
	public Setting<Boolean> showPaceTableWithPaceUnit;
	public static final String KEY_PREMIUM_DISCOUNT_AVAILABLE_UNTIL = "premiumDiscountAvailableUntil";
	public Setting<Long> premiumDiscountAvailableUntil;

	/**
	 * The binding layer passes the clicked view, and only a CheckBox is acted on, so any other
	 * view, or null, leaves autoPause unchanged. It logs through LogFacade.error on every call,
	 * before the type check.
	 */
	public Command onAutoPauseCheckBoxClicked = new Command() {
		@Override
		public void Invoke(View view, Object... args) {
			LogFacade.error("dradatro", "AutoPauseSettings::onAutoPauseCheckBoxClicked");
			if (view instanceof CheckBox) {
				boolean c = ((CheckBox) view).isChecked();
				autoPause.set(c);
			}
		}
	};


	/**
	 * Requires ApplicationStatus to already hold a project configuration, and it must be a
	 * DradatroConfiguration. Otherwise the cast throws ClassCastException before any field is
	 * set.
	 */
	public DradatroGeneralSettings(){
		// Fetched once and reused for the sport-type and pace-unit defaults below.
		DradatroConfiguration config = (DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();

		// Only sportType and dataLocation pass Setting.mapperInt. The default sport type comes
		// from the configuration, not a literal.
		this.sportType = new Setting<Integer>(Integer.class, KEY_SPORT_TYPE, config.getDefaultSportType(), Setting.mapperInt);
		this.altitudeMode = new Setting<Integer>(Integer.class, KEY_ALTITUDE_SERVICE, 1);
		this.countDownBeforeStart = new Setting<Boolean>(Boolean.class, KEY_COUNTDOWN_ON_START, true);
		this.pauseDuringGeoTagging = new Setting<Boolean>(Boolean.class, KEY_GEO_TAGGING_PAUSE, true);
		this.enterNoticeforGeoTagging = new Setting<Boolean>(Boolean.class, KEY_GEO_TAGGING_NOTICE, true);
		this.dataLocation = new Setting<Integer>(Integer.class, KEY_DATA_LOCATION, 1, Setting.mapperInt);
		this.cdfFilter = new Setting<Boolean>(Boolean.class, KEY_CDF_FILTER, true);
		// Starts false; the onAutoPauseCheckBoxClicked command above is what writes it from the
		// check box.
		this.autoPause = new Setting<Boolean>(Boolean.class, KEY_AUTOPAUSE, false);
		this.keepScreenOn = new Setting<Boolean>(Boolean.class, KEY_KEEP_SCREEN_ON, false);
		this.routeSearchUseMap = new Setting<Boolean>(Boolean.class, KEY_ROUTE_SEARCH_USE_MAP, true);
		this.powerSongDisplayName = new Setting<String>(String.class, KEY_POWER_SONG_DISPLAY_NAME, null);
		this.powerSongPathAndFile = new Setting<String>(String.class, KEY_POWER_SONG_PATH_AND_NAME, null);
		this.powerSongArtistName = new Setting<String>(String.class, KEY_POWER_SONG_ARTIST_NAME, null);
		this.powerSongTitle = new Setting<String>(String.class, KEY_POWER_SONG_TITLE, null);
		this.powerSongAlbumArtUri = new Setting<String>(String.class, KEY_POWER_SONG_ALBUM_ART_URI, null);
		this.playServicesAvailable = new Setting<Boolean>(Boolean.class, KEY_PLAY_SERVICES_AVAILABLE, false);
		this.trainingplanIntroductionShown = new Setting<Boolean>(Boolean.class, KEY_TRAININGPLAN_INTRODUCTION_SHOWN, false);
		this.storyrunningIntroductionShown = new Setting<Boolean>(Boolean.class, KEY_PLAY_STORYRUNNING_INTRODUCTION_SHOWN, false);
		this.lastStoryRunSync = new Setting<Long>(Long.class, KEY_LAST_STORY_RUN_SYNC, 0L);
		// The default is an AppConstants.MapProvider constant's getId(), so changing that id
		// changes this default as well.
		this.selectedMapType = new Setting<Integer>(Integer.class, KEY_SELECTED_MAP_TYPE, AppConstants.MapProvider.GOOGLE_MAP.getId());
		this.mapDistanceMarkersVisible = new Setting<Boolean>(Boolean.class, KEY_MAP_DISTANCE_MARKERS_VISIBLE, true);
		this.lastColoredTraceOption = new Setting<Integer>(Integer.class, KEY_LAST_COLORED_TRACE_OPTION, 0);
		// The id is read again from ApplicationStatus rather than from config; for any id other
		// than 1 this branch is skipped, allowRbmcStatistics stays null, and callers must
		// null-check it before use.
		if (ApplicationStatus.getInstance().getProjectConfiguration().getCustomizationId() == 1) {
			this.allowRbmcStatistics = new Setting<Boolean>(Boolean.class, KEY_RBMC_STATISTICS, false);
		}
		this.wheelCircumference = new Setting<String>(String.class, KEY_WHEEL_CIRCUMFERENCE, "2020");
		this.isFirstCadenceConnection = new Setting<Boolean>(Boolean.class, KEY_IS_FIRST_CADENCE_CONNECTION, true);
		this.historyHeaderIndex = new Setting<Integer>(Integer.class, KEY_HISTORY_HEADER_INDEX, 0);
		// The history grouping default comes from HistoryListAdapter.Mode.Month.getValue(), while
		// the statistics grouping below uses the literal 1.
		this.historyListGroupingType = new Setting<Integer>(Integer.class, KEY_HISTORY_LIST_GROUPING, HistoryListAdapter.Mode.Month.getValue());
		this.statisticsListGroupingType = new Setting<Integer>(Integer.class, KEY_STATISTICS_LIST_GROUPING, 1);
		this.sessionLandscapeMode = new Setting<Boolean>(Boolean.class, KEY_SESSION_LANDSCAPE, false);
		this.sessionRotate180 = new Setting<Boolean>(Boolean.class, KEY_SESSION_ROTATE_180, false);
		this.liveTrackingEnabled = new Setting<Boolean>(Boolean.class, KEY_LIVE_TRACKING_ENABLED, false);
		this.localNotificationDisabled = new Setting<Boolean>(Boolean.class, KEY_LOCAL_NOTIFICATION_DISABLED, false);
		this.hasSeenHeartrateZoneSettings = new Setting<Boolean>(Boolean.class, KEY_HAS_SEEN_HR_ZONES_SETTINGS, false);
		this.nextNotificationTimestamp = new Setting<Long>(Long.class, KEY_NEXT_NOTIFICATION_TIMESTAMP, 0L);
		this.nextNotificationType = new Setting<Boolean>(Boolean.class, KEY_NEXT_NOTIFICATION_TYPE, false);
		this.lastWeeklySummaryNotificationTimestamp = new Setting<Long>(Long.class, KEY_LAST_WEEKLY_SUMMARY_NOTIFICATION_TIMESTAMP, 0L);
		this.anySessionsDoneThisWeek = new Setting<Boolean>(Boolean.class, KEY_ANY_SESSIONS_DONE_THIS_WEEK, false);
		this.idleNotificationMonthCount = new Setting<Integer>(Integer.class, KEY_IDLE_NOTIFICATION_MONTH_COUNT, 0);
		this.firstTimeAskedForNotifications = new Setting<Long>(Long.class, KEY_FIRST_TIME_ASKED_FOR_NOTIFICATIONS, 0L);
		this.showGraphsDistanceBased = new Setting<Boolean>(Boolean.class, KEY_SHOW_GRAPHS_DISTANCE_BASED, true);
		this.showPaceTableDistanceBased = new Setting<Boolean>(Boolean.class, KEY_SHOW_PACE_TABLE_DISTANCE_BASED, true);
		// Default is true only when config.getPreferredGraphUnit() equals SplitValueType.PACE;
		// because equals is called on the constant, a null preferred unit gives false instead of
		// throwing. For example, a configuration preferring PACE starts this and the pace-table
		// setting as true, and any other unit starts both as false.
		this.showGraphsWithPaceUnit = new Setting<>(Boolean.class, KEY_SHOW_GRAPHS_WITH_PACE_UNIT, SplitTableAdapter.SplitValueType.PACE.equals(config.getPreferredGraphUnit()));
		// Built from the same configuration value as the graph setting, so the two start equal but
		// are stored under separate keys and can differ once either is changed.
		this.showPaceTableWithPaceUnit = new Setting<>(Boolean.class, KEY_SHOW_PACE_TABLE_WITH_PACE_UNIT, SplitTableAdapter.SplitValueType.PACE.equals(config.getPreferredGraphUnit()));
		this.premiumDiscountAvailableUntil = new Setting<Long>(Long.class, KEY_PREMIUM_DISCOUNT_AVAILABLE_UNTIL, 0L);
	}
}
