package com.dradatro.android.data;

import android.database.Cursor;

import com.dradatro.android.common.data.SportTypes;

import java.util.EnumMap;
import java.util.Map;

/**
 * One sport type's distance for the month a Google Now summary reports on and for
 * the month before it.
 */
public final class NowElementModel {

    /**
     * The sport types a monthly summary card lists, by their sport type id.
     */
    public enum GoogleNowAggregateSportTypes {
        sportType1(1), sportType2(2), sportType19(19), sportType7(7), sportType3(3), sportType22(22), sportType36(36), sportType4(4);

        private final int sportTypeId;

        GoogleNowAggregateSportTypes(int sportTypeId) {
            this.sportTypeId = sportTypeId;
        }

        static GoogleNowAggregateSportTypes fromSportType(int sportTypeId) {
            for (GoogleNowAggregateSportTypes type : values()) {
                if (type.sportTypeId == sportTypeId) {
                    return type;
                }
            }
            return null;
        }

        public static int toResourceId(GoogleNowAggregateSportTypes type) {
            return SportTypes.getTypeNameResId(type.sportTypeId);
        }
    }

    /**
     * The per sport type elements of one summary, and the reported month's total distance.
     */
    public static final class MonthlyAggregateSummary {
        private final Map<GoogleNowAggregateSportTypes, NowElementModel> map = new EnumMap<GoogleNowAggregateSportTypes, NowElementModel>(GoogleNowAggregateSportTypes.class);

        public Map<GoogleNowAggregateSportTypes, NowElementModel> getMap() {
            return map;
        }

        /**
         * The total distance of the reported month, over all listed sport types.
         */
        public long getOverallDistPrevMonth() {
            long sum = 0;
            for (NowElementModel element : map.values()) {
                sum += element.distCurrMonth;
            }
            return sum;
        }

        private NowElementModel get(int sportTypeId) {
            GoogleNowAggregateSportTypes type = GoogleNowAggregateSportTypes.fromSportType(sportTypeId);
            if (type == null) {
                return null;
            }
            NowElementModel element = map.get(type);
            if (element == null) {
                element = new NowElementModel();
                map.put(type, element);
            }
            return element;
        }
    }

    private long distCurrMonth;
    private long distPrevMonth;

    public long getDistCurrMonth() {
        return distCurrMonth;
    }

    /**
     * Reads rows of distance and sportType, one row per sport type: current holds the
     * reported month, previous the month before it.
     */
    public static MonthlyAggregateSummary fromCursor(Cursor current, Cursor previous) {
        MonthlyAggregateSummary summary = new MonthlyAggregateSummary();
        if (current.moveToFirst()) {
            do {
                NowElementModel element = summary.get(current.getInt(current.getColumnIndex("sportType")));
                if (element != null) {
                    element.distCurrMonth = current.getLong(current.getColumnIndex("distance"));
                }
            } while (current.moveToNext());
        }
        if (previous.moveToFirst()) {
            do {
                NowElementModel element = summary.get(previous.getInt(previous.getColumnIndex("sportType")));
                if (element != null) {
                    element.distPrevMonth = previous.getLong(previous.getColumnIndex("distance"));
                }
            } while (previous.moveToNext());
        }
        return summary;
    }
}
