/*
 * Groups the keyed settings that describe the Gold page visit in progress: a page counter, the
 * previous screen, the screen and trigger that led there, and start and end times. Each field is a
 * Setting created from a fixed key and a default value, and callers read or write it directly.
 */
package com.dradatro.android.gold.manager;

import com.dradatro.android.common.util.settings.Setting;

public final class GoldPageTracking {
    private static String pageCountKey = "CurrentGoldPageCount";
    private static String previousScreenKey = "CurrentGoldPreviousScreen";
    private static String triggerScreenKey = "CurrentGoldTriggerScreen";
    private static String triggerKey = "CurrentGoldTrigger";
    private static String startTimeKey = "startTime";
    private static String endTimeKey = "endTime";

    public Setting<Integer> pageCount;
    public Setting<String> previousScreen;
    public Setting<String> triggerScreen;
    public Setting<String> trigger;
    public Setting<Long> startTime;
    public Setting<Long> endTime;

    public GoldPageTracking() {
        // Defaults are 0 for the counter and times and "unknown" for the three strings, so an
        // unset value reads as that placeholder, never as null.
        pageCount = new Setting<>(Integer.class, pageCountKey, 0);
        previousScreen = new Setting<>(String.class, previousScreenKey, "unknown");
        triggerScreen = new Setting<>(String.class, triggerScreenKey, "unknown");
        trigger = new Setting<>(String.class, triggerKey, "unknown");
        startTime = new Setting<>(Long.class, startTimeKey, 0L);
        endTime = new Setting<>(Long.class, endTimeKey, 0L);
    }
}
