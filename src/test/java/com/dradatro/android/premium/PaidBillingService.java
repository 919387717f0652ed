/*
 * Provides a BillingService for tests that sells any SKU at once and remembers each sale in a map
 * keyed by SKU. buy records a purchase there, getInventory reports it back next to fixed price
 * details for every requested SKU, and consume removes it so the SKU can be bought again. The
 * three methods that touch the map synchronize on the instance, so a test thread and the billing
 * helper's calls see the same purchases.
 */
package com.dradatro.android.premium;

import com.github.jberkel.pay.me.BillingService;
import com.github.jberkel.pay.me.IabException;
import com.github.jberkel.pay.me.IabResult;
import com.github.jberkel.pay.me.Response;
import com.github.jberkel.pay.me.model.Inventory;
import com.github.jberkel.pay.me.model.ItemType;
import com.github.jberkel.pay.me.model.Purchase;
import com.github.jberkel.pay.me.model.SkuDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A store that takes every payment: what tests set in place of the unpaid billing stand-in.
 */
final class PaidBillingService implements BillingService {
    /**
     * Package-visible so a test can clear it and make the store forget its sales; buy refuses a
     * SKU already present, so each SKU holds at most one purchase.
     */
    final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    /**
     * Incremented before use, so the first order id is "order-1", the second "order-2".
     */
    private int orders;

    @Override
    public boolean isBillingSupported(ItemType type) {
        return true;
    }

    @Override
    public synchronized Inventory getInventory(List<String> skus, List<String> subscriptionSkus) {
        Inventory inventory = new Inventory();
        // Both lists are handled alike and a null list is skipped; each SKU is described with the
        // same price, where the micro amount 2990000 matches the shown "2,99 €".
        for (List<String> list : new List[] { skus, subscriptionSkus }) {
            if (list != null) {
                for (String sku : list) {
                    inventory.addSkuDetails(new SkuDetails(ItemType.INAPP, sku, "2,99 €", 2990000L, "EUR"));
                    if (owned.containsKey(sku)) {
                        inventory.addPurchase(owned.get(sku));
                    }
                }
            }
        }
        return inventory;
    }

    @Override
    public synchronized Purchase buy(String sku, ItemType type, String developerPayload) throws IabException {
        if (owned.containsKey(sku)) {
            // A second buy of a held SKU fails with ITEM_ALREADY_OWNED until consume or a cleared
            // map frees it.
            throw new IabException(new IabResult(Response.ITEM_ALREADY_OWNED));
        }
        // The token is built from the SKU alone, so buying "sku.run" yields "token-sku.run", the
        // value the rules test reads back from PurchaseStore.
        Purchase purchase = new Purchase(type, "order-" + (++orders), sku, System.currentTimeMillis(), Purchase.State.PURCHASED, developerPayload,
                "token-" + sku);
        owned.put(sku, purchase);
        return purchase;
    }

    @Override
    public synchronized void consume(Purchase purchase) {
        // Only the SKU is used to find the entry, so any Purchase with the same SKU frees it.
        owned.remove(purchase.getSku());
    }
}
