package com.dradatro.android.viewmodel;

import android.app.Activity;
import android.os.Looper;

import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.util.BaseSplitCalculator;
import com.dradatro.android.util.binding.FocusArrayListObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * The splits of a session: the fine splits the calculators produce, by distance and by duration,
 * and the splits shown in a table or graph, grouped from them to the chosen split size. The live
 * session's model adds its splits on the screen's thread once a screen is set.
 */
public class SplitTableViewModel {

    public static final int SPLIT_TYPE_DISTANCE = 0;
    public static final int SPLIT_TYPE_DURATION = 1;

    public final FocusArrayListObservable<SplitItem> itemsDistance = new FocusArrayListObservable<SplitItem>(SplitItem.class);
    public final FocusArrayListObservable<SplitItem> itemsDuration = new FocusArrayListObservable<SplitItem>(SplitItem.class);
    public final FocusArrayListObservable<SplitItem> shownItemsDistance = new FocusArrayListObservable<SplitItem>(SplitItem.class);
    public final FocusArrayListObservable<SplitItem> shownItemsDuration = new FocusArrayListObservable<SplitItem>(SplitItem.class);

    /** 0: the shown splits are grouped by distance (metres), 1: by duration (ms) */
    public int splitType = SPLIT_TYPE_DISTANCE;

    public float maxSpeed, minSpeed;
    public float maxPace, minPace;
    public float maxElevation, minElevation;
    public float maxSlope, minSlope;
    public int maxHeartRate, minHeartRate;

    private final boolean isLiveSession;
    private Activity activity;
    private float splitSize;
    private float shownSplitDistance;
    private float shownSplitDuration;

    public SplitTableViewModel(boolean isLiveSession) {
        this.isLiveSession = isLiveSession;
    }

    /**
     * The screen whose thread the live session's splits are added on; null while none shows them.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSplitSize(float splitSize) {
        this.splitSize = splitSize;
    }

    public float getSplitSize() {
        return splitSize;
    }

    public void setSplitType(int splitType) {
        this.splitType = splitType;
    }

    /**
     * Sets the size of the shown splits of the current split type (metres or ms) and groups them.
     */
    public void setShownSplitDistance(float shownSplitDistance) {
        if (splitType == SPLIT_TYPE_DISTANCE) {
            this.shownSplitDistance = shownSplitDistance;
        } else {
            this.shownSplitDuration = shownSplitDistance;
        }
        calculateShownItems(shownSplitDistance);
    }

    public float getShownSplitDistance() {
        return splitType == SPLIT_TYPE_DISTANCE ? shownSplitDistance : shownSplitDuration;
    }

    /**
     * Adds a fine split: a distance split to itemsDistance, a duration split to itemsDuration. A
     * split faster than the sport allows counts for neither the fastest nor the slowest split.
     */
    public void addItem(final SplitItem item, int sportType, final boolean distanceSplit) {
        if (item == null) {
            return;
        }
        if (item.speed >= SportTypes.getMaxSpeed(sportType)) {
            item.isMinMaxValid = false;
        }
        final Activity current = activity;
        if (isLiveSession && current != null && Looper.myLooper() != Looper.getMainLooper()) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    (distanceSplit ? itemsDistance : itemsDuration).add(item);
                }
            });
        } else {
            (distanceSplit ? itemsDistance : itemsDuration).add(item);
        }
    }

    /**
     * Groups the fine splits of the current split type into splits of the given size (metres or
     * ms). A last group shorter than the size is shown too, but counts for no fastest or slowest
     * split.
     */
    public void calculateShownItems(float size) {
        boolean byDistance = splitType == SPLIT_TYPE_DISTANCE;
        List<SplitItem> source = new ArrayList<SplitItem>(byDistance ? itemsDistance : itemsDuration);
        List<SplitItem> shown = new ArrayList<SplitItem>();
        if (size > 0) {
            List<SplitItem> group = new ArrayList<SplitItem>();
            float groupEnd = size;
            for (SplitItem item : source) {
                group.add(item);
                float reached = byDistance ? item.overallDistance : item.overallDuration;
                if (reached >= groupEnd) {
                    shown.add(BaseSplitCalculator.createSummarySplit(size, group, null, byDistance));
                    group.clear();
                    while (groupEnd <= reached) {
                        groupEnd += size;
                    }
                }
            }
            if (!group.isEmpty()) {
                SplitItem rest = BaseSplitCalculator.createSummarySplit(size, group, null, byDistance);
                rest.isMinMaxValid = false;
                shown.add(rest);
            }
        }
        FocusArrayListObservable<SplitItem> target = byDistance ? shownItemsDistance : shownItemsDuration;
        target.clear();
        target.addAll(shown);
    }

    /**
     * Drops all splits and extremes, for a new session.
     */
    public void reset() {
        itemsDistance.clear();
        itemsDuration.clear();
        shownItemsDistance.clear();
        shownItemsDuration.clear();
        maxSpeed = minSpeed = maxPace = minPace = maxElevation = minElevation = maxSlope = minSlope = 0f;
        maxHeartRate = minHeartRate = 0;
    }
}
