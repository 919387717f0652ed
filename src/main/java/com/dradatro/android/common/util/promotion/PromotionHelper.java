/*
 * Tracks which premium app features are unlocked, either by pro status or by redeemed promo codes,
 * keeping an in-memory map of feature states backed by the default SharedPreferences. One lazily
 * created instance loads still-valid persisted features at construction unless the user is already
 * pro. validateAndSetPromoFeatures turns a redeem response into feature-name-to-expiry pairs and
 * passes them to addPromoFeatures, which updates the map and preferences, merges the response's
 * customization token with the stored one and pushes the result to Webservice. Expiry values are
 * compared with System.currentTimeMillis, so they are epoch milliseconds, and -1 means the feature
 * never expires; each feature is stored as a boolean under its name plus a long under name +
 * ".valid".
 */
package com.dradatro.android.common.util.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import at.dradatro.server.comm.resources.data.promotion.AppFeatureSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.data.FeatureInfo;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.webservice.Webservice;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * This helper class holds all the information regarding promotions and
 * feature-Info;
 * IMPORTANT! - Whenever a new promoFeature is introduced, add it to the
 * proFeatureNames array below.
 *
 */
public class PromotionHelper {

    /**
     * Keys that may be persisted or granted: loadPersistedFeatures only reads these names back,
     * and addPromoFeatures silently drops any key not in this list, so a new feature must be added
     * here as well as to validateAndSetPromoFeatures and getFeatureName. "pro" is included, so a
     * soft-pro grant lands in the same "pro"/"pro.valid" preferences that isPro reads.
     */
    public static final String[] proFeatureNames = { "voiceFeedback", "geoTagging", "noAds", "heartRate", "livetracking", "splittable", "workouts", "pro", "autopause", "earthview", "coloredtraces", "routes", "music",
            "offlinemaps", "cadencespeedsensor", "gradient", "smartwatch", "advancedstatistics", "historyfilter", "additionalsessionparameters", "coaching", "dehydration", "ghostrun", "orbitleaderboard" };
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile PromotionHelper instance;
    /**
     * Live feature cache filled at construction and by addPromoFeatures; getFeatureStates hands
     * out this same map, so changes made by callers affect isFeatureEnabled.
     */
    private final HashMap<String, FeatureInfo> featureStates;
    private SharedPreferences preferences;

