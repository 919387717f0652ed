/*
 * Runs on the IntentService worker thread. For each gold SKU with a stored token that is not yet
 * marked verified, it posts GoldPurchasedEvent and sends the encoded token, a timestamp, a
 * verification value and, when known, the price. Each request waits on a ConditionVariable, so the
 * intent is handled only after every answer. Success marks the SKU verified and updates GoldState.
 */
package com.dradatro.android.gold.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ConditionVariable;

import at.dradatro.server.comm.resources.data.user.PurchaseSubscriptionRequest;
import at.dradatro.server.comm.resources.data.user.PurchaseSubscriptionResponse;

import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.util.ByteEncoder;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.events.GoldPurchaseVerificationDoneEvent;
import com.dradatro.android.gold.events.GoldPurchasedEvent;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.webservice.RequestHandler;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * Checks with the server the gold purchases that the store reported but that are not verified
 * yet, one after another. Gold is granted only when the server recorded the subscription; the
 * result (the answer's HTTP status, -500 without an answer) is posted sticky for the gold screen.
 */
public class GoldPurchaseService extends IntentService {
    /**
     * True while a gold screen is open; it shows the verification progress and result.
     */
    public static volatile boolean goldFragmentOpen = false;

    public GoldPurchaseService() {
        super("GoldPurchaseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PurchaseStore store = PurchaseStore.getInstance(this);
        for (String sku : GoldProvider.getAllGoldSkus2()) {
            // A SKU without a token was never bought, and a verified one is skipped, so a repeated
            // intent sends nothing again for it.
            if (store.getPurchaseToken(sku) != null && !store.isVerified(sku)) {
                EventBus.getDefault().post(new GoldPurchasedEvent());
                verify(store, sku);
            }
        }
    }

    private void verify(final PurchaseStore store, final String sku) {
        final Date now = new Date();
        // The token is turned into UTF-8 bytes and encoded with ByteEncoder; the same encoded
        // token also goes into the verification value.
        final String token = ByteEncoder.encode(store.getPurchaseToken(sku).getBytes(StandardCharsets.UTF_8));
        final PurchaseSubscriptionRequest purchase = new PurchaseSubscriptionRequest();
        purchase.setSku(sku);
        purchase.setPurchaseToken(token);
        // The same now is used for the timestamp and the verification value, so the two agree.
        purchase.setPurchaseTimestamp(Webservice.getPurchaseTimestamp(now));
        purchase.setPurchaseVerification(Webservice.getPurchaseVerification(now, token));
        // The price is sent only when a currency and a positive amount are both stored; micros
        // divide by one million, so 4990000 becomes about 4.99.
        if (store.getPriceCurrency(sku) != null && store.getPriceMicros(sku) > 0) {
            purchase.setPrice(store.getPriceMicros(sku) / 1000000F);
            purchase.setCurrency(store.getPriceCurrency(sku));
        }
        // Starts closed; either callback opens it, which releases the block() below.
        final ConditionVariable done = new ConditionVariable(false);
        Webservice.verifySubscriptionPurchase(true, new RequestHandler<PurchaseSubscriptionRequest, PurchaseSubscriptionResponse>() {
            @Override
            public PurchaseSubscriptionRequest createRequest(Object... params) {
                return purchase;
            }

            @Override
            public PurchaseSubscriptionResponse parseResponse(String response) {
                return new Gson().fromJson(response, PurchaseSubscriptionResponse.class);
            }
        }, new WebserviceCallback() {
            @Override
            public void onSuccess(int status, Object response) {
                PurchaseSubscriptionResponse answer = (PurchaseSubscriptionResponse) response;
                store.saveVerified(sku, true, System.currentTimeMillis());
                GoldState.getInstance().subscription.set(answer == null ? null : answer.getSubscription());
                // Read before setGoldUser(true): a user who was not gold becomes a new gold user,
                // while one who already was does not.
                GoldState.getInstance().setNewGoldUser(!GoldState.getInstance().isGoldUser());
                GoldState.getInstance().setGoldUser(true);
                // Sticky, so a gold screen subscribing later still receives the last result.
                EventBus.getDefault().postSticky(new GoldPurchaseVerificationDoneEvent(status));
                done.open();
            }

            @Override
            public void onError(int status, Exception e, String response) {
                // The SKU is not marked verified here, so the next intent sends it again.
                LogFacade.error("Gold", "gold purchase of " + sku + " not verified: " + status, e);
                EventBus.getDefault().postSticky(new GoldPurchaseVerificationDoneEvent(status));
                done.open();
            }
        });
        // Waits without a timeout until onSuccess or onError has run, keeping the checks strictly
        // one at a time.
        done.block();
    }
}
