package com.dradatro.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;

import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.common.util.ByteEncoder;
import com.dradatro.android.util.StoryRunHelper;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Background service for trying to verify purchases of StoryRuns.
 * Performs a purchase check for StoryRuns and sends local broadcast with action "billing-verified" once the
 * purchase check has finished. The status extra of the intent is set to true, if purchase was fully
 * validated, false otherwise.
 *
 */
public class StoryRunningPurchaseService extends IntentService
{
    /**
     * Also used as the name of the worker thread.
     */
    protected static final String TAG = StoryRunningPurchaseService.class.getName();

    public StoryRunningPurchaseService()
    {
        super(TAG);
    }

    /**
     * Try to parse a price: the first whitespace separated token that parses to a positive value is returned.
     * If no token parses, the backup value is returned; if only non-positive values parse,
     * the last of them is returned.
     *
     * @param price  price String to convert
     * @param backup value to use when parsing does not work
     * @return parsed float value or backup
     */
    private static float parsePrice(final String price, float backup)
    {
        try
        {
            if (TextUtils.isEmpty(price))
            {
                return backup;
            }

            final String[] tokens = price.split("\\s+");

            // A decimal comma becomes a dot so the US symbols can parse it. For example, "4,99 €"
            // splits into "4,99" and "€", and "4.99" parses to 4.99, which is returned.
            final String backupCharIn = ",";
            final String backupCharOut = ".";

            DecimalFormat format = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
            for (String token : tokens)
            {
                final String prepared = token.trim().replace(backupCharIn.charAt(0), backupCharOut.charAt(0));
                try
                {
                    // The parse reads from the start of the token and may ignore trailing
                    // characters, so "4.99€" also yields 4.99.
                    backup = format.parse(prepared).floatValue();
                    if (backup > 0)
                    {
                        return backup;
                    }
                } catch (Exception e)
                {
                    // swallow this one and try next token
                }
            }
        } catch (Exception e)
        {
            // swallow and fallback
            Logger.warn(TAG, "Failed to parse price", e);
        }

        return backup;
    }

