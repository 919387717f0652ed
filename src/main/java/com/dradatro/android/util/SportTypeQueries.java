/*
 * Builds a SQL fragment restricting sportType to the given values, e.g. [1, 3] gives "AND
 * sportType IN (1,3)"; an empty list gives the always-true "AND 1=1".
 */
package com.dradatro.android.util;

import java.util.List;

public final class SportTypeQueries
{
    public static String buildSportTypeFilter(final List<Integer> list) {
        String s;
        if (list.size() == 0) {
            s = "AND 1=1";
        }
        else {
            s = "AND sportType IN (";
            int first = 1;
            for (final Integer sportType : list) {
                String prefix;
                // Only the first value is appended without a leading comma.
                if (first != 0) {
                    prefix = s;
                }
                else {
                    prefix = s + ",";
                }
                first = 0;
                s = prefix + sportType;
            }
            s += ")";
        }
        return s;
    }
}
