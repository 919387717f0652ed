/*
 * Banner provider for Google's DFP ads: showAd creates a PublisherAdView in the given container
 * and attaches a listener that maps load results to onLoaded and onFailed. It then loads a request
 * carrying demographic and app targeting. The view is held in adView so pause, resume and destroy
 * can reach it, and a failed load removes it again. The targeting rules match DfpInterstitialAd's
 * request builder.
 */
package com.dradatro.android.ads.banner.dfp;

import android.location.Location;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dradatro.android.ads.banner.AdProvider;

import java.util.Date;
import java.util.Map;

public final class AdRequestData extends AdProvider {

    /**
     * Same dimensions swapped for portrait and landscape, for use with setAdSizes.
     */
    public static final AdSize portraitSize = new AdSize(320, 480);
    public static final AdSize landscapeSize = new AdSize(480, 320);

    /**
     * A single standard banner size until setAdSizes replaces it.
     */
    private AdSize[] adSizes = new AdSize[] { AdSize.BANNER };
    private Date birthday = null;
    private String gender;
    private Location location = null;
    private String appVersion;
    private int age;
    private Map<String, String> customTargeting;
    private PublisherAdView adView;

    public AdRequestData(String adUnitId, Date birthday, int age, String gender, Location location, String appVersion) {
        super(adUnitId);
        this.birthday = birthday;
        this.age = age;
        this.location = location;
        this.appVersion = appVersion;
        this.gender = gender;
    }

    @Override
    protected final void showAd(final ViewGroup group) {
        // Posted so the view is built on the container's UI thread after its current pass.
        group.post(new Runnable() {

            @Override
            public void run() {
                try {
                    adView = new PublisherAdView(group.getContext());
                    adView.setAdUnitId(getAdUnitId());
                    adView.setAdSizes(adSizes);
                    adView.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            onLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            onFailed();
                        }
                    });
                    group.addView(adView);
                    final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                    // Age is sent only with a birthday; without one the age argument is ignored.
                    if (birthday != null) {
                        builder.setBirthday(birthday);
                        builder.addCustomTargeting("Age", String.valueOf(age));
                    }
                    if (gender != null) {
                        // Gender is matched case-insensitively: "M" maps to male, "f" to female,
                        // anything else to unknown. Only the first two also add a "Sex" key.
                        int genderFlag = "m".equalsIgnoreCase(gender) ? PublisherAdRequest.GENDER_MALE : "f".equalsIgnoreCase(gender)
                                ? PublisherAdRequest.GENDER_FEMALE : PublisherAdRequest.GENDER_UNKNOWN;
                        builder.setGender(genderFlag);
                        if (genderFlag != PublisherAdRequest.GENDER_UNKNOWN) {
                            String sexValue = "m".equalsIgnoreCase(gender) ? "male" : "f".equalsIgnoreCase(gender) ? "female" : null;
                            builder.addCustomTargeting("Sex", sexValue);
                        }
                    }
                    if (location != null) {
                        builder.setLocation(location);
                    }
                    // Facebook mediation support is detected by whether its adapter class is on
                    // the classpath, and is sent as "true" or "false" under SupportsFBAN.
                    boolean supportsFAN = true;
                    try {
                        Class.forName("com.google.ads.mediation.facebook.FacebookAdapter");
                    } catch (ClassNotFoundException e) {
                        supportsFAN = false;
                    }
                    if (appVersion != null) {
                        builder.addCustomTargeting("AppVersion", appVersion);
                    }
                    builder.addCustomTargeting("SupportsFBAN", String.valueOf(supportsFAN));
                    builder.addCustomTargeting("SupportsiAd", "false");
                    // Entries with null values are skipped, and a null map adds nothing.
                    if (customTargeting != null) {
                        for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                            if (entry.getValue() != null) {
                                builder.addCustomTargeting(entry.getKey(), entry.getValue());
                            }
                        }
                    }

                    adView.loadAd(builder.build());
                } catch (Exception e) {
                    // Any exception while building or loading is logged under the tag and not
                    // rethrown.
                    Log.e(tag, "advertiseInternally", e);
                }
            }
        });
    }

    /**
     * showAd reads the array when its posted runnable runs, so the new sizes apply to views built
     * after that point.
     */
    public final void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    @Override
    protected final void onFailed() {
        // removeViewFromParent captures the view before the field is cleared, so the posted
        // removal still has it; afterwards pause, resume and destroy do nothing.
        removeViewFromParent(adView);
        adView = null;
        super.onFailed();
    }

    @Override
    public final boolean needsNetwork() {
        return true;
    }

    @Override
    public final int getAdType() {
        return 8;
    }

    @Override
    public final void destroy() {
        // Clearing the field makes repeated destroy calls harmless.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public final void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public final void resume() {
        if (adView != null) {
            adView.resume();
        }
    }
}
