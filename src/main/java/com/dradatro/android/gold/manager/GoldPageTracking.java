package com.dradatro.android.gold.manager;

import com.dradatro.android.common.util.settings.Setting2;

/**
 * Persisted state of the gold page session in progress; the string fields read "unknown" and the
 * times 0 until set.
 */
public final class GoldPageTracking {
    private static String pageCountKey = "CurrentGoldPageCount";
    private static String previousScreenKey = "CurrentGoldPreviousScreen";
    private static String triggerScreenKey = "CurrentGoldTriggerScreen";
    private static String triggerKey = "CurrentGoldTrigger";
    private static String startTimeKey = "startTime";
    private static String endTimeKey = "endTime";

    public Setting2<Integer> pageCount;
    public Setting2<String> previousScreen;
    public Setting2<String> triggerScreen;
    public Setting2<String> trigger;
    public Setting2<Long> startTime;
    public Setting2<Long> endTime;

    public GoldPageTracking() {
        pageCount = new Setting2<>(Integer.class, pageCountKey, 0);
        previousScreen = new Setting2<>(String.class, previousScreenKey, "unknown");
        triggerScreen = new Setting2<>(String.class, triggerScreenKey, "unknown");
        trigger = new Setting2<>(String.class, triggerKey, "unknown");
        startTime = new Setting2<>(Long.class, startTimeKey, 0L);
        endTime = new Setting2<>(Long.class, endTimeKey, 0L);
    }
}
