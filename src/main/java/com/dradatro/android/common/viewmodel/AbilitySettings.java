package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.Setting;

/**
 * The abilities granted to the user, stored as one "#"-joined string (see AbilitiesManager).
 */
public final class AbilitySettings {

    private static AbilitySettings instance;

    public final Setting<String> availableAbilities = new Setting<String>(String.class, "AvailableAbilities", "");

    private AbilitySettings() {
    }

    public static synchronized AbilitySettings getInstance() {
        if (instance == null) {
            instance = new AbilitySettings();
        }
        return instance;
    }
}
