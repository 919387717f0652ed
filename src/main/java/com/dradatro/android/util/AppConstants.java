/*
 * Gathers app-wide constants and small lookup helpers in one interface that extends the common
 * constants, so code referencing it sees both sets. Most members are fixed tables. The nested
 * helpers turn workout ids into categories, provider ids into map providers and product ids into
 * training-plan package names. Every lookup table is filled once, in a field initializer or static
 * block, when its class loads, and is only read afterwards.
 */
package com.dradatro.android.util;

import android.content.Context;

import com.apptimize.ApptimizeVar;
import com.dradatro.android.common.util.CommonConstants;
import com.dradatro.android.common.util.NumberUtils;
import com.dradatro.android.common.util.WindUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface AppConstants extends CommonConstants {
    /**
     * Each key maps to three ints. Nothing here falls back to the "default" entry, so an unknown
     * key read with get yields null.
     */
    public static final Map<String, int[]> localeParams = new HashMap<String, int[]>() {
        {
            put("de", new int[]{37748, 257061, 12626});
            put("at", new int[]{38342, 260525, 12855});
            put("fr", new int[]{37727, 256976, 7269});
            put("es", new int[]{37711, 256934, 15838});
            put("uk", new int[]{38319, 260457, 8878});
            put("default", new int[]{38323, 260469, 12855});
        }
    };
    // placeholder value
    public static final byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final float defaultScale = NumberUtils.round(1.0d, 8, 4);
    public static final Float defaultThreshold = Float.valueOf(20.0f);
    public static final Integer[] updateIntervals = new Integer[]{30, 15, 10, 5, 4, 3, 2, 1};

    /**
     * The brand, manufacturer and vendor holders below carry the same three upper-case names.
     * Their name fields are public, static and not final, so any code can reassign them.
     */
    public static final class DeviceBrands {

        public static final class Amazon {
            public static String name = "AMAZON";
        }

        public static final class Google {
            public static String name = "GOOGLE";
        }

        public static final class Samsung {
            public static String name = "SAMSUNG";
        }
    }

    public static final class DeviceManufacturers {

        public static final class Amazon {
            public static String name = "AMAZON";
        }

        public static final class Google {
            public static String name = "GOOGLE";
        }

        public static final class Samsung {
            public static String name = "SAMSUNG";
        }
    }

    public static final class DeviceVendors {

        public static final class Amazon {
            public static String name = "AMAZON";
        }

        public static final class Google {
            public static String name = "GOOGLE";
        }

        public static final class Samsung {
            public static String name = "SAMSUNG";
        }
    }

    /**
     * The constructor takes the open-source flag first and the id second, so the ids run 1 to 5 in
     * declaration order.
     */
    public enum MapProvider {
        GOOGLE_MAP(false, 1),
        GOOGLE_SATELLITE(false, 2),
        GOOGLE_TERRAIN(false, 3),
        OSM_OPENCYCLEMAP(true, 4),
        OSM_MAPNIK(true, 5);
        
        /**
         * Filled from every constant by the static block below, which makes fromId a single map
         * lookup.
         */
        private static final Map<Integer, MapProvider> byId = new HashMap();
        private final int id;
        private final boolean openSource;

        static {
            Iterator it = EnumSet.allOf(MapProvider.class).iterator();
            while (it.hasNext()) {
                MapProvider mapProvider = (MapProvider) it.next();
                byId.put(Integer.valueOf(mapProvider.id), mapProvider);
            }
        }

        private MapProvider(boolean openSource, int id) {
            this.openSource = openSource;
            this.id = id;
        }

        /**
         * An id with no provider, such as 0 or 6, returns null.
         */
        public static MapProvider fromId(int id) {
            return (MapProvider) byId.get(Integer.valueOf(id));
        }

        public final int getId() {
            return this.id;
        }
    }

    public static final class NotSetDefaults {
        public static final WindUtils.WindDirection notSet = WindUtils.WindDirection.NotSet;
    }

    public static final class TrainingPlanPackages {
        /**
         * Keys are product-id tails starting at the first underscore. cat1 gives the plain tier
         * and cat2 the gold tier, and the last digit picks the tier number.
         */
        private static final HashMap<String, String> suffixes = new HashMap();

        static {
            suffixes.put("_trainingplan_cat1_1", ".training_plan_tier_1");
            suffixes.put("_trainingplan_cat2_1", ".training_plan_tier_1_gold");
            suffixes.put("_trainingplan_cat1_2", ".training_plan_tier_2");
            suffixes.put("_trainingplan_cat2_2", ".training_plan_tier_2_gold");
            suffixes.put("_trainingplan_cat1_3", ".training_plan_tier_3");
            suffixes.put("_trainingplan_cat2_3", ".training_plan_tier_3_gold");
        }

        /**
         * Appends each suffix to the application's package name. The order follows HashMap
         * iteration, which is not fixed, so the positions in the array carry no meaning.
         */
        public static final String[] getTrainingPlanPackageNames(Context context) {
            String packageName = context.getApplicationInfo().packageName;
            ArrayList arrayList = new ArrayList(suffixes.values());
            String[] strArr = new String[arrayList.size()];
            int index = 0;
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String concat = packageName.concat((String) it.next());
                int nextIndex = index + 1;
                strArr[index] = new String(concat);
                index = nextIndex;
            }
            return strArr;
        }

        public static final String getTrainingPlanPackage(Context context, String str) {
            return getTrainingPlanPackage(context, str, true);
        }

        /**
         * Looks up the tail of the id from its first underscore, e.g. "x_trainingplan_cat2_1"
         * gives "_trainingplan_cat2_1" and then ".training_plan_tier_1_gold", with the package
         * name in front when requested. Without an underscore, indexOf returns -1 and substring
         * throws. An unknown tail yields null, which concat rejects in the prefixed form.
         */
        public static final String getTrainingPlanPackage(Context context, String str, boolean withPackagePrefix) {
            String packageName = context.getPackageName();
            if (withPackagePrefix) {
                return packageName.concat((String) suffixes.get(str.substring(str.indexOf("_"), str.length())));
            }
            return (String) suffixes.get(str.substring(str.indexOf("_"), str.length()));
        }

        /**
         * Every suffix in the table contains "training_plan", so any name built above passes this
         * test.
         */
        public static final boolean isTrainingPlan(String str) {
            return str.contains("training_plan");
        }
    }

    public static final class WorkoutCategoryMapper {
        private static final Integer[] excludedIdsA = new Integer[]{Integer.valueOf(12), Integer.valueOf(30), Integer.valueOf(32), Integer.valueOf(31), Integer.valueOf(52), Integer.valueOf(56)};
        private static final Integer[] excludedIdsB = new Integer[]{Integer.valueOf(11), Integer.valueOf(27), Integer.valueOf(29), Integer.valueOf(28), Integer.valueOf(0), Integer.valueOf(51), Integer.valueOf(55)};
        private static final Integer[] typeBIds = new Integer[]{Integer.valueOf(4), Integer.valueOf(14), Integer.valueOf(18), Integer.valueOf(21), Integer.valueOf(22), Integer.valueOf(23), Integer.valueOf(1), Integer.valueOf(266), Integer.valueOf(19), Integer.valueOf(41), Integer.valueOf(49), Integer.valueOf(53), Integer.valueOf(262), Integer.valueOf(265)};
        private static final Integer[] typeCIds = new Integer[]{Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(16), Integer.valueOf(17), Integer.valueOf(24), Integer.valueOf(26), Integer.valueOf(25), Integer.valueOf(2), Integer.valueOf(50), Integer.valueOf(54), Integer.valueOf(43), Integer.valueOf(260), Integer.valueOf(263)};

        /**
         * Exclusion is checked first: an id in either excluded list gives 15. Otherwise an id in
         * typeBIds, or in neither type list, gives 14, and only an id found in typeCIds alone
         * gives 16. For example 12 gives 15, 4 gives 14, 5 gives 16 and an unlisted 999 gives 14.
         */
        public static final int categoryFor(Integer num) {
            return (DradatroUtils.contains(excludedIdsA, num) || DradatroUtils.contains(excludedIdsB, num)) ? 15 : (DradatroUtils.contains(typeBIds, num) || !DradatroUtils.contains(typeCIds, num)) ? 14 : 16;
        }
    }

    /**
     * Each variable pairs an experiment name with its default value: the main-screen ad banner is
     * on, the premium banner is off with interval 0, and the identifier is "upselling_original".
     */
    public static final class ApptimizeFlags {
        public static ApptimizeVar<Boolean> adBannerOnMainScreen = ApptimizeVar.createBoolean("other.ad_banner_on_mainscreen", true);
        public static ApptimizeVar<Integer> premiumBannerOnMainScreenInterval = ApptimizeVar.createInteger("premiumBannerOnMainScreenInterval", 0);
        public static ApptimizeVar<Boolean> premiumBannerOnMainScreen = ApptimizeVar.createBoolean("other.premium_banner_on_mainscreen", false);
        public static ApptimizeVar<String> upsellingOverviewIdentifiers = ApptimizeVar.createString("upsellingOverviewIdentifiers", "upselling_original");
    }
}
