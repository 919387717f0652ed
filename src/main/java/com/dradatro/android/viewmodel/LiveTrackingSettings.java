package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.settings.Setting;

/**
 * Stored live tracking settings: tracking on or off (or asked at each session), sharing the live
 * session on social networks and cheering by friends.
 */
public class LiveTrackingSettings {

    public static final String KEY_LIVE_TRACKING_ENABLED = "LiveTrackingEnabled";
    public static final String KEY_ASK_EVERY_SESSION = "LiveTrackingAskEverySession";
    public static final String KEY_SHARE_ON_SOCIAL_NETWORKS = "LivTrackingShareOnSocialNetworks";
    public static final String KEY_CHEERING_ENABLED = "CheeringEnabled";
    public static final String KEY_DEMO_CHEER = "LiveTrackingDemoCheer";

    /** the cheers of the voice feedback pack, played as a sample in the settings */
    public static final String[] DEFAULT_CHEERS = new String[]{"cheering_1", "cheering_2", "cheering_3", "cheering_4", "cheering_5"};

    public final Setting<Boolean> liveTrackingEnabled = new Setting<Boolean>(Boolean.class, KEY_LIVE_TRACKING_ENABLED, false);
    public final Setting<Boolean> liveTrackingAskEverySession = new Setting<Boolean>(Boolean.class, KEY_ASK_EVERY_SESSION, false);
    public final Setting<Boolean> allowShareOnSocialNetworks = new Setting<Boolean>(Boolean.class, KEY_SHARE_ON_SOCIAL_NETWORKS, false);
    public final Setting<Boolean> allowCheering = new Setting<Boolean>(Boolean.class, KEY_CHEERING_ENABLED, true);
}
