/*
 * Singleton analytics tracker for the gold screens, built on AnalyticsTracker. Each conversion and
 * click method checks ensureTrackerReady and then sends a trackDuration event with a fixed event
 * name, the given labels and a value of 0. trackMetric reports a purchase as an analytics
 * transaction plus one item, shows it in a debug toast and the log, and can also send an
 * experiment event.
 */
package com.dradatro.android.gold.navigation;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.analytics.AnalyticsTracker;
import com.dradatro.android.common.util.analytics.ApptimizeUtil;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.gold.manager.GoldState;

import java.util.Map;

public class GoldTracker extends AnalyticsTracker {
    private static final String TAG = GoldTracker.class.getSimpleName();
    private static GoldTracker instance;

    /**
     * Creates the instance on first use; the context passed to later calls does not change which
     * instance is returned.
     */
    public static GoldTracker getInstance(Context context) {
        if (instance == null) {
            instance = new GoldTracker(context);
        }

        return instance;
    }

    private GoldTracker(Context context) {
    }

    public final void trackPageConversion(Context context, String source, String targetPageName) {
        if (this.ensureTrackerReady(context)) {
            Long value = Long.valueOf(0);
            this.trackDuration(context, "inapp_gold_page_conversion", source, targetPageName, value);
        }
    }

    public final void trackConversionTrigger(Context context, String triggerName) {
        // Counted only for users who are not gold yet. The second label is "yes" or "no", from
        // isNewGoldUser.
        if (!GoldState.getInstance().isGoldUser() && this.ensureTrackerReady(context)) {
            Long value = Long.valueOf(0);
            String isNew = GoldState.getInstance().isNewGoldUser() ? "yes" : "no";
            this.trackDuration(context, "inapp_gold_conversion_trigger", triggerName, isNew, value);
        }
    }

    @Override
    public final void trackMetric(Context context, String currencyCode, double price, String sku, String transactionId) {
        super.trackMetric(context, currencyCode, price, sku, transactionId);
        ApplicationStatus.getInstance().getProjectConfiguration().isPro();
        // Strip the "<package>." prefix from the sku to get the product name.
        String packageName = context.getPackageName();
        String productName;
        // The + 1 skips the dot after the package name. With package "com.example.app" and sku
        // "com.example.app.gold_1month", productName is "gold_1month". A sku without that prefix
        // is used unchanged.
        if (sku.startsWith(packageName)) {
            productName = sku.substring(packageName.length() + 1);
        } else {
            productName = sku;
        }

        String appPackageName = context.getPackageName();
        String fullSku;
        // The prefix is replaced by the target app branch, then "PRO" or "Lite", then an
        // underscore. For example, branch "B" in a non-pro build gives "BLite_gold_1month".
        if (sku.startsWith(appPackageName)) {
            fullSku = ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch()
                    + (ApplicationStatus.getInstance().getProjectConfiguration().isPro() ? "PRO" : "Lite") + "_"
                    + sku.substring(appPackageName.length() + 1);
        } else {
            fullSku = sku;
        }

        String message = "purchase: currencyCode: " + currencyCode + " price: " + price + " sku: " + fullSku
                + " productName: " + productName + " category: iap.android transactionId: " + transactionId;
        this.showDebugToast(context, message);
        Logger.debug(TAG, message);
        if (context != null && this.ensureTrackerReady(context)) {
            // Revenue equals the price, and tax and shipping are zero. The item carries the same
            // transaction id, quantity 1 and category "iap.android". The transaction hit is sent
            // before the item hit.
            Map<String, String> transaction = (new HitBuilders.TransactionBuilder()).setTransactionId(transactionId).setAffiliation("iap.android").setRevenue(1.0D * price).setTax(0.0D).setShipping(0.0D).setCurrencyCode(currencyCode).build();
            Map<String, String> item = (new HitBuilders.ItemBuilder()).setTransactionId(transactionId).setName(productName).setSku(fullSku).setCategory("iap.android").setPrice(price).setQuantity(1L).setCurrencyCode(currencyCode).build();
            this.tracker.send(transaction);
            this.tracker.send(item);
        }

        if (ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled()) {
            // A sku containing "_1month" counts as a monthly purchase; every other sku is reported
            // as the twelve-month event.
            String product = sku.contains("_1month") ? "premium_purchased_1m" : "premium_purchased_12m";
            ApptimizeUtil.getInstance();
            ApptimizeUtil.sendEvent(product);
        }

    }

    public final void trackPremiumClick(Context context, String source, String clickTarget) {
        if (this.ensureTrackerReady(context)) {
            Long value = Long.valueOf(0);
            this.trackDuration(context, "inapp_premium_conversion_click", source, clickTarget, value);
        }
    }
}
