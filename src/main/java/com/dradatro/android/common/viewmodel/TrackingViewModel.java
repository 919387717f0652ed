package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.settings.Setting2;

/**
 * Where the user came from (the campaign parameters of the install referrer) and what led to a
 * premium purchase, sent along with tracked events.
 */
public class TrackingViewModel {

    public final Setting2<String> utmSource = new Setting2<String>(String.class, "UtmSource", "");
    public final Setting2<String> utmMedium = new Setting2<String>(String.class, "UtmMedium", "");
    public final Setting2<String> utmCampaign = new Setting2<String>(String.class, "UtmCampaign", "");
    public final Setting2<String> utmContent = new Setting2<String>(String.class, "UtmContent", "");
    public final Setting2<String> utmTerm = new Setting2<String>(String.class, "UtmTerm", "");
    public final Setting2<String> premiumTrigger = new Setting2<String>(String.class, "PremiumTrigger", "");

    public boolean isSessionRunning() {
        return ApplicationStatus.getInstance().getProjectConfiguration().isSessionRunning();
    }
}
