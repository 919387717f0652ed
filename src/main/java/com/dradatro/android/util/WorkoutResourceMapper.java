/*
 * Turns workout types and numeric workout attributes into Android drawable and string resource ids
 * for display. The attributes are intensity, weather and surface codes. Every method is a static
 * switch with a fallback for unknown values.
 */
package com.dradatro.android.util;

import com.dradatro.android.common.util.ResourceMapper;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.mountainbike.lite.R;

public abstract class WorkoutResourceMapper extends ResourceMapper {
    /**
     * Interval, manual-entry, goal and training-plan workouts get their own icons, and a goal
     * workout with the GhostRun subtype gets the muscle icon instead. Every other type falls back
     * to the session icon. A null type throws a NullPointerException, as a switch on a null enum
     * does.
     */
    public static int getWorkoutIcon(WorkoutType.Type type, WorkoutType.SubType subType) {
        int icon = R.drawable.ic_session;
        switch (type) {
            case Interval:
                return R.drawable.ic_workout_interval_training;
            case ManualEntry:
                return R.drawable.ic_pencil;
            case WorkoutWithGoal:
                if (subType != WorkoutType.SubType.GhostRun) {
                    return R.drawable.ic_workout_goal;
                }
                return R.drawable.ic_muscle;
            case TrainingPlan:
                return R.drawable.ic_workout_training_plan;
            default:
                return icon;
        }
    }

    /**
     * Codes 1 to 10 have their own names. 0, negative numbers and any other unlisted code fall
     * back to the slow-intensity name, so an unknown code still shows text.
     */
    public static int getIntensityName(int intensity) {
        int name = R.string.intensity_slow;
        switch (intensity) {
            case 1:
                return R.string.intensity_steady;
            case 2:
                return R.string.intensity_fast;
            case 3:
                return R.string.warmup;
            case 4:
                return R.string.cooldown;
            case 5:
                return R.string.active_break;
            case 6:
                return R.string.race_distance;
            case 7:
                return R.string.race_duration;
            case 8:
                return R.string.walk;
            case 9:
                return R.string.comfortable_pace_running;
            case 10:
                return R.string.simulation_distance;
            default:
                return name;
        }
    }

    /**
     * Weather codes 1 to 5 are sunny, cloudy, rainy, snowy and night. Any other code returns 0,
     * which Android treats as no resource, so callers must check for 0 before loading it.
     */
    public static int getWeatherName(int weather) {
        switch (weather) {
            case 1:
                return R.string.weather_sunny;
            case 2:
                return R.string.weather_cloudy;
            case 3:
                return R.string.weather_rainy;
            case 4:
                return R.string.weather_snowy;
            case 5:
                return R.string.weather_night;
            default:
                return 0;
        }
    }

    /**
     * Uses the same 1 to 5 weather codes as getWeatherName, so the name and icon for one code
     * belong together. Unknown codes also give 0.
     */
    public static int getWeatherIcon(int weather) {
        switch (weather) {
            case 1:
                return R.drawable.ic_weather_1_multi;
            case 2:
                return R.drawable.ic_weather_2_multi;
            case 3:
                return R.drawable.ic_weather_3_multi;
            case 4:
                return R.drawable.ic_weather_4_multi;
            case 5:
                return R.drawable.ic_weather_5_multi;
            default:
                return 0;
        }
    }

    /**
     * Surface codes 1 to 5 are city, trail, offroad, mixed and beach. Other codes return 0,
     * meaning no resource.
     */
    public static int getSurfaceName(int surface) {
        switch (surface) {
            case 1:
                return R.string.surface_city;
            case 2:
                return R.string.surface_trail;
            case 3:
                return R.string.surface_offroad;
            case 4:
                return R.string.surface_mixed;
            case 5:
                return R.string.surface_beach;
            default:
                return 0;
        }
    }

    /**
     * Same codes and the same 0 fallback as getSurfaceName, with one icon per surface.
     */
    public static int getSurfaceIcon(int surface) {
        switch (surface) {
            case 1:
                return R.drawable.ic_surface_1_multi;
            case 2:
                return R.drawable.ic_surface_2_multi;
            case 3:
                return R.drawable.ic_surface_3_multi;
            case 4:
                return R.drawable.ic_surface_4_multi;
            case 5:
                return R.drawable.ic_surface_5_multi;
            default:
                return 0;
        }
    }

    /**
     * Takes the same surface codes: city (1) maps to the road image and each other code to its
     * matching terrain image. Unknown codes return 0.
     */
    public static int getTerrainImage(int surface) {
        switch (surface) {
            case 1:
                return R.drawable.img_terrain_road;
            case 2:
                return R.drawable.img_terrain_trail;
            case 3:
                return R.drawable.img_terrain_offroad;
            case 4:
                return R.drawable.img_terrain_mixed;
            case 5:
                return R.drawable.img_terrain_beach;
            default:
                return 0;
        }
    }
}
