// Stand-in for jberkel pay-me (Play in-app billing, not served): what the store on the device
// answers. The default answers unpaid: the store is there, but nothing is owned, no price is known
// and no payment goes through.
package com.github.jberkel.pay.me;

import com.github.jberkel.pay.me.model.Inventory;
import com.github.jberkel.pay.me.model.ItemType;
import com.github.jberkel.pay.me.model.Purchase;

import java.util.List;

public interface BillingService {
    boolean isBillingSupported(ItemType type);

    Inventory getInventory(List<String> skus, List<String> subscriptionSkus) throws IabException;

    Purchase buy(String sku, ItemType type, String developerPayload) throws IabException;

    void consume(Purchase purchase) throws IabException;

    BillingService UNPAID = new BillingService() {
        @Override
        public boolean isBillingSupported(ItemType type) {
            return true;
        }

        @Override
        public Inventory getInventory(List<String> skus, List<String> subscriptionSkus) {
            return new Inventory();
        }

        @Override
        public Purchase buy(String sku, ItemType type, String developerPayload) throws IabException {
            throw new IabException(new IabResult(Response.ERROR, "The payment was not made."));
        }

        @Override
        public void consume(Purchase purchase) throws IabException {
            throw new IabException(new IabResult(Response.ITEM_NOT_OWNED));
        }
    };
}
