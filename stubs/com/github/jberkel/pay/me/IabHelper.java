// Stand-in for jberkel pay-me (Play in-app billing, not served): the helper the app's
// BillingHelper drives. It asks a BillingService, which answers unpaid unless another one is set.
package com.github.jberkel.pay.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.github.jberkel.pay.me.listener.OnIabPurchaseFinishedListener;
import com.github.jberkel.pay.me.listener.OnIabSetupFinishedListener;
import com.github.jberkel.pay.me.listener.QueryInventoryFinishedListener;
import com.github.jberkel.pay.me.model.Inventory;
import com.github.jberkel.pay.me.model.ItemType;
import com.github.jberkel.pay.me.model.Purchase;

import java.util.List;

public class IabHelper {
    private static volatile BillingService service = BillingService.UNPAID;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private volatile boolean disposed;
    private volatile boolean asyncInProgress;

    /**
     * Context and public key are ignored, so no purchase signature is checked; the library keeps
     * the key to verify signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** The store the helpers ask from now on. */
    public static void setBillingService(BillingService billingService) {
        service = billingService != null ? billingService : BillingService.UNPAID;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        final IabResult result;
        if (service.isBillingSupported(ItemType.INAPP)) {
            setupDone = true;
            result = new IabResult(Response.OK, "Setup successful.");
        } else {
            result = new IabResult(Response.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        // the store answers at once
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void launchPurchaseFlow(Activity activity, String sku, ItemType itemType, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        checkSetupDone();
        IabResult result;
        Purchase purchase = null;
        try {
            // The store answers at once and the listener is called from here, where the library
            // starts the store's purchase screen and reports through handleActivityResult.
            purchase = service.buy(sku, itemType, extraData);
            result = new IabResult(Response.OK, "Success");
        } catch (IabException e) {
            result = e.getResult();
        }
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, since launchPurchaseFlow starts no activity.
        return false;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus, List<String> moreSubsSkus) throws IabException {
        checkSetupDone();
        // querySkuDetails is ignored: the service is handed both lists and decides itself what
        // details to return.
        return service.getInventory(moreSkus, moreSubsSkus);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone();
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(Response.OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus, moreSubsSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                asyncInProgress = false;
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    });
                }
            }
        }, "IabHelper-query").start();
    }

    public void consume(Purchase purchase) throws IabException {
        checkSetupDone();
        service.consume(purchase);
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }
}
