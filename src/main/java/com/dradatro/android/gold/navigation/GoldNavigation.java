/*
 * Builds and launches the intents that open the Gold screen and the purchase-success screen, loads
 * the Gold benefit configuration from a bundled raw JSON resource, and validates redeem codes
 * before handing them to billing. startGoldActivity and startGoldActivityForTrigger both fill the
 * "callingScreen" and "trigger" extras and differ only in the "args" bundle. loadGoldConfig reads
 * the raw text, then parseGoldConfig turns it into a BenefitData whose categories are sorted and
 * filtered by the current user's settings, with the running app's category moved first.
 * validateRedeemCode checks PurchaseStore, then launches billing through BillingHelper, and
 * reports failures through showErrorDialog.
 */
package com.dradatro.android.gold.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gold.GoldResources;
import com.dradatro.android.gold.SettingsProvider;
import com.dradatro.android.gold.activities.GoldActivity;
import com.dradatro.android.gold.activities.GoldPurchaseSuccessActivity;
import com.dradatro.android.gold.model.BenefitCategory;
import com.dradatro.android.gold.model.BenefitData;
import com.dradatro.android.gold.model.GoldBenefit;
import com.dradatro.android.gold.fragments.GoldArguments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoldNavigation {
    public static void startGoldActivity(final Context context, final String screenName, final String eventName, final String channel) {
        final Intent startIntent = createGoldIntent(context, screenName, eventName, channel);
        context.startActivity(startIntent);
    }

    /**
     * Reuses eventName as the page title, so the trigger name doubles as the title passed in the
     * arguments.
     */
    public static void startGoldActivityForTrigger(final Context context, final String screenName, final String eventName, final String channel) {
        final String pageTitle = eventName;
        final Intent intent = createGoldIntentWithArgs(context, screenName, eventName, channel, pageTitle);
        context.startActivity(intent);
    }

    public static Intent createGoldIntent(final Context context, final String screenName, final String eventName, final String channel) {
        final Intent intent = new Intent(context, GoldActivity.class);
        // A null or empty channel still produces an "args" extra, built with a null channel, so
        // GoldActivity always receives one from this method.
        if (channel != null && channel.isEmpty() == false) {
            intent.putExtra("args", GoldArguments.createArgs(channel));
        } else {
            intent.putExtra("args", GoldArguments.createArgs(null));
        }
        intent.putExtra("callingScreen", screenName);
        intent.putExtra("trigger", eventName);
        return intent;
    }

    public static Intent createGoldIntentWithArgs(final Context context, final String screenName, final String eventName, final String channel,
                                                  final String pageTitle) {
        final Intent intent = new Intent(context, GoldActivity.class);
        // eventName is passed twice to createArgs. When channel is null or empty no "args" extra
        // is added at all, and the activity gets only the "callingScreen" and "trigger" extras.
        if (channel != null && channel.isEmpty() == false) {
            intent.putExtra("args", GoldArguments.createArgs(channel, eventName, eventName, pageTitle));
        }
        intent.putExtra("callingScreen", screenName);
        intent.putExtra("trigger", eventName);
        return intent;
    }

    /**
     * Uses the fixed success title and description and a null button text. The conversion
     * "gold_purchase_successful" is tracked after the activity has been started.
     */
    public static void showPurchaseSuccess(final Activity activity, final boolean showAllGoldFeatures) {
        final Intent intent = createGoldPurchaseSuccessIntent(activity, activity.getString(GoldResources.string.purchase_success_title), activity
                .getString(GoldResources.string.purchase_success_description), null,
                showAllGoldFeatures);
        activity.startActivity(intent);
        GoldTracker.getInstance(activity).trackConversionTrigger(activity, "gold_purchase_successful");
    }

    /**
     * Works like showPurchaseSuccess but with caller-supplied title and content, and is tracked as
     * "gold_welcome_existing".
     */
    public static void showWelcomeExisting(final Activity activity, final String titleText, final String contentText, final String buttonText,
                                           final boolean showAllGoldFeatures) {
        final Intent intent = createGoldPurchaseSuccessIntent(activity, titleText, contentText, null, showAllGoldFeatures);
        activity.startActivity(intent);
        GoldTracker.getInstance(activity).trackConversionTrigger(activity, "gold_welcome_existing");
    }

    private static Intent createGoldPurchaseSuccessIntent(final Context context, final String titleText, final String contentText,
            final String buttonText, final boolean showAllGoldFeatures) {
        // The extras "title", "description", "okButtonText" and "showMoreButton" are what
        // GoldPurchaseSuccessActivity is handed; null strings are stored as null extras.
        final Intent intent = new Intent(context, GoldPurchaseSuccessActivity.class);
        intent.putExtra("title", titleText);
        intent.putExtra("description", contentText);
        intent.putExtra("okButtonText", buttonText);
        intent.putExtra("showMoreButton", showAllGoldFeatures);
        return intent;
    }

    /**
     * Returns null when the text cannot be parsed into a complete configuration.
     */
    public static BenefitData loadGoldConfig(Context context) {
        String configAsString = readRawConfig(context);
        BenefitData goldConfig = parseGoldConfig(configAsString, context);
        return goldConfig;
    }

    /**
     * Lines are joined without separators. For JSON this only drops whitespace between tokens. A
     * read error returns null instead of partial text.
     */
    private static String readRawConfig(Context context) {
        final InputStream inputStream = context.getResources().openRawResource(GoldResources.raw.gold_config);

        final InputStreamReader inputreader = new InputStreamReader(inputStream);
        final BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        final StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // Closing the InputStreamReader also closes the raw resource stream it wraps, so
                // the BufferedReader needs no separate close.
                inputreader.close();
            } catch (final IOException ignored) {
            }
        }
        return text.toString();
    }

    /**
     * Expects a top-level "version" and "sections"; each section needs "key", "displayName",
     * "sortOrder", "appKeys" and "benefits". Any missing required field throws JSONException, and
     * the whole configuration becomes null rather than a partial result.
     */
    private static BenefitData parseGoldConfig(String configJSString, Context context) {
        try {
            final JSONObject configJS = new JSONObject(configJSString);
            final BenefitData gold = new BenefitData(configJS.getInt("version"));
            final JSONArray sectionsJS = configJS.getJSONArray("sections");

            for (int i = 0; i < sectionsJS.length(); i++) {
                JSONObject sectionJS = sectionsJS.getJSONObject(i);
                String categoryKey = sectionJS.getString("key");

                BenefitCategory category = new BenefitCategory(categoryKey, sectionJS.getString("displayName"), sectionJS.getInt("sortOrder"), context);
                JSONArray appKeys = sectionJS.getJSONArray("appKeys");

                for (int j = 0; j < appKeys.length(); j++) {
                    JSONObject appKey = appKeys.getJSONObject(j);
                    // Entries for other platforms are skipped. The break below means only the
                    // first "android" entry is read, and any later one is ignored.
                    if (!appKey.getString("platform").equals("android")) {
                        continue;
                    }
                    JSONArray apps = appKey.getJSONArray("values");
                    for (int k = 0; k < apps.length(); k++) {
                        JSONObject app = apps.getJSONObject(k);
                        String id = app.getString("id");
                        boolean linkToStore = false;
                        // "linkToStore" is optional and defaults to false, while "id" and
                        // "launchPriority" are required.
                        if (app.has("linkToStore")) {
                            linkToStore = app.getBoolean("linkToStore");
                        }
                        int launchPriority = app.getInt("launchPriority");
                        BenefitCategory.GoldSectionApp gsa = new BenefitCategory.GoldSectionApp(id, launchPriority, linkToStore);
                        category.apps.add(gsa);
                    }
                    break;
                }

                JSONArray benefits = sectionJS.getJSONArray("benefits");

                for (int j = 0; j < benefits.length(); j++) {
                    JSONObject benefit = benefits.getJSONObject(j);
                    // A null list means the benefit has no region limit. Region codes are
                    // lowercased with Locale.US so the check below is case-insensitive:
                    // ["DE","AT"] becomes ["de","at"] and matches a user country code of "De".
                    List<String> validRegions = null;
                    if (benefit.has("validRegions")) {
                        JSONArray validRegionsJS = benefit.getJSONArray("validRegions");
                        validRegions = new ArrayList<String>();
                        for (int k = 0; k < validRegionsJS.length(); k++) {
                            validRegions.add(validRegionsJS.getString(k).toLowerCase(Locale.US));
                        }
                    }
                    boolean isProBenefit = false;
                    if (benefit.has("isProBenefit")) {
                        isProBenefit = benefit.getBoolean("isProBenefit");
                    }

                    GoldBenefit gb = new GoldBenefit(
                            benefit.getString("key"),
                            categoryKey,
                            benefit.getInt("sortOrder"),
                            validRegions,
                            isProBenefit,
                            context
                    );

                    // Pro benefits are kept only while the liteToPremiumActive setting is true,
                    // and the region list is never checked for them.
                    if (gb.isPro) {
                        if (ViewModel.getInstance().getSettingsViewModel().getAppSettings().liteToPremiumActive.get()) {
                            category.benefits.add(gb);
                        }
                    } else {
                        if (gb.validRegions != null) {
                            // The user's countryCode must be non-null here, since it is lowercased
                            // before the lookup.
                            String countryCode = ViewModel.getInstance().getSettingsViewModel().getUserSettings().countryCode.get();
                            if (gb.validRegions.contains(countryCode.toLowerCase(Locale.US))) {
                                category.benefits.add(gb);
                            }
                        } else {
                            category.benefits.add(gb);
                        }
                    }
                }

                // A category is registered by key and appended to the list even when filtering
                // left it with no benefits.
                gold.categoriesByKey.put(category.key, category);
                gold.categories.add(category);
            }


            // find the current app in list of apps and use this section as the first category, otherwise use the default order

            BenefitCategory currentAppCategory = null;
            String packageName = context.getPackageName();
            // Categories are ordered by BenefitCategory's own comparison, and inside the loop each
            // category's benefits are sorted the same way.
            Collections.sort(gold.categories);
            for (BenefitCategory category : gold.categories) {
                Collections.sort(category.benefits);
                // Only the first category in sorted order whose apps include this package's name
                // is marked currentApp. Later categories listing the same package are not marked.
                if (currentAppCategory == null) {
                    for (BenefitCategory.GoldSectionApp app : category.apps) {
                        if (app.id.equals(packageName)) {
                            currentAppCategory = category;
                            category.currentApp = true;
                            break;
                        }
                    }
                }
                // hasApp is true for every category that lists at least one Android app, whether
                // or not it is the current one.
                category.hasApp = category.apps.isEmpty() == false;
            }

            // Moves the matched category to the front while the others keep their sorted order;
            // for example, sorted [A, B, C] with B matched becomes [B, A, C].
            if (currentAppCategory != null) {
                gold.categoriesByKey.remove(currentAppCategory);
                gold.categories.remove(currentAppCategory);
                gold.categoriesByKey.put(currentAppCategory.key, currentAppCategory);
                gold.categories.add(0, currentAppCategory);
            }


            return gold;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A key such as "travel" looks up the string resource "travel_title"; getDescriptionString
     * uses the "_description" suffix the same way.
     */
    public static String getTitleString(String key, Context baseContext) {
        return getStringByName(key + "_title", baseContext);
    }

    public static String getDescriptionString(String key, Context baseContext) {
        return getStringByName(key + "_description", baseContext);
    }

    /**
     * The name is resolved at runtime against string resources in the app's own package. A missing
     * name does not throw: it returns the name in angle brackets, for example "<travel_title>".
     */
    private static String getStringByName(String name, Context context) {
        Resources activityRes = context.getResources();
        int resourceId = activityRes.getIdentifier(name, "string", context.getPackageName());
        String result;
        if (resourceId != 0) {
            result = activityRes.getString(resourceId);
        } else {
            result = "<" + name + ">";
        }
        return result;
    }


    /**
     * A benefit with key "travel" yields "gold_detail_travel".
     */
    public static String getDetailEventName(GoldBenefit benefit) {
        return "gold_detail" + "_" + benefit.key;
    }

    public static String getLicenseKey() {
        return ApplicationStatus.getInstance().getProjectConfiguration().getLicensingKey();
    }

    /**
     * Returns true only when a purchase flow was launched. Checks run in order: an empty code, a
     * code that already has a stored purchase token, then the launch itself. If the activity is
     * not a SettingsProvider, or it returns no BillingHelper, the result is false and no dialog is
     * shown.
     */
    public static boolean validateRedeemCode(Activity activity, String code) {
        if (TextUtils.isEmpty(code)) {
            showErrorDialog(activity, GoldResources.string.purchase_error_empty_title, GoldResources.string.purchase_error_empty_message);
            return false;
        }
        Long userId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
        if (!TextUtils.isEmpty(PurchaseStore.getInstance(activity).getPurchaseToken(code))) {
            // The stored developer payload holds the buying user's id as text. The launch below
            // stores userId.toString(), so parsing it back picks the error message: same user
            // means already owned, any other id means claimed by someone else.
            long claimedUserId = Long.parseLong(PurchaseStore.getInstance(activity).getDeveloperPayload(code));
            if (claimedUserId == userId) {
                showErrorDialog(activity, GoldResources.string.purchase_error_already_owned_title,
                        GoldResources.string.purchase_error_already_owned_message);
            } else {
                showErrorDialog(activity, GoldResources.string.purchase_error_other_user_title,
                        GoldResources.string.purchase_error_other_user_message);
            }
            return false;
        }
        if (activity instanceof SettingsProvider) {
            BillingHelper settings = ((SettingsProvider) activity).getSettings();
            if (settings != null) {
                boolean success = settings
                        .launchPurchase(activity, code, userId.toString(), true);
                if (!success) {
                    showErrorDialog(activity, GoldResources.string.purchase_error_failed_title,
                            GoldResources.string.purchase_error_failed_message);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null listener on the positive button means the OK button only dismisses the dialog.
     */
    private static void showErrorDialog(Activity activity, int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(GoldResources.string.ok, null);
        builder.show();
    }
}
