// Stand-in for jberkel pay-me (Play in-app billing, not served): a product's price as the store lists it.
package com.github.jberkel.pay.me.model;

public class SkuDetails {
    private final ItemType itemType;
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(ItemType itemType, String sku, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.itemType = itemType;
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
