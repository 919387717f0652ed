package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.settings.Setting2;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;

import gueei.binding.Observable;

import java.util.Arrays;
import java.util.List;

/**
 * Voice feedback settings: on or off, how often it speaks (every distanceInterval km or mi,
 * every timeInterval minutes), whether interval pace zones are spoken, and the voice pack.
 */
public class DradatroVoiceFeedbackSettings {

    public static final String KEY_ENABLED = "VoiceFeedbackEnabled";
    public static final String KEY_DISTANCE_INTERVAL = "VoiceFeedbackDistanceInterval";
    public static final String KEY_TIME_INTERVAL = "VoiceFeedbackTimeInterval";
    public static final String KEY_SAY_INTERVAL_PACE_ZONES = "VoiceFeedbackSayIntervalPaceZones";
    public static final String KEY_SELECTED_LANGUAGE = "VoiceFeedbackSelectedLanguage";

    /** the voice pack that comes with the app */
    private static final VoiceFeedbackLanguageInfo BUILT_IN = new VoiceFeedbackLanguageInfo(1, "English", "en", 1, 1, true, true);
    private final List<VoiceFeedbackLanguageInfo> languages = Arrays.asList(BUILT_IN);

    public final Setting2<Boolean> enabled = new Setting2<Boolean>(Boolean.class, KEY_ENABLED, true);
    public final Setting2<Float> distanceInterval = new Setting2<Float>(Float.class, KEY_DISTANCE_INTERVAL, 1.0f);
    public final Setting2<Integer> timeInterval = new Setting2<Integer>(Integer.class, KEY_TIME_INTERVAL, 0);
    public final Setting2<Boolean> sayIntervalPaceZones = new Setting2<Boolean>(Boolean.class, KEY_SAY_INTERVAL_PACE_ZONES, true);
    public final Setting2<Integer> selectedLanguageId = new Setting2<Integer>(Integer.class, KEY_SELECTED_LANGUAGE, -1);
    public final Observable<VoiceFeedbackLanguageInfo> selectedLanguageInfo = new Observable<VoiceFeedbackLanguageInfo>(VoiceFeedbackLanguageInfo.class, BUILT_IN);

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
