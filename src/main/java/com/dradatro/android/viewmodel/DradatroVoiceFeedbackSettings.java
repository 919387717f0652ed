/*
 * Keeps each voice feedback choice as a stored setting under a public key, plus the list of voice
 * packs the app knows, which holds only the pack built into the app. The two lookups search that
 * list and return the first pack that matches, or null. The chosen pack is kept twice: as a stored
 * id and as an observable pack for data binding.
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;

import gueei.binding.Observable;

import java.util.Arrays;
import java.util.List;

/**
 * Voice feedback settings: on or off, how often it speaks (every distanceInterval km or mi,
 * every timeInterval minutes), which values it says, whether interval pace zones are spoken, and
 * the voice pack.
 */
public class DradatroVoiceFeedbackSettings {

    /**
     * Public so other code can read or write the same stored values by key; changing a string
     * loses what was stored under the old one.
     */
    public static final String KEY_ENABLED = "VoiceFeedbackEnabled";
    public static final String KEY_DISTANCE_INTERVAL = "VoiceFeedbackDistanceInterval";
    public static final String KEY_TIME_INTERVAL = "VoiceFeedbackTimeInterval";
    public static final String KEY_SAY_INTERVAL_PACE_ZONES = "VoiceFeedbackSayIntervalPaceZones";
    public static final String KEY_SELECTED_LANGUAGE = "VoiceFeedbackSelectedLanguage";
    public static final String KEY_SAY_DISTANCE = "VoiceFeedbackSayDistance";
    public static final String KEY_SAY_TIME = "VoiceFeedbackSayTime";
    public static final String KEY_SAY_PACE = "VoiceFeedbackSayPace";
    public static final String KEY_SAY_SPEED = "VoiceFeedbackSaySpeed";
    public static final String KEY_SAY_CALORIES = "VoiceFeedbackSayCalories";
    public static final String KEY_SAY_HEART_RATE = "VoiceFeedbackSayHeartRate";

    /** the voice pack that comes with the app */
    private static final VoiceFeedbackLanguageInfo BUILT_IN = new VoiceFeedbackLanguageInfo(1, "English", "en", 1, 1, true, true);
    /**
     * Arrays.asList gives a fixed-size list, so packs cannot be added to it and both lookups only
     * ever find the built-in pack.
     */
    private final List<VoiceFeedbackLanguageInfo> languages = Arrays.asList(BUILT_IN);

    public final Setting<Boolean> enabled = new Setting<Boolean>(Boolean.class, KEY_ENABLED, true);
    public final Setting<Float> distanceInterval = new Setting<Float>(Float.class, KEY_DISTANCE_INTERVAL, 1.0f);
    public final Setting<Integer> timeInterval = new Setting<Integer>(Integer.class, KEY_TIME_INTERVAL, 0);
    public final Setting<Boolean> sayIntervalPaceZones = new Setting<Boolean>(Boolean.class, KEY_SAY_INTERVAL_PACE_ZONES, true);
    /** which values the spoken summary holds */
    public final Setting<Boolean> sayDistance = new Setting<Boolean>(Boolean.class, KEY_SAY_DISTANCE, true);
    public final Setting<Boolean> sayTime = new Setting<Boolean>(Boolean.class, KEY_SAY_TIME, true);
    public final Setting<Boolean> sayPace = new Setting<Boolean>(Boolean.class, KEY_SAY_PACE, true);
    public final Setting<Boolean> saySpeed = new Setting<Boolean>(Boolean.class, KEY_SAY_SPEED, false);
    public final Setting<Boolean> sayCalories = new Setting<Boolean>(Boolean.class, KEY_SAY_CALORIES, false);
    public final Setting<Boolean> sayHeartRate = new Setting<Boolean>(Boolean.class, KEY_SAY_HEART_RATE, false);
    /**
     * Starts at -1 while selectedLanguageInfo starts at the built-in pack; nothing in this class
     * keeps the two in step, so code that changes one has to set the other itself.
     */
    public final Setting<Integer> selectedLanguageId = new Setting<Integer>(Integer.class, KEY_SELECTED_LANGUAGE, -1);
    public final Observable<VoiceFeedbackLanguageInfo> selectedLanguageInfo = new Observable<VoiceFeedbackLanguageInfo>(VoiceFeedbackLanguageInfo.class, BUILT_IN);

    /**
     * Linear scan of the packs by id; returns the first match, or null when no pack has that id,
     * so callers must check for null.
     */
    public VoiceFeedbackLanguageInfo getLanguageInfo(int id) {
        for (VoiceFeedbackLanguageInfo info : this.languages) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * The pack of a language (its system name, e.g. "en") in the given version or a later one.
     */
    public VoiceFeedbackLanguageInfo getLanguageInfo(String systemName, int minVersion) {
        for (VoiceFeedbackLanguageInfo info : this.languages) {
            if (info.getSystemName().equals(systemName) && info.version.get() >= minVersion) {
                return info;
            }
        }
        return null;
    }
}
