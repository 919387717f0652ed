package com.dradatro.android.common.util.analytics;

/**
 * What goes along with an event sent to the install and revenue tracker (see AdjustTracker).
 */
public class TrackingData {
    public int customVersion;
    public String uidt;
    public String timezoneOffset;
    public String appVersion;
    public boolean proUser;
    public Boolean previousPro;
    public String deviceName;
    public int deviceClass;
    public String utmCampaign;
    public String utmSource;
    public String utmMedium;
    public String utmContent;
    public String utmTerm;
    public String premiumTrigger;
    public String iapProductId;
    public String currency;
    public double revenue;
}
