package com.dradatro.android.viewmodel;

/**
 * Stored cadence zone settings of a user: the four zone bounds.
 */
public class CadenceZoneSettings {
    public final int level1;
    public final int level2;
    public final int level3;
    public final int level4;

    public CadenceZoneSettings(int level1, int level2, int level3, int level4) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.level4 = level4;
    }
}
