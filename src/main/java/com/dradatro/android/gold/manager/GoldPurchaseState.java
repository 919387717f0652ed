package com.dradatro.android.gold.manager;

import com.dradatro.android.common.util.settings.Setting2;

/**
 * Persisted record of a gold purchase, kept under "PurchasedGold" keys apart from the in-progress
 * page tracking. String fields default to null, unlike GoldPageTracking's "unknown", so readers
 * must handle null; price and pageCount default to 0 and purchaseMade to false.
 */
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

    public Setting2<String> sku;
    public Setting2<String> currency;
    public Setting2<Long> price;
    public Setting2<String> transactionId;
    public Setting2<Integer> pageCount;
    public Setting2<String> purchaseScreen;
    public Setting2<String> previousScreen;
    public Setting2<String> triggerScreen;
    public Setting2<String> trigger;
    public Setting2<Boolean> purchaseMade;

    public GoldPurchaseState() {
        sku = new Setting2<>(String.class, skuKey, null);
        currency = new Setting2<>(String.class, currencyKey, null);
        price = new Setting2<>(Long.class, priceKey, 0L);
        transactionId = new Setting2<>(String.class, transactionIdKey, null);
        pageCount = new Setting2<>(Integer.class, pageCountKey, 0);
        purchaseScreen = new Setting2<>(String.class, purchaseScreenKey, null);
        previousScreen = new Setting2<>(String.class, previousScreenKey, null);
        triggerScreen = new Setting2<>(String.class, triggerScreenKey, null);
        trigger = new Setting2<>(String.class, triggerKey, null);
        purchaseMade = new Setting2<>(Boolean.class, purchaseMadeKey, false);
    }
}
