/*
 * Maps dashboard tiles to titles, icons, sort weights, formatted session values and colours, and
 * persists which tile sits in each dashboard slot. Each slot is a Setting string keyed by one of
 * the slot key arrays. getStoredTile reads it through a static per-key cache, and storeTile and
 * swapStoredTiles clear that cache on every write, so reads after a write build fresh Setting
 * objects. resetDefaultTiles seeds the slots named by currentTileKeys on first use. The title,
 * formatting and colour methods first resolve the slot key to a tile through getStoredTile and
 * then switch on that tile.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.data.HeartRateZoneStatistics.HrZone;
import com.dradatro.android.data.bolt.DashboardSessionData;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.TileHelper;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.Calendar;
import java.util.HashMap;

public abstract class DashboardTileHelper extends TileHelper {
  private static final String TAG = "DradatroTileHelper";
  /**
   * Four outdoor slot keys; resetDefaultTiles requires the configured default arrays to have
   * exactly as many entries as the selected key array.
   */
  public static final String[] activeTileKeys = new String[]{
      "KEY_ACTIVE_TILE1", "KEY_ACTIVE_TILE2",
      "KEY_ACTIVE_TILE3", "KEY_ACTIVE_TILE4"
  };
  /**
   * Indoor counterparts under separate keys, so indoor and outdoor layouts are stored
   * independently.
   */
  public static final String[] indoorActiveTileKeys = new String[]{
      "INDOOR_KEY_ACTIVE_TILE1", "INDOOR_KEY_ACTIVE_TILE2",
      "INDOOR_KEY_ACTIVE_TILE3", "INDOOR_KEY_ACTIVE_TILE4"
  };
  /**
   * Shared, mutable choice of key array that resetDefaultTiles seeds; it starts as the outdoor
   * keys and nothing in this class reassigns it, so callers must select the indoor keys themselves
   * before seeding them.
   */
  public static String[] currentTileKeys = activeTileKeys;

  public static enum DashboardTile {
    duration,
    distance,
    speed,
    avgSpeed,
    maxSpeed,
    avgPace,
    pace,
    calories,
    elevationGain,
    elevationLoss,
    elevation,
    gradient,
    rateOfClimb,
    heartRate,
    avgHeartRate,
    currentTime,
    elevationMin,
    elevationMax,
    dehydration,
    cadence,
    avgCadence,
    maxCadence
  }

  /* Cache of the tile settings by key. */
  private static HashMap<String, Setting<String>> tileValueCache = new HashMap<String, Setting<String>>();

  /**
   * Stores the configured default tiles for the current tile keys if none are stored yet.
   *
   * <p>
   * The indoor defaults are used when {@link SportTypes#isExcluded} matches the current
   * sport type, the outdoor defaults otherwise.
   * </p>
   */
  public static void resetDefaultTiles() {
    DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
    // Only the sport type decides which default list is used; currentTileKeys is not switched
    // here, so the chosen defaults are written under whatever key array is currently selected.
    boolean excluded = SportTypes.isExcluded(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get());
    if (excluded) {
      // Only the first slot is probed, via hasStoredTile, which counts any non-null value as
      // stored, so a first slot holding an empty string also blocks seeding.
      if (!DashboardTileHelper.hasStoredTile(currentTileKeys[0])) { // if at least one tile is defined, the others will be too.
        final DashboardTileHelper.DashboardTile[] configValues = config.getDefaultVisibleIndoorTiles();
        // Defaults are written only when they cover every slot exactly: with four keys and a
        // three-entry config nothing is stored and the exception below is thrown.
        if (configValues.length == currentTileKeys.length) {
          for (int i = 0; i < currentTileKeys.length; i++) {
            DashboardTileHelper.storeTile(currentTileKeys[i], configValues[i].name());
          }
        } else {
          throw new ArrayIndexOutOfBoundsException("The default visible tiles count must be equal to the available visible count!");
        }
      }
    } else {
      // Same seeding as the indoor branch, using the outdoor defaults.
      if (!DashboardTileHelper.hasStoredTile(currentTileKeys[0])) {
        final DashboardTileHelper.DashboardTile[] configValues = config.getDefaultVisibleOutdoorTiles();
        if (configValues.length == currentTileKeys.length) {
          for (int i = 0; i < currentTileKeys.length; i++) {
            DashboardTileHelper.storeTile(currentTileKeys[i], configValues[i].name());
          }
        } else {
          throw new ArrayIndexOutOfBoundsException("The default visible tiles count must be equal to the available visible count!");
        }
      }
    }
  }

  /**
   * Get the title to display for the given tile.
   *
   * @param tile the tile to get the title for
   * @param context the context used to resolve the title
   * @return a display value for the given tile
   */
  public static String getTileTitle(Tile tile, Context context) {
    // Title only: showUnit is false, so no unit is appended, and metricWatch does not matter
    // because it only chooses the unit.
    return buildTileTitle(tile, context, false, false);
  }

  /**
   * Resolves the title resource and, when showUnit is set, a unit resource for the tile;
   * metricWatch picks between metric and imperial unit resources.
   */
  private static String buildTileTitle(Tile tile, Context context, boolean metricWatch, boolean showUnit) {
    int titleId = 0;
    // Starting unit, kept by any case that does not reassign unitId; cases without a unit set it
    // to 0 so no suffix is appended.
    int unitId = com.dradatro.android.remoteControl.R.string.meter_short;
    // Without a context no resource can be resolved, so an empty title is returned.
    if (context == null) {
      return "";
    }

    switch (tile) {
      case duration:
        titleId = R.string.duration;
        unitId = 0;
        break;

      case distance:
        titleId = R.string.distance;
        // Metric shows the kilometre unit, otherwise the mile unit.
        unitId = metricWatch ? com.dradatro.android.remoteControl.R.string.km_short : com.dradatro.android.remoteControl.R.string.miles_short;
        break;

      case elevation:
        titleId = R.string.elevation;
        unitId = metricWatch ? com.dradatro.android.remoteControl.R.string.meter_short : com.dradatro.android.remoteControl.R.string.feet_short;
        break;

      case elevationGain:
        titleId = R.string.elevation_gain;
        unitId = metricWatch ? com.dradatro.android.remoteControl.R.string.meter_short : com.dradatro.android.remoteControl.R.string.feet_short;
        break;

      case elevationLoss:
        titleId = R.string.elevation_loss;
        unitId = metricWatch ? com.dradatro.android.remoteControl.R.string.meter_short : com.dradatro.android.remoteControl.R.string.feet_short;
        break;
      case calories:
        titleId = R.string.calories;
        unitId = metricWatch ? com.dradatro.android.remoteControl.R.string.calories_short : com.dradatro.android.remoteControl.R.string.calories_imp_short;
        break;
      case speed:
        titleId = R.string.speed;
        unitId = metricWatch ? com.dradatro.android.remoteControl.R.string.kph : com.dradatro.android.remoteControl.R.string.mph;
        break;

      case avgSpeed:
        titleId = R.string.avg_speed;
        unitId = metricWatch ? com.dradatro.android.remoteControl.R.string.kph : com.dradatro.android.remoteControl.R.string.mph;
        break;
      case pace:
        titleId = R.string.pace;
        unitId = 0;
        break;
      case avgPace:
        titleId = R.string.avg_pace;
        unitId = 0;
        break;
      case gradient:
        titleId = R.string.gradient;
        // Gradient, heart rate and cadence have a single unit each, so metricWatch is not
        // consulted for them.
        unitId = R.string.percent;
        break;
      case rateOfClimb:
        titleId = R.string.rate_of_climb;
        unitId = metricWatch ? R.string.meter_per_minute_short : R.string.feet_per_minute_short;
        break;
      case heartRate:
        titleId = R.string.heart_rate;
        unitId = com.dradatro.android.remoteControl.R.string.bpm;
        break;
      case currentTime:
        titleId = R.string.clock;
        unitId = 0;
        break;
      case avgHeartRate:
        titleId = R.string.heartrate_avg;
        unitId = com.dradatro.android.remoteControl.R.string.bpm;
        break;
      case maxSpeed:
        titleId = R.string.max_speed;
        unitId = metricWatch ? com.dradatro.android.remoteControl.R.string.kph : com.dradatro.android.remoteControl.R.string.mph;
        break;

      case dehydration:
        titleId = R.string.dehydration;
        unitId = metricWatch ? R.string.milli_litre_short : R.string.ounce_short;
        break;

      case cadence:
        titleId = R.string.cadence;
        unitId = R.string.revolutions_per_minute_short;
        break;

      case avgCadence:
        titleId = R.string.avg_cadence;
        unitId = R.string.revolutions_per_minute_short;
        break;

      default:
        unitId = 0;
        break;
    }

    String title;
    // A unit of 0 means unitless: duration with showUnit true still yields only the title, while
    // distance yields the title, a space and the unit in parentheses.
    if (showUnit && unitId != 0) {
      title = context.getString(titleId) + " (" + context.getString(unitId) + ")";
    } else {
      title = context.getString(titleId);
    }

    return title;
  }

  /**
   * Get the resource id for the corresponding icon for the given tile.
   *
   * @param tile tile to determine the icon for
   * @return the resource id to corresponding icon
   */
  public static int getTileIconRes(Tile tile) {
    int iconRes = R.drawable.ic_values_elevation_overlay;
    switch (tile) {
      case duration:
        iconRes = R.drawable.ic_values_duration;
        break;

      case distance:
        iconRes = R.drawable.ic_values_distance;
        break;

      case elevation:
        iconRes = R.drawable.ic_values_elevation;
        break;

      // Gain and loss share the elevation overlay icon; average and maximum variants likewise use
      // the overlay form of their base icon.
      case elevationGain:
      case elevationLoss:
        iconRes = R.drawable.ic_values_elevation_overlay;
        break;

      case calories:
        iconRes = R.drawable.ic_values_calories;
        break;

      case speed:
        iconRes = R.drawable.ic_values_speed;
        break;

      case avgSpeed:
        iconRes = R.drawable.ic_values_speed_overlay;
        break;

      case pace:
        iconRes = R.drawable.ic_values_pace;
        break;

      case avgPace:
        iconRes = R.drawable.ic_values_pace_overlay;
        break;

      case gradient:
        iconRes = R.drawable.ic_grade;
        break;

      case rateOfClimb:
        iconRes = R.drawable.ic_values_rate_of_climb;
        break;

      case heartRate:
        iconRes = R.drawable.ic_values_heartrate;
        break;

      case currentTime:
        iconRes = R.drawable.ic_values_time;
        break;
      case avgHeartRate:
        iconRes = R.drawable.ic_values_heartrate_overlay;
        break;

      case maxSpeed:
        iconRes = R.drawable.ic_values_speed_overlay;
        break;

      case dehydration:
        iconRes = R.drawable.ic_values_dehydration;
        break;

      case cadence:
        iconRes = R.drawable.ic_values_cadence;
        break;

      case avgCadence:
        iconRes = R.drawable.ic_values_cadence_overlay;
        break;

      // Tiles without a dedicated icon fall back to the platform warning icon.
      default:
        iconRes = android.R.drawable.stat_sys_warning;
        break;
    }
    return iconRes;
  }

  /**
   * Returns a fixed weight per tile: elevationGain 5, elevationLoss 4, each average tile 3,
   * maxSpeed 2 and every other tile 0.
   */
  public static int getTileSortOrder(Tile t) {
    int order = 0;
    switch (t) {
      case elevationGain:
        order = 5;
        break;
      case elevationLoss:
        order = 4;
        break;
      case avgSpeed:
      case avgPace:
      case avgHeartRate:
      case avgCadence:
        order = 3;
        break;
      case maxSpeed:
        // maxSpeed falls through into default, which only breaks, so it keeps 2.
        order = 2;
      default:
        break;
    }
    return order;
  }

  /**
   * Reads the tile stored for a slot key, falling back to duration when the stored value is null
   * or empty or names no known tile.
   */
  public static Tile getStoredTile(String key) {
    Tile result = Tile.duration;
    Setting<String> stringValue = null;
    // Setting objects are cached per key until storeTile or swapStoredTiles clears the whole map;
    // a key missing from the cache gets a new Setting with a null default.
    if (!tileValueCache.containsKey(key)) {
      stringValue = new Setting<String>(String.class, key, null);
      tileValueCache.put(key, stringValue);
    } else {
      stringValue = tileValueCache.get(key);
    }
    String value = stringValue.get();
    if (!TextUtils.isEmpty(value)) {
      // compatibility for heart rate zone
      if (value.equals("heartRateZone")) {
        // The stored name heartRateZone is mapped to the heartRate tile instead of going through
        // valueOf.
        result = Tile.heartRate;
      } else {
        try {
          // valueOf throws IllegalArgumentException for an unknown name; it is logged and the
          // result stays duration.
          result = Tile.valueOf(value);
        } catch (IllegalArgumentException ex) {
          LogFacade.warn(TAG, "Could not determine dashboard tile", ex);
        }
      }
    } else {
      // A null or empty value is logged and the duration fallback is returned.
      LogFacade.warn(TAG, "Invalid dashboard tile for: " + key);
    }
    return result;
  }

  /**
   * Title with the unit appended, for whatever tile the slot currently holds.
   */
  public static String getStoredTileTitle(String key, Context c, boolean metric) {
    return buildTileTitle(getStoredTile(key), c, metric, true);
  }

  /**
   * Formats the session value of the slot's tile as text without a unit; only duration and clock
   * time use the metric flag.
   */
  public static String formatTileValue(Context context, String key, DashboardSessionData data, boolean metric) {
    Tile t = getStoredTile(key);
    String result = "";
    // Tiles with no case here return an empty string.
    switch (t) {
      case duration:
        result = WorkoutResourceMapper.formatDuration(data.getDuration(), metric);
        break;
      case distance:
        result = WorkoutResourceMapper.formatDistance(data.getDistance());
        break;
      case elevation:
        result = WorkoutResourceMapper.formatElevation(data.getElevation());
        break;
      case elevationGain:
        result = WorkoutResourceMapper.formatElevation(data.getElevationGain());
        break;
      case elevationLoss:
        result = WorkoutResourceMapper.formatElevation(data.getElevationLoss());
        break;
      case calories:
        result = WorkoutResourceMapper.formatDecimal(data.getCalories());
        break;
      case speed:
        result = WorkoutResourceMapper.formatSpeed(data.getSpeed());
        break;
      case avgSpeed:
        result = WorkoutResourceMapper.formatSpeed(data.getAvgSpeed());
        break;
      case pace:
        result = WorkoutResourceMapper.formatPace(data.getPace());
        break;
      case avgPace:
        result = WorkoutResourceMapper.formatPace(data.getAvgPace());
        break;
      case gradient:
        result = WorkoutResourceMapper.formatGradient(data.getGradient());
        break;
      case rateOfClimb:
        result = WorkoutResourceMapper.formatNumber(data.getRateOfClimb());
        break;
      case heartRate:
        result = WorkoutResourceMapper.formatNumber(data.getHeartrate());
        break;
      case currentTime:
        // Clock time ignores the session data and formats the current device time.
        result = WorkoutResourceMapper.formatClockTime(context, Calendar.getInstance(), metric);
        break;
      case avgHeartRate:
        result = WorkoutResourceMapper.formatNumber(data.getAvgHeartrate());
        break;
      case maxSpeed:
        result = WorkoutResourceMapper.formatSpeed(data.getMaxSpeed());
        break;
      case dehydration:
        result = WorkoutResourceMapper.formatDecimal(data.getDehydration());
        break;
      case cadence:
        result = WorkoutResourceMapper.formatCadence(data.getCadence());
        break;
      case avgCadence:
        result = WorkoutResourceMapper.formatCadence(data.getAvgCadence());
        break;
    }
    return result;
  }

  /**
   * Reads the Setting directly, bypassing the cache; any non-null value, even an empty string,
   * counts as stored.
   */
  private static boolean hasStoredTile(String key) {
    return (new Setting<String>(String.class, key, null)).get() != null;
  }

  public static void storeTile(String key, String value) {
    Setting<String> stringValue = new Setting<String>(String.class, key, null);
    stringValue.set(value);
    // Clearing the whole cache forces getStoredTile to build a new Setting for every key on its
    // next read.
    tileValueCache.clear();
  }

  /**
   * Swap the tiles stored under the two keys.
   *
   * @param key1 first key
   * @param key2 second key
   */
  public static void swapStoredTiles(String key1, String key2) {
    Setting<String> value1 = new Setting<String>(String.class, key1, null);
    Setting<String> value2 = new Setting<String>(String.class, key2, null);
    // Both values are read before either write so the first key's value is not lost; a null from
    // an unset key is passed to set unchanged.
    String tmp = value1.get();
    value1.set(value2.get());
    value2.set(tmp);
    tileValueCache.clear();
  }

  /**
   * Request the color that is appropriate to display for the given tile.
   *
   * @param key     the key of the tile for which the color will be returned.
   * @param data    the session data object to base the color on.
   * @param context the Android context.
   * @return an integer containing the color.
   */
  public static int getTileColor(String key, DashboardSessionData data, Context context) {
    // Every tile except heartRate keeps white.
    int color = Color.WHITE;
    Tile tile = getStoredTile(key);
    switch (tile) {
      case heartRate: {
        HeartRateZoneSettingsViewModel hrZoneSettings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings();
        int hr = data.getHeartrate();
        float bound0 = hrZoneSettings.getZoneBound(0);
        // Each zone's upper edge is one below the next bound. With bounds 100, 120, 140, 160 and
        // 180, a rate of 130 is not below 100 and not within 100 to 119, but it is within 120 to
        // 139, giving FatBurning.
        float bound1Top = hrZoneSettings.getZoneBound(1) - 1;
        float bound1Bottom = hrZoneSettings.getZoneBound(1);
        float bound2Top = hrZoneSettings.getZoneBound(2) - 1;
        float bound2Bottom = hrZoneSettings.getZoneBound(2);
        float bound3Top = hrZoneSettings.getZoneBound(3) - 1;
        float bound3Bottom = hrZoneSettings.getZoneBound(3);
        float bound4Top = hrZoneSettings.getZoneBound(4) - 1;
        float bound4Bottom = hrZoneSettings.getZoneBound(4);

        // A rate of 0 or below fails the hr > 0 check for TooLow, and with positive bounds it also
        // fails every later test, so it maps to Invalid.
        HrZone zone =
            hr < bound0 && hr > 0 ? HrZone.TooLow :
                (hr >= bound0 && hr <= bound1Top) ? HrZone.Easy :
                    (hr >= bound1Bottom && hr <= bound2Top) ? HrZone.FatBurning :
                        (hr >= bound2Bottom && hr <= bound3Top) ? HrZone.Aerobic :
                            (hr >= bound3Bottom && hr <= bound4Top) ? HrZone.Anaerobic :
                                hr >= bound4Bottom ? HrZone.RedLine : HrZone.Invalid;
        // Without a context or its resources the colour stays white.
        if (context != null && context.getResources() != null) {
          color = context.getResources().getColor(HeartRateZoneHelper.getZoneColor(zone));
        }
      }
      break;
      default:
    }
    return color;
  }
}
