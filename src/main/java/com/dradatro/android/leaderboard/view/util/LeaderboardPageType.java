/*
 * Holds the fixed settings of one leaderboard page and carries them between Android components as
 * a Parcelable. The constructors take a Calendar but keep only its instant in milliseconds, and
 * getCalendar rebuilds a Calendar from that instant on request. All other values are kept as given
 * and returned by plain getters. writeToParcel and the Parcel constructor handle all thirteen
 * fields in one fixed order, and CREATOR is how the platform rebuilds a page.
 */
package com.dradatro.android.leaderboard.view.util;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradatro.android.leaderboard.presenter.formatter.ScoreFormatter;

import java.util.Calendar;

/**
 * One page of the leaderboard: its period (a month or a week around the given day), the score it
 * ranks and the texts shown when the user is not ranked or there is no data.
 */
public class LeaderboardPageType implements Parcelable
{
    private final String title;
    private final String id;
    /**
     * Only the calendar's instant in milliseconds is kept, so the page parcels as a single long,
     * and the passed calendar's time zone is lost.
     */
    private final long time;
    private final int period;
    private final String footerText;
    /**
     * May be null, because writeParcelable and readParcelable carry a null through the parcel.
     */
    private final Intent joinIntent;
    /**
     * Written with writeParcelable, so any ScoreFormatter placed here must itself be Parcelable.
     */
    private final ScoreFormatter scoreFormatter;
    private final String applicationName;
    private final String scoreType;
    private final String emptyTitle;
    private final String emptyMessage;
    private final String joinText;
    private final int emptyImage;

    public LeaderboardPageType(String title, String id, Calendar calendar, int period, String footerText, Intent joinIntent,
                               ScoreFormatter scoreFormatter, String applicationName, String scoreType, String emptyTitle,
                               String emptyMessage, String joinText, int emptyImage)
    {
        this.title = title;
        this.id = id;
        // Reads the instant once, so later changes to the caller's calendar do not reach this
        // page.
        this.time = calendar.getTimeInMillis();
        this.period = period;
        this.footerText = footerText;
        this.joinIntent = joinIntent;
        this.scoreFormatter = scoreFormatter;
        this.applicationName = applicationName;
        this.scoreType = scoreType;
        this.emptyTitle = emptyTitle;
        this.emptyMessage = emptyMessage;
        this.joinText = joinText;
        this.emptyImage = emptyImage;
    }

    /**
     * A page without an id keeps no rank.
     */
    public LeaderboardPageType(String title, Calendar calendar, int period, String footerText, Intent joinIntent,
                               ScoreFormatter scoreFormatter, String applicationName, String scoreType, String emptyTitle,
                               String emptyMessage, String joinText, int emptyImage)
    {
        // Delegates with a null id; writeString and readString allow null, so the id comes back
        // from a parcel as null too.
        this(title, null, calendar, period, footerText, joinIntent, scoreFormatter, applicationName, scoreType, emptyTitle,
                emptyMessage, joinText, emptyImage);
    }

    public String getTitle() { return title; }

    public String getId() { return id; }

    public Calendar getCalendar()
    {
        // Builds a new Calendar in the device's default time zone and locale on each call, so a
        // caller may change it without touching the page.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public int getPeriod() { return period; }

    public String getFooterText() { return footerText; }

    public Intent getJoinIntent() { return joinIntent; }

    public ScoreFormatter getScoreFormatter() { return scoreFormatter; }

    public String getApplicationName() { return applicationName; }

    public String getScoreType() { return scoreType; }

    public String getEmptyTitle() { return emptyTitle; }

    public String getEmptyMessage() { return emptyMessage; }

    public String getJoinText() { return joinText; }

    public int getEmptyImage() { return emptyImage; }

    @Override
    public String toString()
    {
        return title;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving, adding or dropping one
     * on only one side shifts every later read.
     */
    protected LeaderboardPageType(Parcel in)
    {
        title = in.readString();
        id = in.readString();
        time = in.readLong();
        period = in.readInt();
        footerText = in.readString();
        joinIntent = in.readParcelable(Intent.class.getClassLoader());
        scoreFormatter = in.readParcelable(LeaderboardPageType.class.getClassLoader());
        applicationName = in.readString();
        scoreType = in.readString();
        emptyTitle = in.readString();
        emptyMessage = in.readString();
        joinText = in.readString();
        emptyImage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(title);
        dest.writeString(id);
        dest.writeLong(time);
        dest.writeInt(period);
        dest.writeString(footerText);
        dest.writeParcelable(joinIntent, flags);
        dest.writeParcelable(scoreFormatter, flags);
        dest.writeString(applicationName);
        dest.writeString(scoreType);
        dest.writeString(emptyTitle);
        dest.writeString(emptyMessage);
        dest.writeString(joinText);
        dest.writeInt(emptyImage);
    }

    @Override
    public int describeContents()
    {
        // Writes no file descriptors, so there are no content flags to report.
        return 0;
    }

    /**
     * The platform looks up this public static field by name when it rebuilds pages from a parcel.
     */
    public static final Creator<LeaderboardPageType> CREATOR = new Creator<LeaderboardPageType>()
    {
        @Override
        public LeaderboardPageType createFromParcel(Parcel in)
        {
            return new LeaderboardPageType(in);
        }

        @Override
        public LeaderboardPageType[] newArray(int size)
        {
            return new LeaderboardPageType[size];
        }
    };
}
