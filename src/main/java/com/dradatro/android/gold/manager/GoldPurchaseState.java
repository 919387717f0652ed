/*
 * Groups the keyed settings that record the last Gold purchase: SKU, currency, price, transaction
 * id, and the screen context at the time of purchase (page count, purchase, previous and trigger
 * screens, trigger), plus a flag telling whether a purchase was made. Its keys use the
 * "PurchasedGold" prefix, while GoldPageTracking uses "CurrentGold", so the same kinds of values
 * in the two classes never share a key.
 */
package com.dradatro.android.gold.manager;

import com.dradatro.android.common.util.settings.Setting;

public final class GoldPurchaseState {
    private static String skuKey = "PurchasedGoldSku";
    private static String currencyKey = "PurchasedGoldCurrency";
    private static String priceKey = "PurchasedGoldPrice";
    private static String transactionIdKey = "PurchasedGoldTransactionId";
    private static String pageCountKey = "PurchasedGoldPageCount";
    private static String purchaseScreenKey = "PurchasedGoldPurchaseScreen";
    private static String previousScreenKey = "PurchasedGoldPreviousScreen";
    private static String triggerScreenKey = "PurchasedGoldTriggerScreen";
    private static String triggerKey = "PurchasedGoldTrigger";
    private static String purchaseMadeKey = "PurchasedGoldPurchaseMade";

    public Setting<String> sku;
    public Setting<String> currency;
    public Setting<Long> price;
    public Setting<String> transactionId;
    public Setting<Integer> pageCount;
    public Setting<String> purchaseScreen;
    public Setting<String> previousScreen;
    public Setting<String> triggerScreen;
    public Setting<String> trigger;
    public Setting<Boolean> purchaseMade;

    public GoldPurchaseState() {
        // String settings here default to null, unlike the "unknown" defaults in GoldPageTracking,
        // so readers must handle null for every string field; price and pageCount default to 0 and
        // purchaseMade to false.
        sku = new Setting<>(String.class, skuKey, null);
        currency = new Setting<>(String.class, currencyKey, null);
        price = new Setting<>(Long.class, priceKey, 0L);
        transactionId = new Setting<>(String.class, transactionIdKey, null);
        pageCount = new Setting<>(Integer.class, pageCountKey, 0);
        purchaseScreen = new Setting<>(String.class, purchaseScreenKey, null);
        previousScreen = new Setting<>(String.class, previousScreenKey, null);
        triggerScreen = new Setting<>(String.class, triggerScreenKey, null);
        trigger = new Setting<>(String.class, triggerKey, null);
        purchaseMade = new Setting<>(Boolean.class, purchaseMadeKey, false);
    }
}
