package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.settings.Setting;

/**
 * Where the user came from (the campaign parameters of the install referrer) and what led to a
 * premium purchase, sent along with tracked events.
 */
public class TrackingViewModel {

    public final Setting<String> utmSource = new Setting<String>(String.class, "UtmSource", "");
    public final Setting<String> utmMedium = new Setting<String>(String.class, "UtmMedium", "");
    public final Setting<String> utmCampaign = new Setting<String>(String.class, "UtmCampaign", "");
    public final Setting<String> utmContent = new Setting<String>(String.class, "UtmContent", "");
    public final Setting<String> utmTerm = new Setting<String>(String.class, "UtmTerm", "");
    public final Setting<String> premiumTrigger = new Setting<String>(String.class, "PremiumTrigger", "");

    public boolean isSessionRunning() {
        return ApplicationStatus.getInstance().getProjectConfiguration().isSessionRunning();
    }
}
