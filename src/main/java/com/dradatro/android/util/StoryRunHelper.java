/*
 * Static helpers for story runs kept behind the story-run content provider: mapping keys to
 * titles, row ids, product IDs and audio files, deciding through PurchaseStore entitlements
 * whether a run is unlocked, restoring redeemed purchases, reporting which runs have a downloaded
 * file, and starting or resuming a run. Bundle 1 unlocks the keys in storyRunKeys and bundle 2
 * those in allStoryRunKeys; each bundle product ID is the app package name plus the bundle key.
 * Starting a run sets up CurrentSessionViewModel and then posts an OpenSessionScreenEvent on the
 * default EventBus. The two key arrays are the only shared state.
 */
package com.dradatro.android.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.amazon.notification.ProgressBarNotification;
import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.analytics.ApptimizeUtil;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.events.bolt.OpenSessionScreenEvent;
import com.dradatro.android.fragments.BaseDialogFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.analytics.AnalyticsTracker;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public final class StoryRunHelper
{
    /**
     * Every key that bundle 2 unlocks; a superset of storyRunKeys.
     */
    private static final String[] allStoryRunKeys;
    /**
     * Keys that bundle 1 unlocks.
     */
    private static final String[] storyRunKeys;

    static {
        storyRunKeys = new String[] { "story_run_adventure_1", "story_run_motivation_1", "story_run_fantasy_1", "story_run_travel_1", "story_run_bundle_1" };
        allStoryRunKeys = new String[] { "story_run_adventure_1", "story_run_adventure_2", "story_run_motivation_1", "story_run_motivation_2", "story_run_fantasy_1", "story_run_travel_1", "story_run_bundle_1", "story_run_bundle_2" };
    }

    /**
     * Both bundle product IDs, bundle 1 first.
     */
    public static String[] getBundleIds(final Context context) {
        return new String[] { getBundle1Id(context), getBundle2Id(context) };
    }

    private static String[] getBundleKeys() {
        return new String[] { "story_run_bundle_1", "story_run_bundle_2" };
    }

    /**
     * For package a.b the ID is a.b.story_run_bundle_1; getStoryRunKeyForPurchase maps it back to
     * the key.
     */
    public static String getBundle1Id(final Context context) {
        return context.getPackageName() + ".story_run_bundle_1";
    }

    public static String getBundle2Id(final Context context) {
        return context.getPackageName() + ".story_run_bundle_2";
    }

    /**
     * Bundle keys share one generic title; the loop bound relies on getBundleKeys having two
     * entries.
     */
    public static String getStoryTitle(final Context context, final String storyRunKey) {
        final String[] bundleKeys = getBundleKeys();
        for (int i = 0; i < 2; ++i) {
            if (storyRunKey.equals(bundleKeys[i])) {
                return context.getString(R.string.story_running);
            }
        }
        String string = "";
        try {
            // Other keys use the string resource named key plus _title; a missing resource makes
            // getIdentifier return 0 and getString throw, and the catch returns the initial
            // default.
            string = context.getString(context.getResources().getIdentifier(storyRunKey + "_title", "string", context.getPackageName()));
            return string;
        }
        catch (Exception ex) {
            return string;
        }
    }

    /**
     * Returns the _id of the first row with this key, or 0 when there is none or the query yields
     * no cursor; the cursor is closed on both paths.
     */
    public static int getStoryRunId(final Context context, final String storyRunKey) {
        final StringBuilder sb = new StringBuilder("story_run_key = ?");
        int id;
        final Cursor query = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, (String[])null, sb.toString(), new String[] { storyRunKey }, (String)null);
        if (query != null && query.moveToFirst()) {
            id = query.getInt(query.getColumnIndex("_id"));
            query.close();
        }
        else {
            id = 0;
            if (query != null) {
                query.close();
            }
        }
        return id;
    }

    public static void restorePurchases(final Context context, final String[] keys) {
        // An empty key array returns early, since the placeholder list below always holds at least
        // one entry.
        if (keys.length == 0) {
            return;
        }
        // One placeholder per key: three keys give story_run_key IN(?, ?, ?).
        final StringBuilder sb = new StringBuilder("story_run_key IN(?");
        for (int i = 1; i < keys.length; ++i) {
            sb.append(", ?");
        }
        sb.append(")");
        final Cursor query = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, (String[])null, sb.toString(), keys, (String)null);
        if (query != null) {
            final PurchaseStore instance = PurchaseStore.getInstance(context);
            // Each matching row's purchase key is marked redeemed with the current time unless it
            // already is.
            while (query.moveToNext()) {
                final String purchaseKey = query.getString(query.getColumnIndex("in_app_purchase_key"));
                if (!instance.isRedeemed(purchaseKey)) {
                    instance.saveRedeemed(purchaseKey, true, System.currentTimeMillis());
                }
            }
            query.close();
            final String[] bundleKeys = getBundleKeys();
            // Bundle keys among the requested keys also get their bundle product ID marked
            // redeemed. Nothing is restored when the query yields no cursor.
            for (int j = 0; j < 2; ++j) {
                final String bundleKey = bundleKeys[j];
                for (final String key : keys) {
                    if (bundleKey.equals(key)) {
                        String purchaseKey;
                        if (bundleKey.equals("story_run_bundle_1")) {
                            purchaseKey = getBundle1Id(context);
                        }
                        else if (bundleKey.equals("story_run_bundle_2")) {
                            purchaseKey = getBundle2Id(context);
                        }
                        else {
                            final StringBuilder sb2 = new StringBuilder("story_run_key = ?");
                            final Cursor query2 = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, (String[])null, sb2.toString(), new String[] { bundleKey }, (String)null);
                            if (query2 != null && query2.moveToFirst()) {
                                purchaseKey = query2.getString(query2.getColumnIndex("in_app_purchase_key"));
                                query2.close();
                            }
                            else {
                                purchaseKey = null;
                            }
                        }
                        if (instance.isRedeemed(purchaseKey)) {
                            continue;
                        }
                        instance.saveRedeemed(purchaseKey, true, System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /**
     * Reverse of the product ID mapping: bundle IDs resolve without a query, others through the
     * in_app_purchase_key column; null when nothing matches.
     */
    public static String getStoryRunKeyForPurchase(final String purchaseKey, final Context context) {
        String storyRunKey = null;
        if (purchaseKey.equals(getBundle1Id(context))) {
            storyRunKey = "story_run_bundle_1";
        }
        else if (purchaseKey.equals(getBundle2Id(context))) {
            storyRunKey = "story_run_bundle_2";
        }
        else {
            final Cursor query = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, (String[])null, "in_app_purchase_key = ?", new String[] { purchaseKey }, (String)null);
            if (query != null) {
                if (query.moveToFirst()) {
                    storyRunKey = query.getString(query.getColumnIndex("story_run_key"));
                }
                query.close();
            }
        }
        return storyRunKey;
    }

    /**
     * Maps each story run _id to its key; returns null rather than an empty map when the query
     * yields no cursor.
     */
    private static HashMap<Integer, String> getStoryRunKeyMap(final Context context) {
        final HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
        HashMap<Integer, String> ret = null;
        final Cursor query = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, new String[] { "_id", "story_run_key" }, null, null, null);
        if (query != null) {
            while (query.moveToNext()) {
                hashMap.put(query.getInt(0), query.getString(1));
            }
            query.close();
            ret = hashMap;
        }
        return ret;
    }

    /**
     * Checks stop at the first true: the free-feature flag, a bundle entitlement covering the key,
     * then, only when checkPurchase is set, the run's own product; with checkPurchase false any
     * key is unlocked.
     */
    public static boolean isStoryRunUnlocked(final Context context, final String storyRunKey, final String purchaseKey, final boolean checkPurchase) {
        return ((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isFreeStoryRunningFeatureUnlocked() || (PurchaseStore.getInstance(context).isEntitled(getBundle1Id(context)) && Arrays.asList(StoryRunHelper.storyRunKeys).contains(storyRunKey)) || (PurchaseStore.getInstance(context).isEntitled(getBundle2Id(context)) && Arrays.asList(StoryRunHelper.allStoryRunKeys).contains(storyRunKey)) || !checkPurchase || PurchaseStore.getInstance(context).isEntitled(purchaseKey);
    }

    /**
     * Like isStoryRunUnlocked with the purchase always checked, but a null purchaseKey means the
     * run has no product and counts as accessible.
     */
    public static boolean isStoryRunAccessible(final String purchaseKey, final String storyRunKey, final Context context) {
        return ((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isFreeStoryRunningFeatureUnlocked() || purchaseKey == null || (PurchaseStore.getInstance(context).isEntitled(getBundle1Id(context)) && Arrays.asList(StoryRunHelper.storyRunKeys).contains(storyRunKey)) || (PurchaseStore.getInstance(context).isEntitled(getBundle2Id(context)) && Arrays.asList(StoryRunHelper.allStoryRunKeys).contains(storyRunKey)) || PurchaseStore.getInstance(context).isEntitled(purchaseKey);
    }

    /**
     * True when a purchase token is stored but PurchaseStore does not report it verified, either
     * for bundle 1 with a key in storyRunKeys or for purchaseKey itself with a key in
     * allStoryRunKeys. A null purchaseKey gives false before bundle 1 is looked at.
     */
    public static boolean isPurchasedViaBundle(final String purchaseKey, final String storyRunKey, final Context context) {
        if (purchaseKey == null) {
            return false;
        }
        final PurchaseStore instance = PurchaseStore.getInstance(context);
        final String bundle1Id = getBundle1Id(context);
        return (instance.getPurchaseToken(bundle1Id) != null && !instance.isVerified(bundle1Id) && Arrays.asList(StoryRunHelper.storyRunKeys).contains(storyRunKey)) || (instance.getPurchaseToken(purchaseKey) != null && !instance.isVerified(purchaseKey) && Arrays.asList(StoryRunHelper.allStoryRunKeys).contains(storyRunKey));
    }

    public static boolean hasAnyStoryRunPurchase(final Context context) {
        // Bundle purchases answer without touching the content provider.
        if (PurchaseStore.getInstance(context).isEntitled(getBundle1Id(context)) || isPurchasedViaBundle(getBundle1Id(context), "story_run_bundle_1", context) || PurchaseStore.getInstance(context).isEntitled(getBundle2Id(context)) || isPurchasedViaBundle(getBundle2Id(context), "story_run_bundle_2", context)) {
            return true;
        }
        final Cursor query = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, (String[])null, (String)null, (String[])null, (String)null);
        if (query == null) {
            return false;
        }
        // Otherwise every story run row is scanned until the first purchaseable one owned directly
        // or through isPurchasedViaBundle; a null cursor means no purchase.
        boolean found = false;
        while (query.moveToNext()) {
            final String purchaseKey = query.getString(query.getColumnIndex("in_app_purchase_key"));
            final String storyRunKey = query.getString(query.getColumnIndex("story_run_key"));
            // story runs that cannot be purchased are not counted
            final boolean notPurchaseable = query.getColumnIndex("purchaseable") != -1 && query.getInt(query.getColumnIndex("purchaseable")) == 0;
            if (!notPurchaseable && (PurchaseStore.getInstance(context).isEntitled(purchaseKey) || isPurchasedViaBundle(purchaseKey, storyRunKey, context))) {
                found = true;
                break;
            }
        }
        query.close();
        return found;
    }

    /**
     * Looks up drawable img_ plus the name; getIdentifier gives 0 when no such drawable exists.
     */
    public static int getImageResourceId(final Context context, final String name) {
        final String string = "img_" + name;
        return context.getResources().getIdentifier(string, "drawable", context.getPackageName());
    }

    /**
     * Audio path in app-private storage, e.g. story_run_fantasy_1_en.mp3; getDownloadedStatus
     * tests the same path.
     */
    public static File getStoryRunFile(final Context context, final String storyRunKey, final String language) {
        return new File(context.getFilesDir(), storyRunKey + "_" + language + ".mp3");
    }

    public static void showVerificationError(final Context context, final int errorCode, final FragmentManager fragmentManager) {
        // The fixed tag keeps a second error dialog from stacking on one already shown.
        if (fragmentManager.findFragmentByTag("verification-error") != null) {
            return;
        }
        String title = null;
        String message = null;
        // Error code -500 gets the no-server message; any other code is reported as an invalid
        // purchase.
        if (errorCode == -500) {
            title = context.getString(R.string.download_failed);
            message = context.getString(R.string.purchase_failed_no_server);
        }
        else {
            title = context.getString(R.string.purchase_failed);
            message = context.getString(R.string.purchase_failed_not_valid);
        }
        // commitAllowingStateLoss lets the dialog be added even after the host's state was saved.
        fragmentManager.beginTransaction().add(BaseDialogFragment.newInstance(0, title, message, context.getString(R.string.ok), null, true), "verification-error").commitAllowingStateLoss();
    }

    public static void resumeOrStartStoryRun(final BaseActivity activity, final int storyRunId, final long durationSeconds, final String storyRunTitle, final FragmentManager fragmentManager, final long progressMillis, final String language, final String audioFileName, final String storyRunKey) {
        final CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // Resume is offered only with more than 30 s played and more than 30 s left: for an 1800 s
        // run, progress 60000 ms asks, while 10000 ms or 1780000 ms start from zero without
        // asking.
        if (progressMillis > 30000L && progressMillis < 1000L * durationSeconds - 30000L) {
            final String string = activity.getString(R.string.resume_story_run, new Object[] { DateUtils.formatElapsedTime(progressMillis / 1000L) });
            final BaseDialogFragment dialog = BaseDialogFragment.newInstance(1, activity.getString(R.string.resume_story_run_title), string, activity.getString(R.string.resume), activity.getString(R.string.restart), true);
            dialog.setListener(new BaseDialogFragment.ConfirmDialogListener() {
                @Override
                public final void onNegativeButtonClick(final int dialogId) {
                    // Restart clears the stored progress for this run and language before starting
                    // at zero.
                    resetProgress(activity, storyRunId, language);
                    final CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
                    currentSessionViewModel.setActivity(activity);
                    currentSessionViewModel.setStoryRun(storyRunId, storyRunKey, durationSeconds * 1000L, 0L, storyRunTitle, language, audioFileName);
                    EventBus.getDefault().post(new OpenSessionScreenEvent(true, 6));
                }

                @Override
                public final void onPositiveButtonClick(final int dialogId) {
                    final CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
                    currentSessionViewModel.setActivity(activity);
                    // Resume passes the saved progress where the other paths pass 0.
                    currentSessionViewModel.setStoryRun(storyRunId, storyRunKey, durationSeconds * 1000L, progressMillis, storyRunTitle, language, audioFileName);
                    EventBus.getDefault().post(new OpenSessionScreenEvent(true, 6));
                }
            });
            dialog.show(fragmentManager, "resume");
        }
        else {
            currentSessionViewModel.setActivity(activity);
            currentSessionViewModel.setStoryRun(storyRunId, storyRunKey, durationSeconds * 1000L, 0L, storyRunTitle, language, audioFileName);
            EventBus.getDefault().post(new OpenSessionScreenEvent(true, 6));
        }
    }

    /**
     * Zeroes last_progress on the item rows for this run and language.
     */
    public static void resetProgress(final Context context, final int storyRunId, final String language) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("last_progress", 0);
        context.getContentResolver().update(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, contentValues, "story_run_id = ? AND language =? ", new String[] { String.valueOf(storyRunId), language });
    }

    /**
     * Writes selected_language on the single story run row addressed by its id in the URI.
     */
    public static void setSelectedLanguage(final Context context, final int storyRunId, final String language) {
        final Uri build = StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon().appendPath(String.valueOf(storyRunId)).build();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("selected_language", language);
        context.getContentResolver().update(build, contentValues, null, null);
    }

    /**
     * A run id becomes true once any of its languages has its audio file on disk; a true entry is
     * never rechecked. With en missing and then de present in cursor order, id 3 goes false, then
     * true.
     */
    public static HashMap<Integer, Boolean> getDownloadedStatus(final Context context) {
        final HashMap<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();
        final HashMap<Integer, String> storyRunKeyMap = getStoryRunKeyMap(context);
        final Cursor query = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, new String[] { "story_run_id", "language" }, null, null, null);
        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    final Integer storyRunId = query.getInt(0);
                    final String language = query.getString(1);
                    boolean downloaded;
                    if (hashMap.containsKey(storyRunId)) {
                        downloaded = hashMap.get(storyRunId);
                    }
                    else {
                        downloaded = false;
                    }
                    if (downloaded) {
                        continue;
                    }
                    hashMap.put(storyRunId, getStoryRunFile(context, storyRunKeyMap.get(storyRunId), language).exists());
                } while (query.moveToNext());
            }
            query.close();
        }
        return hashMap;
    }

    /**
     * Fills the notification texts for each download state, all titled story_run, and returns the
     * intent from AmazonDownload.createIntent with the download icon and the calling activity's
     * class; the intent is not started here.
     */
    public static Intent createDownloadIntent(final Activity activity) {
        final ProgressBarNotification.ProgressBarNotificationTexts progressBarNotificationTexts = new ProgressBarNotification.ProgressBarNotificationTexts();
        progressBarNotificationTexts.setProgressTitle(activity.getString(R.string.story_run));
        progressBarNotificationTexts.setProgressText(activity.getString(R.string.downloading));
        progressBarNotificationTexts.setCanceledTitle(activity.getString(R.string.story_run));
        progressBarNotificationTexts.setCanceledText(activity.getString(R.string.canceled));
        progressBarNotificationTexts.setFailedTitle(activity.getString(R.string.story_run));
        progressBarNotificationTexts.setFailedText(activity.getString(R.string.download_failed));
        progressBarNotificationTexts.setCompletedTitle(activity.getString(R.string.story_run));
        progressBarNotificationTexts.setCompletedText(activity.getString(R.string.download_complete));
        progressBarNotificationTexts.setNotEnoughSpaceText(activity.getString(R.string.not_enough_space_on_phone));
        return AmazonDownload.createIntent(activity, "YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY", "YOUR_S3_BUCKET_NAME", progressBarNotificationTexts, R.drawable.ic_action_download, activity.getClass());
    }

    public static void trackPurchase(final Context context, final String source, final String productId) {
        final PurchaseStore instance = PurchaseStore.getInstance(context);
        final String currency = instance.getPriceCurrency(productId);
        // Store prices are in micro-units: 2990000 gives 2.99.
        final double price = instance.getPriceMicros(productId) / 1000000.0;
        TrackingReporterProvider.getTrackingReporter2().reportPurchase(context, currency, price, productId, source);
        // The Apptimize event is sent only when the project configuration enables it.
        if (ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled()) {
            ApptimizeUtil.getInstance();
            ApptimizeUtil.sendEvent("story_run_purchased");
        }
        // The analytics event carries the story run key for the product, which is null for a
        // product with no matching row.
        AnalyticsTracker.getInstance().trackEvent(context, "click", getStoryRunKeyForPurchase(productId, context));
    }
}
