package com.dradatro.android.data;

/**
 * Stored heart rate zone settings of a user: max and resting heart rate and the six zone bounds.
 */
public class HeartRateZoneSettings {
    public final int maxHr;
    public final int restHr;
    public final int level1;
    public final int level2;
    public final int level3;
    public final int level4;
    public final int level5;
    public final int level6;

    public HeartRateZoneSettings(int maxHr, int restHr, int level1, int level2, int level3, int level4, int level5, int level6) {
        this.maxHr = maxHr;
        this.restHr = restHr;
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.level4 = level4;
        this.level5 = level5;
        this.level6 = level6;
    }
}
