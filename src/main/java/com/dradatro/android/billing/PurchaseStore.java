package com.dradatro.android.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Simple wrapper to save and retrieve purchases information.
 */
public final class PurchaseStore {
    /**
     * Lazily created without synchronization. The first context passed decides which preferences
     * are used, and later contexts are ignored.
     */
    private static PurchaseStore instance = null;
    private volatile SharedPreferences prefs;

    private PurchaseStore(Context context) {
        super();
        // Shares the app's default preferences file, so every key here carries the "iap." prefix.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PurchaseStore getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseStore(context);
        }
        return instance;
    }

    /**
     * Saves a new purchase to the shared preferences.
     *
     * @param sku       The SKU string for this item
     * @param token     The PurchaseToken as delivered from the Inventory
     * @param timestamp The time when the purchase was made (milliseconds, UTC)
     * @param offset    Seconds offset between UTC and local time the purchase was made
     */
    public final synchronized void savePurchase(String sku, long timestamp, int offset, String token, String devPayload, String orderId) {
        // A null sku is ignored. All five values are written in a single commit.
        if (sku != null) {
            // The split literals join to "iap.purchased.at.timezone.offset.", the key
            // getTimezoneOffset reads.
            prefs.edit().putString("iap.purchased.token." + sku, token).putLong("iap.purchased.at." + sku, timestamp).putInt("iap" +
                    ".purchased.at" +
                    ".timezone.offset." + sku, offset).putString("iap.developer_payload." + sku, devPayload).putString("iap.order_id." + sku, orderId).commit();
        }
    }

    /**
     * Retrieves the UTC timestamp when this product was purchased.
     *
     * @param sku The SKU string for this item
     * @return A UTC epoch-timestamp (milliseconds) or -1 if the product was not purchased or
     * the item was not found.
     */
    public final long getPurchaseTime(String sku) {
        if (sku != null) {
            // -1 marks "no stored purchase time".
            return prefs.getLong("iap.purchased.at." + sku, -1);
        }
        return -1;
    }

    /**
     * Retrieves the time-zone offset in seconds when this product was purchased.
     *
     * @param sku The SKU string for this item
     * @return A time-zone offset (seconds) or 0 if the product was not purchased or
     * the item was not found
     */
    public final int getTimezoneOffset(String sku) {
        if (sku != null) {
            // A default of 0 cannot be told apart from a purchase made at UTC.
            return prefs.getInt("iap.purchased.at.timezone.offset." + sku, 0);
        }
        return 0;
    }

    /**
     * Reads locally stored information if the given sku item was purchased.
     *
     * @param sku The SKU string for this item
     */
    public final synchronized boolean isPurchased(String sku) {
        if (sku != null) {
            // Written only by saveVerified and removed by clearPurchase; savePurchase never sets
            // it.
            return prefs.getBoolean("iap.purchased." + sku, false);
        }
        return false;
    }

    /**
     * Reads the PurchaseToken from local storage, if available.
     *
     * @param sku The SKU string for this item
     * @return A local PurchaseToken  or null if the product was not purchased or
     * details are not stored.
     */
    public final synchronized String getPurchaseToken(String sku) {
        if (sku != null) {
            return prefs.getString("iap.purchased.token." + sku, null);
        }
        return null;
    }

    /**
     * Reads the developer payload from local storage, if available.
     *
     * @param sku The SKU string for this item
     * @return The locally stored developer payload or null if the product was not purchased or
     * details are not stored.
     */
    public final synchronized String getDeveloperPayload(String sku) {
        if (sku != null) {
            return prefs.getString("iap.developer_payload." + sku, null);
        }
        return null;
    }

    /**
     * Checks the known state of the given sku. If it is purchased and verified or redeemed, the result is true.
     */
    public final synchronized boolean isEntitled(String sku) {
        // Redemption alone is enough. A purchase counts only once it has also been verified.
        return (isPurchased(sku) && isVerified(sku)) || isRedeemed(sku);
    }

    /**
     * Save a boolean representing the status of a purchase and the related verification date.
     *
     * @param sku      The SKU string for this item
     * @param purchase The purchase status, if true, the current user is entitled to use the purchased item.
     * @param time     The UTC timestamp when this purchase was verified (milliseconds)
     */
    public final synchronized void saveVerified(String sku, boolean purchase, long time) {
        if (sku != null) {
            // Three separate commits. The verified flag is always stored as true, so it records
            // that a check happened, while the purchase flag carries its outcome.
            prefs.edit().putLong("iap.verified.at." + sku, time).commit();
            prefs.edit().putBoolean("iap.verified." + sku, true).commit();
            prefs.edit().putBoolean("iap.purchased." + sku, purchase).commit();
        }
    }

    /**
     * Marks the given sku as redeemed and stores the related redemption date.
     *
     * @param sku    The SKU string for this item
     * @param redeem Not stored; the item is always marked as redeemed.
     * @param time   The timestamp when this purchase was redeemed (milliseconds)
     */
    public final synchronized void saveRedeemed(String sku, boolean redeem, long time) {
        if (sku != null) {
            prefs.edit().putLong("iap.redeemed.at." + sku, time).commit();
            prefs.edit().putBoolean("iap.redeemed." + sku, true).commit();
        }
    }

    /**
     * Looks for a locally stored redeemed state and returns it.
     *
     * @param sku The SKU string for this item
     * @return true if the redemption info was stored.
     */
    public final synchronized boolean isRedeemed(String sku) {
        if (sku != null) {
            return prefs.getBoolean("iap.redeemed." + sku, false);
        }
        return false;
    }

    /**
     * Reads a locally stored verified state and returns it.
     *
     * @param sku The SKU string for this item
     * @return true if the verification info was stored.
     */
    public final synchronized boolean isVerified(String sku) {
        if (sku != null) {
            return prefs.getBoolean("iap.verified." + sku, false);
        }
        return false;
    }

    /**
     * Stores a formatted price string and currency code locally.
     *
     * @param sku          The SKU string for this item
     * @param formattedStr The readable and formatted price for this item
     * @param currency     The currency code for this item
     */
    public final synchronized void savePrice(String sku, String formattedStr, String currency, long priceInMicros) {
        if (sku != null) {
            // The split literal joins to "iap.price.micros.", the key getPriceMicros reads.
            prefs.edit().putString("iap.price." + sku, formattedStr).putString("iap.price.currency." + sku, currency).putLong("iap.price" +
                    ".micros." + sku, priceInMicros).commit();
        }
    }

    /**
     * Looks up a locally stored formatted price for the given sku.
     * The result may be outdated if the prices changed on Google Play since the last update.
     *
     * @param sku The SKU string for this item
     * @return The formatted price string (for example "3.99 $") or null if not found.
     */
    public final synchronized String getPrice(String sku) {
        if (sku != null) {
            return prefs.getString("iap.price." + sku, null);
        }
        return null;
    }

    /**
     * Looks up a locally stored price for the given sku. The result may be outdated if the
     * prices or the currency changed on Google Play since the last update.
     *
     * @param sku The SKU string for this item
     * @return The price currency code (like "USD") or null if not found.
     */
    public final synchronized String getPriceCurrency(String sku) {
        if (sku != null) {
            return prefs.getString("iap.price.currency." + sku, null);
        }
        return null;
    }

    /**
     * Looks up a locally stored price for the given sku. The result may be outdated if the
     * prices or the currency changed on Google Play since the last update.
     *
     * @param sku The SKU string for this item
     * @return The micros price of this item
     */
    public final synchronized long getPriceMicros(String sku) {
        if (sku != null) {
            // 0 means no stored micros price, the same value a free item would have.
            return prefs.getLong("iap.price.micros." + sku, 0);
        }
        return 0;
    }

    /**
     * Removes all locally stored purchase information for the given sku.
     *
     * @param sku The SKU string for this item
     */
    public final synchronized void clearPurchase(String sku) {
        if (sku != null) {
            // Removes purchase, verification and redemption keys in one commit. Price keys are
            // kept, so prices survive a cleared purchase.
            prefs.edit().remove("iap.verified." + sku).remove("iap.verified.at." + sku).remove("iap.redeemed." + sku).remove("iap.redeemed" +
                    ".at." + sku).remove("iap.purchased." + sku).remove("iap.purchased.at." + sku).remove("iap.purchased.at" +
                    ".timezone.offset." + sku).remove("iap.purchased.token." + sku).remove("iap.developer_payload." + sku).remove("iap" +
                    ".order_id." + sku).commit();
        }
    }
}
