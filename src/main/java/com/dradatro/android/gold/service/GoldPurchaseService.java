package com.dradatro.android.gold.service;

import android.app.IntentService;
import android.content.Intent;

import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.events.GoldPurchaseVerificationDoneEvent;
import com.dradatro.android.gold.events.GoldPurchasedEvent;
import com.dradatro.android.webservice.Webservice;

import de.greenrobot.event.EventBus;

/**
 * Checks the gold purchases that the store reported but that are not verified yet. Gold is
 * granted only by the server's verification; the app's server offers no call for gold
 * subscriptions, so the check ends without an answer and the purchase stays unverified.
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
            if (store.getPurchaseToken(sku) != null && !store.isVerified(sku)) {
                EventBus.getDefault().post(new GoldPurchasedEvent());
                EventBus.getDefault().postSticky(new GoldPurchaseVerificationDoneEvent(Webservice.STATUS_NO_CONNECTION));
            }
        }
    }
}
