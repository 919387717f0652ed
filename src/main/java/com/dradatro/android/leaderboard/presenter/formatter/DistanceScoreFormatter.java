/*
 * Formats a distance score given in metres as kilometres or miles, with two decimals and a unit
 * suffix, and lets the formatter travel in a Parcel.
 */
package com.dradatro.android.leaderboard.presenter.formatter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class DistanceScoreFormatter implements ScoreFormatter
{
    private final float factor;
    private final String unitSuffix;

    public DistanceScoreFormatter(boolean useMetric, String unit)
    {
        factor = useMetric ? 1000.0F : 1609.344F;
        unitSuffix = " " + unit;
    }

    @Override
    public final String format(Float score)
    {
        // The US locale keeps a dot as the decimal mark; e.g. a score of 5000 with metric and unit
        // "km" gives "5.00 km", and a null score gives "-".
        return score == null ? "-" : String.format(Locale.US, "%.2f", score / factor) + unitSuffix;
    }

    // ---------- Parcelable stuff ----------

    protected DistanceScoreFormatter(Parcel in)
    {
        // Fields are read in the order writeToParcel writes them: the divisor, then the suffix
        // with its leading space already included.
        factor = in.readFloat();
        unitSuffix = in.readString();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(factor);
        dest.writeString(unitSuffix);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<DistanceScoreFormatter> CREATOR = new Parcelable.Creator<DistanceScoreFormatter>()
    {
        @Override
        public DistanceScoreFormatter createFromParcel(Parcel in)
        {
            return new DistanceScoreFormatter(in);
        }

        @Override
        public DistanceScoreFormatter[] newArray(int size)
        {
            return new DistanceScoreFormatter[size];
        }
    };
}
