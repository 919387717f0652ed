// Stand-in for jberkel pay-me (Play in-app billing, not served): one purchase as the store reports it.
package com.github.jberkel.pay.me.model;

public class Purchase {
    public enum State {
        PURCHASED,
        CANCELED,
        REFUNDED
    }

    private final ItemType itemType;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final State state;
    private final String developerPayload;
    private final String token;

    public Purchase(ItemType itemType, String orderId, String sku, long purchaseTime, State state, String developerPayload, String token) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.state = state;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public State getState() {
        return state;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
