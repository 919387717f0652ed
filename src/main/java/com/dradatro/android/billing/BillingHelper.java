/*
 * BillingHelper runs in-app billing through IabHelper and keeps PurchaseStore in line with what
 * the billing service reports. start creates the helper and begins setup. A successful setup calls
 * refreshInventory, which opens setupLatch and may query the inventory asynchronously.
 * onQueryInventoryFinished then compares each configured sku with local state, saves prices and
 * tokens, and sends local "billing-update" and "billing-prices" broadcasts. The purchase, query
 * and consume methods wait on setupLatch with a timeout. The activity must forward its results to
 * onActivityResult, and dispose clears started and closes the latch so that late callbacks and
 * calls do nothing.
 */
package com.dradatro.android.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ConditionVariable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.jberkel.pay.me.IabException;
import com.github.jberkel.pay.me.IabHelper;
import com.github.jberkel.pay.me.IabResult;
import com.github.jberkel.pay.me.Response;
import com.github.jberkel.pay.me.listener.OnIabPurchaseFinishedListener;
import com.github.jberkel.pay.me.listener.OnIabSetupFinishedListener;
import com.github.jberkel.pay.me.listener.QueryInventoryFinishedListener;
import com.github.jberkel.pay.me.model.Inventory;
import com.github.jberkel.pay.me.model.ItemType;
import com.github.jberkel.pay.me.model.Purchase;
import com.github.jberkel.pay.me.model.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Wraps IabHelper, keeps the local PurchaseStore in sync with the inventory
 * and broadcasts billing updates.
 */
public final class BillingHelper implements OnIabPurchaseFinishedListener, OnIabSetupFinishedListener, QueryInventoryFinishedListener {
    private static final String TAG = "BillingHelper";
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult forwards only results carrying
     * this code to the helper.
     */
    private static final int RC_REQUEST = 112;
    private final String[] skus;
    private final String[] subscriptionSkus;
    private final String publicKey;
    private final boolean debugLogging;
    private IabHelper helper;
    /**
     * Set by start and cleared by dispose; every IAB callback returns early while it is false.
     */
    private volatile boolean started = false;
    /**
     * Opened only in refreshInventory and closed in dispose, so it marks whether setup has
     * succeeded since the last dispose.
     */
    private volatile ConditionVariable setupLatch;
    private Context appContext;
    private boolean receiverRegistered = false;
    /**
     * When false, refreshInventory only opens the latch and no asynchronous inventory query is
     * issued.
     */
    private boolean queryOnSetup;

