/*
 * Provides a fixed lookup from route tag keys, in groups for surface, recommended use, profile,
 * how frequented a route is and additional features, to Android string resource ids; the map is
 * filled once when the class is initialised.
 */
package com.dradatro.android.routes;

import com.dradatro.android.mountainbike.lite.R;

import java.util.HashMap;
import java.util.Map;

public final class RouteTagStrings {

    /**
     * Public, static and mutable; its 22 keys are all distinct across groups, so no put overwrites
     * another. A key not listed here makes get return null, so callers need their own fallback.
     */
    public static final Map<String, Integer> tagStringIds = new HashMap<String, Integer>();

    static {
        // surface
        tagStringIds.put("asphalt", R.string.route_tag_surface_asphalt);
        tagStringIds.put("grass", R.string.route_tag_surface_grass);
        tagStringIds.put("gravel", R.string.route_tag_surface_gravel);
        tagStringIds.put("road", R.string.route_tag_surface_road);
        tagStringIds.put("sand", R.string.route_tag_surface_sand);
        tagStringIds.put("trail", R.string.route_tag_surface_trail);

        // recommended
        tagStringIds.put("events", R.string.route_tag_recommended_events);
        tagStringIds.put("exercise", R.string.route_tag_recommended_exercise);
        tagStringIds.put("family", R.string.route_tag_recommended_family);
        tagStringIds.put("fun", R.string.route_tag_recommended_fun);
        tagStringIds.put("groups", R.string.route_tag_recommended_groups);
        tagStringIds.put("pets", R.string.route_tag_recommended_pets);
        tagStringIds.put("sightseeing", R.string.route_tag_recommended_sightseeing);

        // profile
        tagStringIds.put("flat", R.string.route_tag_profile_flat);
        tagStringIds.put("steep", R.string.route_tag_profile_steep);
        tagStringIds.put("undulating", R.string.route_tag_profile_undulating);

        // frequented
        tagStringIds.put("high", R.string.route_tag_frequented_high);
        tagStringIds.put("less", R.string.route_tag_frequented_less);
        tagStringIds.put("normal", R.string.route_tag_frequented_normal);

        // additional
        tagStringIds.put("accessible", R.string.route_tag_additional_accessible);
        tagStringIds.put("illuminated", R.string.route_tag_additional_illuminated);
        tagStringIds.put("marked", R.string.route_tag_additional_marked);
    }
}
