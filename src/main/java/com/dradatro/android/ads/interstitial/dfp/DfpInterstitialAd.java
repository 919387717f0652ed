/*
 * Interstitial provider for Google's DFP ads: each loadAd creates a fresh PublisherInterstitialAd
 * and sets a listener that reports success, or an error code with a description, to the manager's
 * listener. It then loads a request with the same demographic and app targeting as the banner.
 * show displays the ad only once it has finished loading.
 */
package com.dradatro.android.ads.interstitial.dfp;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.dradatro.android.resources.ads.BaseInterstitialAdManager;
import com.dradatro.android.ads.interstitial.InterstitialProvider;

import java.util.Date;
import java.util.Map;

public final class DfpInterstitialAd extends InterstitialProvider {

    private PublisherInterstitialAd interstitialAd;
    private Date birthday = null;
    private String gender;
    private Location location = null;
    private String appVersion = null;
    private int age;
    private Map<String, String> customTargeting;

    public DfpInterstitialAd(String adUnitId, Date birthday, int age, String gender, Location location, String appVersion) {
        super(adUnitId);
        this.birthday = birthday;
        this.age = age;
        this.location = location;
        this.appVersion = appVersion;
        this.gender = gender;
    }

    @Override
    protected final void loadAd(final Activity activity, final BaseInterstitialAdManager.InterstitialListener listener) {
        try {
            // A new ad replaces any earlier one, so only the latest load can be shown.
            interstitialAd = new PublisherInterstitialAd(activity);
            interstitialAd.setAdUnitId(getAdUnitId());
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Passes this provider so the listener can call show on it later.
                    listener.onAdLoaded(DfpInterstitialAd.this);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    String errorCodeDescription;
                    // Codes 0 to 3 get fixed descriptions and any other code is "Unknown error";
                    // code 3 yields the message "could not load DfpInterstitialAd: 3: No fill".
                    switch (errorCode) {
                    case 0:
                        errorCodeDescription = "Internal error";
                        break;
                    case 1:
                        errorCodeDescription = "Invalid request";
                        break;
                    case 2:
                        errorCodeDescription = "Network Error";
                        break;
                    case 3:
                        errorCodeDescription = "No fill";
                        break;
                    default:
                        errorCodeDescription = "Unknown error";
                    }

                    Exception exception = new Exception("could not load DfpInterstitialAd: " + errorCode + ": " + errorCodeDescription);
                    listener.onError(errorCode, errorCodeDescription, exception);
                }

                @Override
                public void onAdClosed() {
                }

            });

            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            // Age is sent only with a birthday.
            if (birthday != null) {
                builder.setBirthday(birthday);
                builder.addCustomTargeting("Age", String.valueOf(age));
            }
            if (gender != null) {
                // Case-insensitive "m" and "f" set the gender and a "Sex" key; any other value
                // sets unknown gender with no "Sex" key.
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
            boolean supportsFAN = true;
            try {
                // SupportsFBAN reports whether the Facebook mediation adapter class is present.
                Class.forName("com.google.ads.mediation.facebook.FacebookAdapter");
            } catch (ClassNotFoundException e) {
                supportsFAN = false;
            }
            if (appVersion != null) {
                builder.addCustomTargeting("AppVersion", appVersion);
            }
            builder.addCustomTargeting("SupportsFBAN", String.valueOf(supportsFAN));
            builder.addCustomTargeting("SupportsiAd", "false");
            // Null-valued entries are skipped, and a null map adds nothing.
            if (customTargeting != null) {
                for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                    if (entry.getValue() != null) {
                        builder.addCustomTargeting(entry.getKey(), entry.getValue());
                    }
                }
            }

            interstitialAd.loadAd(builder.build());
        } catch (Exception e) {
            // Exceptions while building or loading are logged and not rethrown, and the listener
            // is not told of them.
            Log.e(tag, "advertiseInternally", e);
        }
    }

    @Override
    public final void show() {
        // Calling before loading finishes, or before any load, does nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
