/*
 * Reports sport activities, in-app purchases and purchase revenue to Google Analytics through the
 * inherited tracker. Each reporting method first checks ensureTrackerReady, then either hands the
 * event to trackDuration or sends hits on the inherited tracker field. trackMetric derives a
 * product name and SKU from the SKU string and converts the micro price. It can show a toast, then
 * logs, then sends a transaction hit followed by an item hit.
 */
package com.dradatro.android.util.analytics;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.dradatro.android.common.util.analytics.AnalyticsTracker;
import com.dradatro.android.common.util.Logger;

import java.util.Map;

public final class GoogleAnalyticsTracker extends AnalyticsTracker implements EventTracker {
    public GoogleAnalyticsTracker(Context context) {
    }

    @Override
    public final void trackSportActivity(Context context, final String sportType, final String message) {
        Logger.LogFacade.debug("Report Sport Activity ", sportType + " : " + message);
        if (ensureTrackerReady(context)) {
            // Sport activities pass 0L as the last trackDuration argument, while purchases below
            // pass null.
            trackDuration(context, "sport_activity", sportType, message, 0L);
        }
    }

    @Override
    public final void trackInAppPurchase(Context context, final String sportType, final String message) {
        if (ensureTrackerReady(context)) {
            trackDuration(context, "inapp_purchase", sportType, message, null);
        }
    }

    @Override
    public final void trackMetric(Context context, String currencyCode, double price, String skuDetails, String orderId) {
        // The superclass handling runs before this class builds its own hits. skuDetails is read
        // without a null check, so it must be non-null.
        super.trackMetric(context, currencyCode, price, skuDetails, orderId);
        String sku;
        String productName;
        String category = "iap.android";

        // The pro2 prefix also starts with the shorter prefix, so it must be tested first.
        // Example: "com.dradatro.android.x" yields productName "x" after skipping 22 characters.
        if (skuDetails.startsWith("com.dradatro.android.pro2")) {
            sku = "dradatroPRO_" + skuDetails.substring(27);
            productName = skuDetails.substring(27);
        } else if (skuDetails.startsWith("com.dradatro.android")) {
            sku = "dradatroLite_" + skuDetails.substring(22);
            productName = skuDetails.substring(22);
        } else {
            productName = "invalid_package";
            sku = "dradatro_" + productName;
        }

        // price is given in micros
        final double valueInDouble = price / 1E06;
        // The message carries the converted value, so a price of 1990000 micros shows as 1.99.
        final String message = "purchase: currencyCode: " + currencyCode + " price: " + valueInDouble + " sku: " + sku + " productName: " + productName
                + " category: " + category + " transactionId: " + orderId;
        // Any exception while showing the toast is caught and ignored, so logging and sending
        // still run.
        if (toastEnabled) {
            try {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } catch (Exception ex) {

            }
        }
        Logger.LogFacade.debug("DradatroTracker", message);
        // With a null context nothing is sent, but the toast attempt and the log line have already
        // run.
        if (context != null && ensureTrackerReady(context)) {
            // The transaction hit puts the whole revenue on one unit's price, with zero tax and
            // zero shipping.
            final Map<String, String> trackMetricHit = new HitBuilders
                    .TransactionBuilder()
                    .setTransactionId(orderId)
                    .setAffiliation(category)
                    .setRevenue(1 * valueInDouble)
                    .setTax(0)
                    .setShipping(0)
                    .setCurrencyCode(currencyCode)
                    .build();

            // The item hit reuses the transaction id from the hit above, which ties this single
            // item to that transaction.
            final Map<String, String> trackItemMetricWithLevelHit = new HitBuilders
                    .ItemBuilder()
                    .setTransactionId(orderId)
                    .setName(productName)
                    .setSku(sku)
                    .setCategory(category)
                    .setPrice(valueInDouble)
                    .setQuantity(1)
                    .setCurrencyCode(currencyCode)
                    .build();

            // The transaction hit is sent before its item hit.
            tracker.send(trackMetricHit);
            tracker.send(trackItemMetricWithLevelHit);
        }
    }
}
