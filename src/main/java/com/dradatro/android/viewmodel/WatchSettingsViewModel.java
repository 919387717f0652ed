/*
 * Holds three Boolean watch-integration toggles, each under its own key and enabled by default,
 * plus one DradatroOrbitConnectSettings created with the view model.
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.settings.Setting;

public class WatchSettingsViewModel {

    private static final String KEY_PEBBLE = "pebbleActivated";
    private static final String KEY_SAMSUNG = "samsungActivated";
    private static final String KEY_SONY = "sonyActivated";

    public Setting<Boolean> pebbleEnabled = new Setting<Boolean>(Boolean.class, KEY_PEBBLE, true);
    public Setting<Boolean> sonyEnabled = new Setting<Boolean>(Boolean.class, KEY_SONY, true);
    public Setting<Boolean> samsungEnabled = new Setting<Boolean>(Boolean.class, KEY_SAMSUNG, true);
    /**
     * Final, so each instance keeps the same orbit settings object for its whole life.
     */
    private final DradatroOrbitConnectSettings orbitSettings;

    public WatchSettingsViewModel() {
        this.orbitSettings = new DradatroOrbitConnectSettings();
    }

    public DradatroOrbitConnectSettings getOrbitSettings() {
        return this.orbitSettings;
    }
}