    /**
     * search for unverified StoryRuns and tries to verify them
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // All StoryRun models in database
        Cursor cursorStoryRuns = getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, StoryRunningFacade.StoryRunTable.PROJECTION, null, null, null);
        // if database not empty
        if (cursorStoryRuns != null && cursorStoryRuns.moveToFirst())
        {
            Context context = StoryRunningPurchaseService.this;
            PurchaseStore purchaseStore = PurchaseStore.getInstance(context);
            // keep track of how many purchase verification calls are issued
            int verificationRequestsSent = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

            String[] packages = StoryRunHelper.getBundleIds(context);

            // Only the first two bundle ids are checked. getBundleIds must return at least two
            // entries.
            final int packagesCount = 2;
            for (int i = 0; i < packagesCount; i++)
            {
                final String sku = packages[i];
                final String purchaseToken = purchaseStore.getPurchaseToken(sku);
                final String priceCurrency = purchaseStore.getPriceCurrency(sku);
                final long price64 = purchaseStore.getPriceMicros(sku);
                // The fallback is derived from micros. For example, 4990000 micros gives 4.99.
                final float price32 = parsePrice(purchaseStore.getPrice(sku), price64 / 1000000F);

                final String storyRunningKey = StoryRunHelper.getStoryRunKeyForPurchase(sku, context);

                if (sku != null && purchaseToken != null && !purchaseStore.isVerified(sku))
                {
                    // Only the first request of a run is sent forced. Later ones pass false.
                    boolean forced = verificationRequestsSent == 0;
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    purchaseStoryRun(storyRunningKey, sku, purchaseToken, priceCurrency, price32, calendar, forced);
                    verificationRequestsSent++;
                }
            }

            // loop through the database to verify all unverified StoryRun purchases
            do
            {
                // Both columns must be in the projection, or getColumnIndex returns -1.
                String key = cursorStoryRuns.getString(cursorStoryRuns.getColumnIndex("story_run_key"));
                String sku = cursorStoryRuns.getString(cursorStoryRuns.getColumnIndex("in_app_purchase_key"));

                final String purchaseToken = purchaseStore.getPurchaseToken(sku);
                final String priceCurrency = purchaseStore.getPriceCurrency(sku);
                final long price64 = purchaseStore.getPriceMicros(sku);
                final float price32 = parsePrice(purchaseStore.getPrice(sku), price64 / 1000000F);

                if (sku != null && purchaseToken != null && !purchaseStore.isVerified(sku))
                {
                    boolean forced = verificationRequestsSent == 0;
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    purchaseStoryRun(key, sku, purchaseToken, priceCurrency, price32, calendar, forced);
                    verificationRequestsSent++;
                }
            }
            while (cursorStoryRuns.moveToNext());
            // So if no any verification request sent, notify whoever listen with verification result false
            if (verificationRequestsSent == 0)
            {
                Intent notifyIntent = new Intent();
                notifyIntent.setAction("billing-verified");
                notifyIntent.putExtra("status", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
            }

            cursorStoryRuns.close();
        }
    }

    /**
     * call webservice to verify purchased StoryRun
     *
     * @param storyRunKey key of that StoryRun
     * @param sku         stock keeping unit identifying the StoryRun purchase
     * @param receipt     purchase token of the purchase
     * @param calendar    time of the request
     */
    private void purchaseStoryRun(final String storyRunKey, final String sku, String receipt, String priceCurrencyCode, float priceAmount, Calendar calendar,
                                  final boolean forced)
    {
        Logger.debug(TAG, "purchaseStoryRun, storyRunKey " + storyRunKey + ", sku: " + sku);
        String purchaseToken = "";

        try
        {
            // If encoding failed, an empty token would still be sent.
            purchaseToken = ByteEncoder.encode(receipt.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            Logger.error(TAG, "purchaseStoryRun, Failed to encode purchaseToken", e);
        }

        WebserviceCallback webserviceCallback = new WebserviceCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, Object dataObject)
            {
                Logger.debug(TAG, "purchaseStoryRun, status " + httpStatusCode);
                if (httpStatusCode == 200 && dataObject != null && dataObject instanceof PurchaseStoryRunResponse)
                {
                    PurchaseStoryRunResponse purchaseStoryRunResponse = (PurchaseStoryRunResponse) dataObject;
                    int result = purchaseStoryRunResponse.getStatus();
                    // Status 0 means verified. Any other status is stored as unverified and also
                    // returned in the verificationResult extra.
                    boolean verificationResult = result == 0;
                    PurchaseStore.getInstance(StoryRunningPurchaseService.this).saveVerified(sku, verificationResult, System.currentTimeMillis());

                    final Intent intent = new Intent();
                    intent.setAction("billing-verified");
                    intent.putExtra("status", verificationResult);
                    intent.putExtra("sku", sku);
                    if (!verificationResult)
                    {
                        intent.putExtra("verificationResult", result);
                    }
                    LocalBroadcastManager.getInstance(StoryRunningPurchaseService.this).sendBroadcast(intent);

                }
                else
                {
                    // A non-200 code or an unexpected body is reported through onError, with the
                    // HTTP code as verificationResult.
                    onError(httpStatusCode, null, null);
                }
            }

            @Override
            public void onError(int statusCode, Exception exception, String errorMessage)
            {
                Logger.error(TAG, "purchaseStoryRun, purchaseStoryRun:: onError!", exception);
                final Intent intent = new Intent();
                intent.setAction("billing-verified");
                intent.putExtra("status", false);
                intent.putExtra("sku", sku);
                intent.putExtra("verificationResult", statusCode);
                LocalBroadcastManager.getInstance(StoryRunningPurchaseService.this).sendBroadcast(intent);

            }
        };

        Webservice.verifyStoryRunPurchase(forced, PromoRequestBuilder.createStoryRunPurchaseRequest(storyRunKey, purchaseToken, priceCurrencyCode, priceAmount, calendar.getTime()), webserviceCallback);
    }
}
