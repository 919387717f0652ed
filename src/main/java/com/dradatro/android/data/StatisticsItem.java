/*
 * Holds one leaderboard row as observables for data binding and turns the numeric value into
 * display text. The constructor copies rank, name, nationality and value from the server data and
 * records a type code. stringValue depends on value, so a change to value recomputes the text, and
 * each computation reads the unit setting from the shared ViewModel.
 */
package com.dradatro.android.data;

import at.dradatro.server.comm.resources.data.statistics.RbmcStatisticsData;

import com.dradatro.android.common.viewmodel.ViewModel;

import gueei.binding.DependentObservable;
import gueei.binding.observables.FloatObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

/**
 * The Leaderboard statistics data of one user.
 *
 */
public class StatisticsItem {

    public gueei.binding.observables.IntegerObservable rank = new IntegerObservable(0);
    public gueei.binding.observables.StringObservable name = new StringObservable("");
    public StringObservable nationality = new StringObservable("");
    private gueei.binding.observables.FloatObservable value = new FloatObservable(0.0f);

    /**
     * Stays -1 until the constructor sets it; any code outside 0 to 3 makes the formatted text
     * empty.
     */
    private int type = -1;

    public DependentObservable<String> stringValue = new DependentObservable<String>(
            String.class, value) {
        @Override
        public final String calculateValue(final Object... observables)
                throws Exception {
            return formatValue(observables);
        }

        private String formatValue(final Object... observables)
                throws Exception {
            String output = "";
            if (observables != null && observables.length > 0) {
                float valueForFormatting;
                try {
                    valueForFormatting = Float.parseFloat(observables[0]
                            .toString());
                } catch (NumberFormatException e) {
                    // An unparsable value yields an empty string instead of an error.
                    return output;
                }

                boolean metric = ViewModel.getInstance()
                        .getSettingsViewModel().getUserSettings().isMetric();

                // Types 0 and 1 break out to the two-decimal format below, divided by 1.609344 for
                // non-metric users, while types 2 and 3 return whole numbers. For example, type 0
                // with a value of 12345 becomes 12.345 and shows as 12.35 for metric users or 7.67
                // otherwise.
                switch (StatisticsItem.this.type) {
                case 0:
                    valueForFormatting *= 0.001f;
                    break;
                case 1:
                    break;
                case 3:
                    if (!metric) {
                        // Applies the feet-per-metre factor before the whole-number format of case
                        // 2.
                        valueForFormatting *= 3.28084f;
                    }
                    // falls through: shown without decimals
                case 2:
                    return String.format("%.0f", valueForFormatting);
                default:
                    return "";
                }
                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                output = String.format("%.2f", !metric ? valueForFormatting / 1.609344f : valueForFormatting);
            }
            return output;
        }
    };

    /**
     * Creates a new statistics item to display the leaderboard statistics of
     * one user
     */
    public StatisticsItem(RbmcStatisticsData statisticsData, int type) {
        this.rank.set(statisticsData.getRank());
        this.name.set(statisticsData.getName());
        this.nationality.set(statisticsData.getNationality());
        this.value.set(statisticsData.getValue());
        this.type = type;
    }
}