    /**
     * Refreshes the inventory once the network becomes available again.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Starts true, so the first connected broadcast runs refreshInventory; after that a
        // refresh needs an offline broadcast to reset the flag.
        private boolean needsReconnect = true;

        public final void onReceive(Context context, Intent intent) {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conman != null) {
                NetworkInfo aNet = conman.getActiveNetworkInfo();
                if (aNet != null && aNet.isConnected()) {
                    // device is now online
                    if (needsReconnect && !helper.isAsyncInProgress()) {
                        refreshInventory();
                        needsReconnect = false;
                    }
                } else {
                    // device is now offline
                    needsReconnect = true;
                }
            }
        }
    };

    public BillingHelper(final String[] skus, final String[] subscriptionSkus, String publicKey, boolean debugLogging, boolean queryOnSetup) {
        this.skus = skus;
        this.subscriptionSkus = subscriptionSkus;
        this.publicKey = publicKey;
        this.debugLogging = debugLogging;
        // The latch starts closed, so blocking calls time out until refreshInventory opens it.
        this.setupLatch = new ConditionVariable(false);
        this.queryOnSetup = queryOnSetup;
    }

    public BillingHelper(final String[] skus, String publicKey, boolean debugLogging, boolean queryOnSetup) {
        this(skus, null, publicKey, debugLogging, queryOnSetup);
    }

    public BillingHelper(final String[] skus, String publicKey, boolean debugLogging) {
        this(skus, publicKey, debugLogging, true);
    }

    public final boolean launchPurchase(Activity activity, final String sku) {
        // "RunAndRun" is also the payload used as a fallback in the inventory and purchase
        // callbacks.
        return launchPurchase(activity, sku, "RunAndRun");
    }

    public final boolean launchPurchase(Activity activity, final String sku, String developerPayload) {
        return launchPurchase(activity, sku, developerPayload, false);
    }

    public final boolean launchPurchase(Activity activity, final String sku, String developerPayload, boolean isSubscription) {
        // give the setup latch at most a hundred milliseconds to open
        boolean ready = setupLatch.block(100);
        try {
            if (ready) {
                final ItemType type = isSubscription ? ItemType.SUBS : ItemType.INAPP;
                helper.launchPurchaseFlow(activity, sku, type, RC_REQUEST, this, developerPayload);
                // Returns true only if the helper is still not disposed after the flow was
                // launched; any exception leads to false.
                if (!helper.isDisposed()) {
                    // check it hasn't already been disposed
                    return true;
                }
            }
        } catch (Exception e) {
            if (debugLogging) e.printStackTrace();
        }
        return false;
    }

    public final void start(Context context) {
        // The application context is kept for registering the receiver, for PurchaseStore and for
        // local broadcasts after the calling component is gone.
        appContext = context.getApplicationContext();
        started = true;
        helper = new IabHelper(context, publicKey);
        helper.enableDebugLogging(debugLogging);
        // Setup finishes asynchronously in onIabSetupFinished.
        helper.startSetup(this);
    }

    public final void dispose() {
        // started is cleared first so that callbacks arriving during or after disposal are
        // ignored.
        started = false;
        setupLatch.close();
        if (helper != null) helper.dispose();
        if (receiverRegistered) {
            appContext.unregisterReceiver(connectivityReceiver);
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped silently unless the request code matches, the helper is started and
        // the latch opens within 100 ms.
        if (requestCode == RC_REQUEST && started && setupLatch.block(100)) {
            try {
                helper.handleActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                if (debugLogging) {
                    Log.e(TAG, "BillingHelper::onActivityResult failed", e);
                }
            }
        }
    }

    /**
     * startSetup() callback to confirm if setup was successful.
     */
    public final void onIabSetupFinished(IabResult result) {
        if (started) {
            if (result != null && result.isSuccess()) {
                // If setup was successful, then query inventory.
                refreshInventory();
            } else if (helper != null) {
                // If setup was unsuccessful, dispose the helper.
                helper.dispose();
            }
            // The receiver is registered whether setup succeeded or not.
            appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    /**
     * Queries the IAB inventory for available skus, which starts the onQueryInventoryFinished(...)
     * callback as soon as the information is fetched. If a setup is successful this method is automatically called.
     */
    public final void refreshInventory() {
        // The latch opens on every call, including calls from the connectivity receiver.
        setupLatch.open();
        if (queryOnSetup) {
            try {
                // The query gets whichever sku lists are non-null; if both are null, no query and
                // no callback happen.
                if (skus != null && subscriptionSkus != null) {
                    helper.queryInventoryAsync(true, Arrays.asList(skus), Arrays.asList(subscriptionSkus), this);
                } else if (skus != null) {
                    helper.queryInventoryAsync(true, Arrays.asList(skus), null, this);
                } else if (subscriptionSkus != null) {
                    helper.queryInventoryAsync(true, null, Arrays.asList(subscriptionSkus), this);
                }
            } catch (Exception e) {
                if (debugLogging) {
                    Log.e(TAG, "BillingHelper::queryInventoryAsync failed", e);
                }
            }
        }
    }

    /**
     * overrides the onQueryInventoryFinished(...) callback method from the QueryInventoryFinishedListener interface.
     */
    public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (started) {
            if (result != null && result.isSuccess() && inventory != null) {
                // collect all known skus
                ArrayList<String> allSkus = new ArrayList<String>();
                if (skus != null) {
                    allSkus.addAll(Arrays.asList(skus));
                }
                if (subscriptionSkus != null) {
                    allSkus.addAll(Arrays.asList(subscriptionSkus));
                }
                PurchaseStore local = PurchaseStore.getInstance(appContext);
                boolean pricesChanged = false;
                // Example: a sku owned on the server whose local purchased flag is false gives
                // newPurchase true and oldPurchase false, so it is saved and an update with
                // updatePurchase true is broadcast.
                for (String sku : allSkus) {
                    Purchase p = inventory.getPurchase(sku);
                    boolean newPurchase = p != null && p.getState() == Purchase.State.PURCHASED;
                    // This reads the "iap.purchased." flag, which saveVerified writes and
                    // savePurchase does not.
                    boolean oldPurchase = local.isPurchased(sku);

                    String purchaseToken = p != null ? p.getToken() : null;
                    // With no server purchase, the broadcast still carries the default payload
                    // "RunAndRun".
                    String purchaseDevPayload = p != null ? p.getDeveloperPayload() : "RunAndRun";
                    String purchaseOrderId = p != null ? p.getOrderId() : null;
                    SkuDetails details = inventory.getSkuDetails(sku);
                    if (details != null) {
                        local.savePrice(sku, details.getPrice(), details.getPriceCurrencyCode(), details.getPriceAmountMicros());
                        // A single sku that is not purchased but has details is enough to send
                        // "billing-prices" once after the loop.
                        if (!newPurchase) {
                            // a price for an item not yet purchased is available
                            pricesChanged = true;
                        }
                    }
                    // A token from the server overwrites the stored purchase. With no token, a
                    // locally stored token triggers clearPurchase, which also removes the verified
                    // and redeemed entries.
                    if (purchaseToken != null) {
                        // store the new state of this purchase
                        local.savePurchase(sku, p.getPurchaseTime(), getTimezoneOffsetSeconds(), purchaseToken, purchaseDevPayload,
                                purchaseOrderId);
                    } else if (local.getPurchaseToken(sku) != null) {
                        // clear local state when server has no matching entry remaining
                        local.clearPurchase(sku);
                    }

                    // A broadcast goes out only when the owned state differs from the local flag,
                    // so repeated refreshes stay silent.
                    if (oldPurchase != newPurchase) {
                        // notify listeners that this purchase has been changed
                        Intent intent = new Intent("billing-update");
                        intent.putExtra("updatePurchase", newPurchase);
                        intent.putExtra("sku", sku);
                        intent.putExtra("developerPayload", purchaseDevPayload);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                    }
                }

                if (pricesChanged) {
                    Intent intent = new Intent("billing-prices");
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Queries the inventory and publishes it directly. Callback for the inventory
     * operation is skipped. Use this method sparingly because it blocks the current thread.
     */
    public final void queryInventorySync() {
        // Waits up to 3 seconds for setup, then queries on the calling thread. The result goes
        // through onQueryInventoryFinished with an OK result, so the same saving and broadcasts
        // happen.
        if (setupLatch.block(3000)) {
            try {
                Inventory inv = helper.queryInventory(
                        true,
                        skus != null ? Arrays.asList(skus) : null,
                        subscriptionSkus != null ? Arrays.asList(subscriptionSkus) : null);
                onQueryInventoryFinished(new IabResult(Response.OK), inv);
            } catch (IabException e) {
                Log.e(TAG, "BillingHelper::queryInventory (synchronous) failed: ", e);
            }
        }
    }

    /**
     * Consumes a purchase if it is currently owned. Blocks the current thread.
     *
     * @param sku The item to consume, which is currently owned.
     */
    public final void consumePurchase(String sku) {
        if (setupLatch.block(3000)) {
            try {
                // Only the in-app sku list is queried, so a subscription sku is never found here
                // and is not consumed.
                Inventory inv = helper.queryInventory(true, Arrays.asList(skus), null);

                // find the item we look for
                Purchase p = inv.getPurchase(sku);
                if (p != null && p.getState() == Purchase.State.PURCHASED) {
                    // consume it immediately to remove it from the service
                    helper.consume(p);
                }
            } catch (IabException e) {
                Log.e(TAG, "BillingHelper::consumePurchase failed: ", e);
            }
        }
    }

    /**
     * overrides the onIabPurchaseFinished(...) callback method from the OnIabPurchaseFinishedListener interface.
     */
    public final void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (started) {
            // Only non-null is checked, not success, so a purchase in any state is saved; the
            // broadcast below needs the PURCHASED state.
            if (result != null && info != null) {
                String sku = info.getSku();
                String token = info.getToken();
                String devPayload = info.getDeveloperPayload() != null ? info.getDeveloperPayload() : "RunAndRun";
                String orderId = info.getOrderId();
                boolean valid = info.getState() == Purchase.State.PURCHASED;

                PurchaseStore local = PurchaseStore.getInstance(appContext);
                // store the result of this purchase locally
                local.savePurchase(sku, info.getPurchaseTime(), getTimezoneOffsetSeconds(), token, devPayload, orderId);

                if (valid) {
                    // notify listeners of this new purchase
                    Intent intent = new Intent("billing-update");
                    // The key "newPurchase" differs from the "updatePurchase" key used after
                    // inventory queries, so listeners can tell the two paths apart.
                    intent.putExtra("newPurchase", true);
                    intent.putExtra("sku", sku);
                    intent.putExtra("developerPayload", devPayload);
                    intent.putExtra("orderId", orderId);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
            }
        }
    }

    private static int getTimezoneOffsetSeconds() {
        // The raw offset leaves out daylight saving; milliseconds become seconds, for example
        // 7200000 ms for UTC+2 gives 7200.
        return new GregorianCalendar().getTimeZone().getRawOffset() / 1000;
    }

    /**
     * @return true when the BillingHelper is ready and the billing service functions.
     */
    public final boolean isReady() {
        // Waits up to 100 ms on the latch before checking started; after dispose the latch is
        // closed, so this returns false.
        return setupLatch.block(100) && started;
    }
}