    private PromotionHelper(Context appContext) {
        this.featureStates = new HashMap<String, FeatureInfo>();
        // Every read and write in this class goes through the default preferences of the context
        // passed on the first getInstance call.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.featureStates.clear();
        // Must run after preferences is assigned, because loading calls isPro and reads feature
        // keys from it.
        loadPersistedFeatures();
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it and
     * return the existing instance.
     */
    public static PromotionHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PromotionHelper.class) {
                if (instance == null) {
                    instance = new PromotionHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the requested features even when addPromoFeatures later skips them; with validTo
     * already in the past, the map is still filled but nothing new is stored in featureStates or
     * preferences.
     */
    public final HashMap<String, Long> validateAndSetPromoFeatures(RedeemPromoCodeResponse response) {
        HashMap<String, Long> promoFeatures = new HashMap<String, Long>();

        // A null response or a response without features grants nothing and returns an empty map
        // without touching preferences or the token.
        if (response != null && response.getFeatures() != null) {

            Logger.debug("PromotionHelper", "PromoFeature::validateAndSetPromoFeatures!");

            Long validTo = response.getValidTo();
            // A missing expiry is treated as never expiring, for example validTo null becomes -1,
            // which every expiry check in this class accepts.
            if (validTo == null) {
                validTo = -1l;
            }
            AppFeatureSettings features = response.getFeatures();
            Boolean isSoftPro = response.getFeatures().getPro();
            if (isSoftPro == null) {
                isSoftPro = false;
            }
            // A pro grant records only the single "pro" key, since isPro then short-circuits
            // isFeatureEnabled for all features; otherwise each true flag is mapped to its feature
            // name.
            if (isSoftPro) {
                Logger.info("PromotionHelper", "PromoFeature::validateAndSetPromoFeatures, isSoftPro!");
                promoFeatures.put("pro", validTo);
            } else {
                Boolean featureValue = features.getGeoTagging();
                // Null and false both leave the feature out; isSoftPro is always false in this
                // branch, so only the flag decides.
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("geoTagging", validTo);
                }
                featureValue = features.getHeartRate();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("heartRate", validTo);
                }
                featureValue = features.getLivetracking();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("livetracking", validTo);
                }
                featureValue = features.getNoAds();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("noAds", validTo);
                }
                featureValue = features.getVoiceFeedback();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("voiceFeedback", validTo);
                }
                featureValue = features.getWorkouts();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("workouts", validTo);
                }
                featureValue = features.getSplittable();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("splittable", validTo);
                }
                featureValue = features.getEarthview();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("earthview", validTo);
                }
                featureValue = features.getAutopause();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("autopause", validTo);
                }
                featureValue = features.getColoredtraces();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("coloredtraces", validTo);
                }
                featureValue = features.getRoutes();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("routes", validTo);
                }
                featureValue = features.getMusic();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("music", validTo);
                }
                featureValue = features.getCadencespeedsensor();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("cadencespeedsensor", validTo);
                }
                featureValue = features.getOfflinemaps();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("offlinemaps", validTo);
                }
                featureValue = features.getGradient();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("gradient", validTo);
                }
                featureValue = features.getSmartwatch();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("smartwatch", validTo);
                }
                featureValue = features.getAdvancedstatistics();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("advancedstatistics", validTo);
                }
                featureValue = features.getHistoryfilter();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("historyfilter", validTo);
                }
                featureValue = features.getAdditionalsessionparameters();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("additionalsessionparameters", validTo);
                }
                featureValue = features.getCoaching();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("coaching", validTo);
                }
                featureValue = features.getDehydration();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("dehydration", validTo);
                }
                featureValue = features.getGhostrun();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("ghostrun", validTo);
                }
                featureValue = features.getOrbitleaderboard();
                if (featureValue != null && featureValue || isSoftPro) {
                    promoFeatures.put("orbitleaderboard", validTo);
                }
            }
            // Runs even when no flag was set; with an empty map addPromoFeatures does nothing, so
            // the customization token and campaign id of such a response are not saved.
            addPromoFeatures(promoFeatures, validTo, response.getCustomizationToken(), response.getCampaignId());
        } else {
            Logger.info("PromotionHelper", "PromoFeature::validateAndSetPromoFeatures, no promoFeatures!");
        }
        return promoFeatures;
    }

    /**
     * Maps a feature key to its localized label; a null context, a null or empty key, or a key
     * with no case here (such as "pro", "splittable" or "workouts") is returned unchanged.
     */
    public static String getFeatureName(Context context, String key) {
        String keyString = key;

        if (context != null && key != null && key.length() != 0) {
            if ("geoTagging".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_geo_tagging);
            } else if ("noAds".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_no_ads);
            } else if ("voiceFeedback".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_voice_feedback);
            } else if ("heartRate".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_heart_rate);
            } else if ("livetracking".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_livetracking);
            } else if ("autopause".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_autopause);
            } else if ("earthview".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_earthview);
            } else if ("coloredtraces".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_colored_traces);
            } else if ("routes".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_routes);
            } else if ("music".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_music);
            } else if ("offlinemaps".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_offline_maps);
            } else if ("cadencespeedsensor".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_cadence_speed_sensor);
            } else if ("gradient".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_gradient);
            } else if ("smartwatch".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_smartwatch);
            } else if ("advancedstatistics".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_advanced_statistics);
            } else if ("historyfilter".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_history_filter);
            } else if ("additionalsessionparameters".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_additional_session_parameters);
            } else if ("coaching".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_coaching);
            } else if ("dehydration".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_dehydration);
            } else if ("ghostrun".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_ghost_run);
            } else if ("orbitleaderboard".equals(key)) {
                keyString = context.getString(AppResources.StringResources.feature_orbit_leaderboard);
            }
        }

        // Unknown keys come back as-is, so callers always get a non-null label unless key itself
        // was null.
        return keyString;
    }

    public final boolean isFeatureEnabled(String feature) {
        // Pro users get every feature, so the per-feature map is not consulted at all.
        if (isPro()) {
            return true;
        }
        FeatureInfo info = featureStates.get(feature);
        // A feature never granted, or not loaded because it had expired at startup, has no entry
        // and reports false.
        return info != null && info.isValid();
    }

    /**
     * Reads preferences on every call instead of caching, so a "pro" grant written by
     * addPromoFeatures takes effect immediately.
     */
    public final boolean isPro() {
        if (preferences.getBoolean("pro", false)) {
            // A missing expiry defaults to 0, which is always in the past, so a "pro" flag without
            // "pro.valid" does not count.
            long validTo = preferences.getLong("pro.valid", 0);
            // Example: validTo -1 is pro forever; validTo 1000 with the clock at 2000 is not pro.
            // Equality with the current time counts as expired here.
            if (validTo == -1 || validTo > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    private void loadPersistedFeatures() {
        // only need promo features if we are not pro
        if (!isPro()) {
            for (String featureName : proFeatureNames) {
                boolean state = preferences.getBoolean(featureName, false);
                if (state) {
                    long validTo = preferences.getLong(featureName + ".valid", 0);
                    // Unlike isPro and addPromoFeatures, an expiry equal to the current time is
                    // still accepted here.
                    if (validTo == -1 || validTo >= System.currentTimeMillis()) {
                        featureStates.put(featureName, new FeatureInfo(state, validTo));
                        // restore the webservice customizationToken
                        String customizationToken = preferences.getString("promoCustomizationToken", null);
                        if (customizationToken != null) {
                            Webservice.setCustomizationToken(customizationToken);
                            // Depends on ApplicationStatus already having a project configuration
                            // when the first getInstance call happens.
                            ApplicationStatus.getInstance().getProjectConfiguration().setCustomizationToken(customizationToken);
                        }

                    }
                }
            }
        }
    }

    /**
     * Every value in promoFeaturesStates must be non-null, because it is unboxed when compared
     * with -1; validTo and customizationToken may be null.
     */
    public void addPromoFeatures(Map<String, Long> promoFeaturesStates, Long validTo, String customizationToken, Integer campaignId) {
        Logger.debug("PromotionHelper", "DradatroApplicationStatus::addPromoFeatures");
        // the actual features
        if (!promoFeaturesStates.isEmpty()) {
            for (String key : promoFeaturesStates.keySet()) {

                Long internalValidTo = promoFeaturesStates.get(key);
                // only features that are still valid and known
                if ((internalValidTo == -1 || internalValidTo > System.currentTimeMillis())
                        && DradatroUtils.contains(PromotionHelper.proFeatureNames, key)) {
                    Logger.debug("PromotionHelper", "PromoSettings::addPromoFeature: add: " + key + ", validTo: " + internalValidTo);
                    // Update internal Storage (HashMap)
                    FeatureInfo targetFeature = featureStates.get(key);
                    if (targetFeature == null) {
                        targetFeature = new FeatureInfo(true, internalValidTo);
                        featureStates.put(key, targetFeature);
                    } else {
                        // An existing entry is re-enabled and its expiry overwritten, even with an
                        // earlier date, so the latest grant always wins.
                        if (!targetFeature.isEnabled()) {
                            targetFeature.setEnabled(true);
                        }
                        targetFeature.setValidTo(internalValidTo);
                    }
                    // update persistent storage (SharedPreferences)
                    Editor editor = preferences.edit();
                    editor.putBoolean(key, true);
                    editor.putLong(key + ".valid", internalValidTo);
                    // Each feature is committed synchronously on its own editor, so features
                    // already written stay saved even if a later one fails.
                    editor.commit();
                }
            }

            // TODO - put this in an helper class?
            if (validTo == null) {
                // The same never-expiring default as in validateAndSetPromoFeatures, used for
                // token parts that carry no timestamp.
                validTo = -1l;
            }
            // getting the customizationTokenInfo from Preferences:
            String customizationTokenFromPrefsWithTimestamps = preferences.getString("promoCustomizationTokenWithTimeStamps",
                    preferences.getString("promoCustomizationToken", ""));
            // Stored parts whose timestamp has passed are dropped here, which is how expired
            // tokens disappear from the rebuilt strings.
            HashMap<String, Long> info = parseCustomizationToken(customizationTokenFromPrefsWithTimestamps, -1l);

            if (customizationToken != null) {
                // adding the info from the current redeemResponse
                HashMap<String, Long> infoFromWebserviceResponse = parseCustomizationToken(customizationToken, validTo);
                // Parts from the new response replace stored parts with the same name, taking the
                // response's validTo.
                info.putAll(infoFromWebserviceResponse);
            }

            // building new customizationToken strings:
            StringBuilder webServiceToken_Builder = new StringBuilder();
            StringBuilder localToken_Builder = new StringBuilder();
            // Counts appended parts so that ";" goes only between them; for example, info {a=-1,
            // b=5000} yields "a;b" and "a:-1;b:5000" (the order follows HashMap iteration and is
            // not fixed).
            int currentTokenPart = 0;
            for (String key : info.keySet()) {
                webServiceToken_Builder.append(key);
                localToken_Builder.append(key + ":" + info.get(key));
                currentTokenPart = currentTokenPart + 1;
                if (currentTokenPart < info.keySet().size()) {
                    webServiceToken_Builder.append(";");
                    localToken_Builder.append(";");
                }
            }
            String webServiceCustomizationToken = webServiceToken_Builder.toString();
            // The webservice form carries only part names, while the local form keeps each expiry
            // so the next call can drop expired parts.
            String localCustomizationToken = localToken_Builder.toString();
            // save new customizationTokens into preferences
            preferences.edit().putString("promoCustomizationToken", webServiceCustomizationToken).commit();
            // the local customizationToken with info about expiration date will be stored to use it locally;
            preferences.edit().putString("promoCustomizationTokenWithTimeStamps", localCustomizationToken).commit();
            Logger.debug("PromotionHelper", "DradatroApplicationStatus::addPromoFeatures, webServiceCustomizationToken: " + webServiceCustomizationToken);
            Logger.debug("PromotionHelper", "DradatroApplicationStatus::addPromoFeatures, localCustomizationToken: " + localCustomizationToken);
            // update the Webservice customization token
            Webservice.setCustomizationToken(webServiceCustomizationToken);
            // A null campaign id leaves any previously stored "campaignId" unchanged.
            if (campaignId != null) {
                preferences.edit().putInt("campaignId", campaignId).commit();
            }
        }
    }

    // Description: this converts a given customizationTokenString in a reasonable way so that it can be analyzed for expired tokens and then re-used again
    private static HashMap<String, Long> parseCustomizationToken(String customizationTokenString, Long validTo) {
        // Example: "a:-1;b:1000;c" at time 2000 with validTo 7000 gives {a=-1, c=7000}; b has
        // expired. An empty string splits into one empty part, which is skipped, giving an empty
        // map.
        long currentTime = System.currentTimeMillis();
        HashMap<String, Long> info = new HashMap<String, Long>();
        // parsing the customizationTokenString:
        String[] tokenParts = customizationTokenString.split(";");

        // analyze each customizationToken-Part to see if it is expired or not
        for (String currentTokenPart : tokenParts) {
            // checking if the currentTokenPart is a non-empty string
            if (currentTokenPart.length() > 0) {
                // loading the customizationToken and the tokenTimestamp
                String[] currentTokenPart_InfoParts = currentTokenPart.split(":");
                // Find current string length to handle appropriate case
                int length = currentTokenPart_InfoParts.length;
                switch (length) {
                    // A bare part is kept with the supplied validTo without any expiry check, so a
                    // past validTo is stored as given.
                    case 1:
                        // there is no timestamp, so the given validTo is used
                        info.put(currentTokenPart_InfoParts[0], validTo);
                        break;

                    case 2:
                        try {
                            // keep the token only if it has not expired yet
                            long promoFeatureExpiryDate = Long.parseLong(currentTokenPart_InfoParts[1]);
                            // Only -1 or a future time survives; a part expiring exactly now is
                            // dropped.
                            if (promoFeatureExpiryDate == -1 || promoFeatureExpiryDate > currentTime) {
                                info.put(currentTokenPart_InfoParts[0], Long.parseLong(currentTokenPart_InfoParts[1]));
                            } else {
                                Logger.debug("PromotionHelper", "DradatroApplicationStatus::getCustomizationTokenInfo");
                            }
                        } catch (Exception e) {
                            // A non-numeric timestamp drops just that part and logs the error; the
                            // other parts are still parsed.
                            Logger.error("PromotionHelper", "DradatroApplicationStatus::getCustomizationTokenInfo, failed to parse validTo Field", e);
                        }
                        break;

                    // Parts with more than one colon, such as "a:1:2", are ignored and so vanish
                    // from the rebuilt tokens.
                    default:
                        break;
                }
            }
        }
        return info;
    }

    /**
     * Returns the internal map itself rather than a copy, so callers see later updates and their
     * own changes affect feature checks.
     */
    public final Map<String, FeatureInfo> getFeatureStates() {
        return featureStates;
    }
}
