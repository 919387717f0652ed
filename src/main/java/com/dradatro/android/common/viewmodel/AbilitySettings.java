package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.Setting2;

/**
 * The abilities granted to the user, stored as one "#"-joined string (see AbilitiesManager).
 */
public final class AbilitySettings {

    private static AbilitySettings instance;

    public final Setting2<String> availableAbilities = new Setting2<String>(String.class, "AvailableAbilities", "");

    private AbilitySettings() {
    }

    public static synchronized AbilitySettings getInstance() {
        if (instance == null) {
            instance = new AbilitySettings();
        }
        return instance;
    }
}
